/*
 * Keeps the app's single in-memory JSON state, a connection flag and the message list of one
 * order's chat, and runs every registered listener after each change. authLost signs the user out:
 * it clears the stored token and state, stops OrderService, and may keep a reason that
 * takeLostReason hands out once. The update-required and auth-lost callbacks are assigned from
 * outside and do nothing while null.
 */
package ru.syrelio.client

import android.content.Context
import android.content.Intent
import org.json.JSONArray
import org.json.JSONObject

/** Общее состояние приложения и подписчики на его изменения. */
object Store {
    var state: JSONObject? = null
        private set
    var connected = false
        private set
    private val listeners = mutableSetOf<() -> Unit>()
    /** true, пока активность приложения на экране */
    var activityVisible = false

    fun addListener(l: () -> Unit) { listeners += l }
    fun removeListener(l: () -> Unit) { listeners -= l }

    fun setState(s: JSONObject) {
        // A state without a "client" key is dropped silently, and listeners are not told.
        if (s.has("client")) { state = s; notifyListeners() }
    }
    /**
     * Listeners are notified only when the value actually flips.
     */
    fun setConnected(c: Boolean) { if (connected != c) { connected = c; notifyListeners() } }

    var onUpdateRequired: ((String) -> Unit)? = null
    var onAuthLost: (() -> Unit)? = null
    fun updateRequired(msg: String) { onUpdateRequired?.invoke(msg) }

    val orderChat = ArrayList<JSONObject>()
    var orderChatId = -1L
        private set
    var orderChatOpen = false

    fun setOrderChat(orderId: Long, list: JSONArray) {
        orderChatId = orderId
        orderChat.clear()
        for (i in 0 until list.length()) orderChat.add(list.getJSONObject(i))
        notifyListeners()
    }
    fun addOrderMsg(m: JSONObject) {
        val oid = m.optLong("orderId")
        // A message for another order discards the current list and switches the chat to that
        // order; a duplicate id is not added, but listeners are still notified.
        if (oid != orderChatId) { orderChatId = oid; orderChat.clear() }
        if (orderChat.none { it.optLong("id") == m.optLong("id") }) orderChat.add(m)
        notifyListeners()
    }

    fun authLost(ctx: Context, reason: String? = null) {
        // Only a reason containing this phrase is persisted for takeLostReason.
        if (reason?.contains("другом телефоне") == true)
            ctx.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("lost", reason).apply()
        // Token and state are cleared before the callback and listeners run, so they observe the
        // signed-out state.
        Prefs.setToken(ctx, null)
        state = null
        ctx.stopService(Intent(ctx, OrderService::class.java))
        onAuthLost?.invoke()
        notifyListeners()
    }
    fun takeLostReason(ctx: Context): String? {
        val p = ctx.getSharedPreferences("auth", Context.MODE_PRIVATE)
        val r = p.getString("lost", null) ?: return null
        // The stored reason is removed once read, so a second call returns null.
        p.edit().remove("lost").apply()
        return r
    }

    /**
     * Unlike the setters, this resets without notifying listeners.
     */
    fun clear() { state = null; connected = false }
    /**
     * Iterating over a copy lets a listener add or remove listeners while being called.
     */
    private fun notifyListeners() { listeners.toList().forEach { it() } }

    // части текущего состояния
    val order get() = state?.optJSONObject("order")
    val last get() = state?.optJSONObject("last")
    // оповестить подписчиков без смены состояния
    fun refresh() = notifyListeners()
}
