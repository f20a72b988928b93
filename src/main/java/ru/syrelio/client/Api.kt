/*
 * Sends JSON requests to the server off the main thread and hands back either a parsed body or an
 * error text on the main looper. call captures the application context and token on the caller's
 * thread, runs Net.exchange on a shared cached pool, and turns the status code into a Result or an
 * error string. Back on the main thread it first notifies Store about lost authorization or a
 * required update, and only then invokes the callback. The executor and main-thread handler are
 * the only state, shared by all calls.
 */
package ru.syrelio.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Клиент JSON-API сервера такси.
 *
 *  - На 426 вызывается принудительное обновление, на 401 — разлогин.
 *  - Любая сеть бросает исключение → человеческая ошибка, не падение.
 */
object Api {

    /** Разобранный ответ: либо JSON-объект, либо JSON-массив. */
    class Result(val obj: JSONObject?, val arr: JSONArray?)

    /**
     * A cached pool starts a thread per concurrent request and reuses idle ones, so calls do not
     * queue behind each other.
     */
    private val exec = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Запрос. cb вызывается в главном потоке: (результат, текст ошибки).
     * Ровно одно из двух не null. 401 на самом логине — не «сессия слетела».
     */
    fun call(
        ctx: Context, method: String, path: String,
        body: JSONObject? = null,
        cb: (Result?, String?) -> Unit = { _, _ -> },
    ) {
        val app = ctx.applicationContext
        val token = Prefs.token(app) // читаем на вызывающем потоке
        exec.execute {
            var result: Result? = null
            var error: String? = null
            var authLost = false
            var updateNow = false
            try {
                val r = Net.exchange(app, method, path, body?.toString(), token)
                val code = r.code
                val text = r.text
                if (code in 200..299) {
                    // A body starting with "[" becomes an array result; an empty body or the
                    // literal "null" becomes an empty object, so a 2xx with no content still
                    // yields a non-null Result.
                    result = if (text.startsWith("["))
                        Result(null, JSONArray(text))
                    else Result(
                        if (text.isNotEmpty() && text != "null") JSONObject(text) else JSONObject(),
                        null)
                } else {
                    // A non-JSON error body falls back to an empty object, so e.g. a plain-text
                    // 502 yields "Ошибка сервера (502)".
                    val j = try { JSONObject(text) } catch (_: Exception) { JSONObject() }
                    error = j.optString("error").ifEmpty { "Ошибка сервера ($code)" }
                    if (code == 401 && path != "/api/client/login") authLost = true
                    if (code == 426) updateNow = true
                }
            } catch (e: Exception) {
                // Exceptions from the exchange and from parsing a 2xx body both land here, leaving
                // result null.
                error = "Нет связи с сервером. Проверьте интернет."
            }
            // Store hooks run before cb, so the callback already sees the logged-out or
            // update-required state.
            main.post {
                if (authLost) Store.authLost(app, error)
                if (updateNow) Store.updateRequired(error.orEmpty())
                cb(result, error)
            }
        }
    }
}
