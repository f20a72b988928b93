/*
 * Handles an alarm broadcast that carries a pre-order key, with an optional title and text, and
 * posts the reminder only while that key is still in Prefs.preSnap.
 */
package ru.syrelio.client

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Shows a scheduled local reminder for a pre-order ride through [PreorderWatch.notify].
 */
class PreorderAlarm : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val key = intent.getStringExtra("key") ?: return
        // Skip the reminder if the pre-order is no longer in the stored snapshot.
        if (!Prefs.preSnap(ctx).has(key)) return
        // The same key always produces the same id string, and a missing text becomes empty.
        PreorderWatch.notify(ctx, "r$key".hashCode().toString(), intent.getStringExtra("title") ?: "Напоминание о поездке",
            intent.getStringExtra("text") ?: "")
    }
}
