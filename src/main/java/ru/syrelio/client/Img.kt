/*
 * Loads images into ImageViews on a two-thread pool and keeps decoded bitmaps in an in-memory map
 * keyed by path. Each view's tag holds the path it last asked for, so a result arriving after the
 * view was given another path is dropped. The cache is written only inside a main-thread post, and
 * failed loads are not cached, so a later call retries them.
 */
package ru.syrelio.client

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** Загрузка картинок (авторизованно) с кэшом в памяти — без сторонних библиотек. */
object Img {
    private val cache = HashMap<String, Bitmap>()
    private val main = Handler(Looper.getMainLooper())
    private val exec = Executors.newFixedThreadPool(2)

    /** path может быть относительным или полным URL. done(true) если загрузилось. */
    fun load(ctx: Context, iv: ImageView, path: String?, done: (Boolean) -> Unit = {}) {
        // Clearing the tag also makes any pending load for this view skip it when it finishes.
        if (path == null) { iv.setImageBitmap(null); iv.tag = null; done(false); return }
        iv.tag = path
        cache[path]?.let {
            iv.setImageBitmap(it)
            done(true)
            return
        }
        // The base URL and token are read before handing off, so the worker thread never touches
        // the Context.
        val base = Net.base(ctx.applicationContext)
        val token = Prefs.token(ctx.applicationContext)
        exec.execute {
            var bmp: Bitmap? = null
            try {
                // A path starting with "http", which also covers "https", is used as is; any other
                // path is appended to the server base.
                val url = URL(if (path.startsWith("http")) path else base + path)
                val c = url.openConnection() as HttpURLConnection
                c.connectTimeout = 10000
                c.readTimeout = 15000
                // Токен отправляется только на свой сервер (относительные пути)
                if (token != null && !path.startsWith("http")) c.setRequestProperty("Authorization", "Bearer $token")
                // Network errors, HTTP errors raised by inputStream and undecodable data all leave
                // bmp null, because decodeStream returns null and exceptions are swallowed.
                bmp = try { c.inputStream.use { BitmapFactory.decodeStream(it) } } finally { c.disconnect() }
            } catch (e: Exception) {
            }
            main.post {
                bmp?.let { cache[path] = it }
                // If the view was reassigned or cleared meanwhile, the bitmap is still cached, but
                // done is never called for this request.
                if (iv.tag == path) {
                    bmp?.let { iv.setImageBitmap(it) }
                    done(bmp != null)
                }
            }
        }
    }
}
