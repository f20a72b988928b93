/*
 * Reports the device as an ASCII line and reads the app's own version code and name from
 * PackageManager. The code is memoized in a field after the first lookup, while the name is read
 * on every call.
 */
package ru.syrelio.client

import android.content.Context
import android.os.Build

/** Данные о собственной версии и модели устройства. */
object AppInfo {

    /**
     * «Android 14; Samsung SM-A547B». Только печатные символы ASCII, не длиннее 80.
     */
    fun device(): String {
        val make = Build.MANUFACTURER.orEmpty()
        // Only the first character is uppercased, e.g. "samsung" becomes "Samsung".
        val man = make.replaceFirstChar { ch -> ch.uppercase() }
        // MODEL может начинаться с производителя — повтор не нужен
        val model = Build.MODEL.orEmpty().removePrefix(Build.MANUFACTURER.orEmpty()).trim()
        val s = buildString {
            append("Android ").append(Build.VERSION.RELEASE).append("; ")
            append(man).append(' ').append(model)
        }
        // Stripping comes before take(80), so the limit counts only the characters that remain.
        return s.replace(Regex("[^\\x20-\\x7E]"), "").take(80)
    }

    /**
     * -1 marks "not computed yet"; a failed lookup stores 0, so it is not retried.
     */
    private var cached = -1L

    /** Целое versionCode; вычисляется один раз. */
    fun code(ctx: Context): Long {
        if (cached >= 0) return cached
        cached = try {
            val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            // API 28+ exposes the full long code; older releases only have the int versionCode,
            // widened here.
            if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else pi.versionCode.toLong()
        } catch (_: Exception) { 0 }
        return cached
    }

    /** versionName или пустая строка. */
    fun name(ctx: Context): String = try {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName.orEmpty()
    } catch (_: Exception) { "" }
}
