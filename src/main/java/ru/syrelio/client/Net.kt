/*
 * One blocking HTTP exchange with the taxi server: a JSON body or JPEG bytes go out, the status
 * code and the body text (from the error stream for error codes) come back. Callers run it off the
 * main thread.
 */
package ru.syrelio.client

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL

object Net {
    class Reply(val code: Int, val text: String)

    /** The server address; the JVM property taxi.server points runs and tests at another one. */
    fun base(ctx: Context): String =
        Prefs.normalizeServer(System.getProperty("taxi.server") ?: Prefs.server(ctx))

    fun exchange(
        ctx: Context, method: String, path: String, body: String?, token: String?,
        bytes: ByteArray? = null, timeout: Int = 15000,
    ): Reply {
        val c = URL(base(ctx) + path).openConnection() as HttpURLConnection
        try {
            c.requestMethod = method
            c.connectTimeout = timeout
            c.readTimeout = timeout
            c.setRequestProperty("X-App-Version", AppInfo.code(ctx).toString())
            c.setRequestProperty("X-Device", AppInfo.device())
            if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
            val out = bytes ?: body?.toByteArray()
            if (out != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", if (bytes != null) "image/jpeg" else "application/json; charset=utf-8")
                c.outputStream.use { it.write(out) }
            }
            val code = c.responseCode
            val text = (if (code >= 400) c.errorStream else c.inputStream)
                ?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            return Reply(code, text)
        } finally {
            c.disconnect()
        }
    }
}
