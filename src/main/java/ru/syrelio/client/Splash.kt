/*
 * Builds a full-screen overlay in code and lays it over the activity's content view. A centred
 * group holds two logo images, captions and, in driver mode, an accent badge; a bottom group holds
 * three dots and brand text. Once attached, a self-reposting runnable lights one dot at a time
 * every 300 ms while the overlay is still in a parent. After the hold delay the overlay fades out
 * over 250 ms and removes itself, which also ends the dot loop. The object-level flag turns every
 * later call into a no-op.
 */
package ru.syrelio.client

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** Заставка для обоих режимов; показывается один раз за процесс и убирается через HOLD_MS. */
object Splash {
    private const val HOLD_MS = 3000L
    private var shown = false

    fun show(a: Activity, driver: Boolean) {
        // The flag is set before the content view is looked up, so if that lookup returns null the
        // splash is skipped for the rest of the process, not retried.
        if (shown) return
        shown = true
        val root = a.findViewById<ViewGroup>(android.R.id.content) ?: return
        val v = FrameLayout(a).apply {
            setBackgroundColor(a.getColor(R.color.bg))
            // Being clickable makes the overlay consume touches, so the screen beneath cannot be
            // tapped while it shows; the high elevation draws it above siblings with lower
            // elevation.
            isClickable = true
            elevation = 100f
        }
        val mid = LinearLayout(a).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        mid.addView(ImageView(a).apply {
            setImageResource(R.drawable.splash_lion)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }, LinearLayout.LayoutParams(dp(a, 150), dp(a, 159)))
        mid.addView(ImageView(a).apply {
            setImageResource(R.drawable.splash_word)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }, LinearLayout.LayoutParams(dp(a, 146), dp(a, 42)).apply { topMargin = dp(a, 22) })
        if (driver) mid.addView(tv(a, "ДЛЯ ВОДИТЕЛЕЙ", 14f, R.color.ink, true).apply {
            letterSpacing = 0.06f
            background = GradientDrawable().apply { setColor(a.getColor(R.color.accent)); cornerRadius = dp(a, 20).toFloat() }
            setPadding(dp(a, 16), dp(a, 6), dp(a, 16), dp(a, 6))
        }, LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp(a, 14) })
        mid.addView(tv(a, "Сервис заказа поездок · Соликамск", 17f, R.color.muted, true),
            LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp(a, 12) })
        // The bottom margin lifts the centred group slightly above the true vertical centre.
        v.addView(mid, FrameLayout.LayoutParams(-1, -2, Gravity.CENTER).apply { bottomMargin = dp(a, 40) })

        val bot = LinearLayout(a).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        val dots = LinearLayout(a).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
        val dv = (0 until 3).map { View(a).apply {
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(a.getColor(R.color.accent)) }
            alpha = 0.3f
        }}
        dv.forEach { dots.addView(it, LinearLayout.LayoutParams(dp(a, 9), dp(a, 9)).apply { marginStart = dp(a, 4); marginEnd = dp(a, 4) }) }
        bot.addView(dots, LinearLayout.LayoutParams(-2, -2).apply { bottomMargin = dp(a, 22) })
        bot.addView(tv(a, "leon.taxi", 17f, R.color.text, true))
        bot.addView(tv(a, "Поездки · Доставка · Купим и привезём", 13f, R.color.muted, false),
            LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp(a, 4) })
        v.addView(bot, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM).apply { bottomMargin = dp(a, 46) })

        root.addView(v, FrameLayout.LayoutParams(-1, -1))

        // step only grows; step % 3 picks the bright dot, e.g. step 4 gives index 1, so the
        // highlight cycles 0, 1, 2, 0.
        var step = 0
        val tick = object : Runnable { override fun run() {
            // Once the fade's end action has detached the overlay, this check stops the runnable
            // from reposting itself.
            if (v.parent == null) return
            dv.forEachIndexed { i, d -> d.alpha = if (i == step % 3) 1f else 0.3f }
            step++
            v.postDelayed(this, 300)
        }}
        v.post(tick)
        // The safe cast on parent makes removal a no-op if the overlay was already detached.
        v.postDelayed({ v.animate().alpha(0f).setDuration(250).withEndAction { (v.parent as? ViewGroup)?.removeView(v) }.start() }, HOLD_MS)
    }

    /**
     * Converts dp to pixels and truncates, e.g. 150 dp at density 2.75 gives 412.5 and then 412
     * px.
     */
    private fun dp(a: Activity, v: Int) = (v * a.resources.displayMetrics.density).toInt()
    /**
     * size is in sp, and color is a resource id resolved through the activity.
     */
    private fun tv(a: Activity, t: String, size: Float, color: Int, bold: Boolean) = TextView(a).apply {
        text = t; gravity = Gravity.CENTER; setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        setTextColor(a.getColor(color)); if (bold) typeface = Typeface.DEFAULT_BOLD
    }
}
