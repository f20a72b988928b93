/*
 * Compares the client's pre-orders in a fetched state with the snapshots kept in Prefs.preSnap:
 * announces a new one once, tells of a driver assigned, a time changed or a cancellation, and sets
 * a PreorderAlarm reminder before each ride. Snapshots of pre-orders that are gone are dropped.
 */
package ru.syrelio.client

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.time.ZonedDateTime
import org.json.JSONObject

object PreorderWatch {
    /** The reminder comes this long before the ride. */
    private const val REMIND_MIN = 30L

    fun check(ctx: Context, state: JSONObject) {
        val list = state.optJSONArray("preorders") ?: return
        val snap = Prefs.preSnap(ctx)
        val next = JSONObject()
        for (i in 0 until list.length()) {
            val p = list.getJSONObject(i)
            val key = p.optString("id")
            val old = snap.optJSONObject(key)
            val time = p.optString("time")
            val at = localTime(time)
            val whenText = at?.format(dayTime) ?: time
            val line = "$whenText · ${route(p)}"
            if (p.optString("status") == "cancelled") {
                if (old != null) notify(ctx, key, "Предзаказ отменён", line)
                continue
            }
            val driver = p.optJSONObject("driver")
            val name = driver?.str("name") ?: ""
            next.put(key, JSONObject().put("time", time).put("driver", name))
            if (old == null && !Prefs.seenNew(ctx, key)) {
                Prefs.setSeenNew(ctx, key)
                notify(ctx, key, "Предзаказ принят", line)
            } else if (old != null && old.optString("time") != time) {
                notify(ctx, key, "Время предзаказа изменено", line)
            } else if (old != null && name.isNotEmpty() && old.optString("driver") != name) {
                notify(ctx, key, "Водитель назначен", "$name, ${carLine(driver)} · $whenText")
            }
            if (at != null && (old == null || old.optString("time") != time)) remind(ctx, key, at, line)
        }
        Prefs.setPreSnap(ctx, next)
    }

    private fun remind(ctx: Context, key: String, at: ZonedDateTime, line: String) {
        val t = at.minusMinutes(REMIND_MIN).toInstant().toEpochMilli()
        if (t < System.currentTimeMillis()) return
        val intent = Intent(ctx, PreorderAlarm::class.java).putExtra("key", key)
            .putExtra("title", "Через $REMIND_MIN минут поездка").putExtra("text", line)
        val pi = PendingIntent.getBroadcast(ctx, key.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        ctx.getSystemService(AlarmManager::class.java)!!.set(AlarmManager.RTC_WAKEUP, t, pi)
    }

    fun notify(ctx: Context, id: String, title: String, text: String) {
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        if (nm.getNotificationChannel("preorders") == null)
            nm.createNotificationChannel(NotificationChannel("preorders", "Предзаказы", NotificationManager.IMPORTANCE_DEFAULT))
        nm.notify(id, 1, Notification.Builder(ctx, "preorders").setSmallIcon(R.drawable.ic_notify)
            .setContentTitle(title).setContentText(text).setAutoCancel(true).build())
    }
}
