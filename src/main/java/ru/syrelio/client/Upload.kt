/*
 * Sends JPEG bytes by PUT on a background thread and returns the parsed reply or an error text on
 * the main thread. It also shrinks an image from a content Uri to a JPEG whose long side is at
 * most 1600 px; this blocks, so run it off the main thread.
 */
package ru.syrelio.client

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Фоновая отправка фото и подготовка JPEG из Uri.
 * Коллбэк всегда вызывается в главном потоке.
 */
object Upload {
    /**
     * A single worker thread, so queued uploads run one at a time in submission order.
     */
    private val exec = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /** PUT JPEG-байт на указанный путь с токеном; cb(json, null) или cb(null, сообщение). */
    fun jpeg(ctx: Context, path: String, bytes: ByteArray, cb: (JSONObject?, String?) -> Unit) {
        val app = ctx.applicationContext
        val token = Prefs.token(app)
        exec.execute {
            val result: Pair<JSONObject?, String?> = try {
                val r = Net.exchange(app, "PUT", path, null, token, bytes, 30000)
                // An empty or unparseable body becomes an empty object, so a failure falls back to
                // the status-code message.
                val json = try { JSONObject(r.text) } catch (_: Exception) { JSONObject() }
                if (r.code in 200..299) Pair(json, null)
                else Pair(null, json.optString("error").ifEmpty { "Не удалось отправить фото (${r.code})" })
            } catch (e: Exception) {
                // Any exception from the exchange yields the same connectivity message.
                Pair(null, "Нет связи с сервером. Проверьте интернет.")
            }
            main.post { cb(result.first, result.second) }
        }
    }

    /** Уменьшить изображение из Uri до JPEG ≤1600px (вызывать на фоновом потоке). */
    fun fromUri(ctx: Context, uri: Uri): ByteArray? = runCatching {
        val cr = ctx.contentResolver
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        // The first pass reads only the dimensions; an unreadable image leaves the width
        // non-positive and yields null.
        if (opts.outWidth <= 0) return@runCatching null
        var sample = 1
        val max = maxOf(opts.outWidth, opts.outHeight)
        // For a 5000 px side: 5000/2=2500 ≥ 1600 gives sample 2, then 5000/4=1250 stops, decoding
        // to about 2500 px.
        while (max / (sample * 2) >= 1600) sample *= 2
        var bmp = cr.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
        if (bmp != null) {
            val longSide = maxOf(bmp.width, bmp.height)
            // Continuing the example, k=1600/2500=0.64 scales 2500 px to exactly 1600.
            if (longSide > 1600) {
                val k = 1600f / longSide
                val nw = (bmp.width * k).toInt(); val nh = (bmp.height * k).toInt()
                bmp = Bitmap.createScaledBitmap(bmp, nw, nh, true)
            }
            val out = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 82, out)
            out.toByteArray()
        } else null
    }.getOrNull()
}
