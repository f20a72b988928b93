/*
 * Base of the secondary screens: a scrolling column (box) built in code, with a header that has a
 * back control, loading and error states, and small builders for texts, cards and list rows.
 */
package ru.syrelio.client

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

/** The context with the night ui mode that Prefs.theme asks for ("system" keeps the device's). */
fun themed(base: Context): Context {
    val night = when (Prefs.theme(base)) {
        "dark" -> Configuration.UI_MODE_NIGHT_YES
        "light" -> Configuration.UI_MODE_NIGHT_NO
        else -> return base
    }
    val conf = Configuration(base.resources.configuration)
    conf.uiMode = (conf.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or night
    return base.createConfigurationContext(conf)
}

open class ScreenActivity : Activity() {
    lateinit var box: LinearLayout

    override fun attachBaseContext(base: Context) = super.attachBaseContext(themed(base))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(24))
        }
        setContentView(ScrollView(this).apply {
            setBackgroundColor(getColor(R.color.bg))
            addView(box)
        })
    }

    fun clear() = box.removeAllViews()

    fun header(title: String) {
        val row = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
        row.addView(text("←", 22f, R.color.text, false).apply {
            setPadding(0, dp(8), dp(16), dp(8))
            setOnClickListener { finish() }
        })
        row.addView(text(title, 20f, R.color.text, true))
        box.addView(row, lp(ViewGroup.LayoutParams.MATCH_PARENT, 0))
    }

    fun loading(title: String) {
        clear()
        header(title)
        box.addView(text("Загрузка…", 15f, R.color.muted, false), lp(ViewGroup.LayoutParams.WRAP_CONTENT, 16))
    }

    fun showError(title: String, err: String?, retry: () -> Unit) {
        clear()
        header(title)
        box.addView(text(err ?: "Ошибка", 15f, R.color.danger, false), lp(ViewGroup.LayoutParams.WRAP_CONTENT, 16))
        box.addView(text("Повторить", 16f, R.color.text, true).apply {
            setPadding(0, dp(12), 0, dp(12))
            setOnClickListener { retry() }
        })
    }

    fun text(s: String, size: Float, colorRes: Int, bold: Boolean) = TextView(this).apply {
        text = s
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        setTextColor(getColor(colorRes))
        if (bold) typeface = Typeface.DEFAULT_BOLD
    }

    fun lp(width: Int, topDp: Int) =
        LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(topDp) }

    fun dp(n: Int) = (n * resources.displayMetrics.density).toInt()

    fun rounded(color: Int, radius: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius.toFloat()
    }

    fun toast(s: String?) = Toast.makeText(this, s ?: "Ошибка", Toast.LENGTH_LONG).show()

    /** A white rounded column added to parent n dp below the previous view. */
    fun card(parent: LinearLayout, n: Int): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        background = rounded(getColor(R.color.surface), dp(14))
        setPadding(dp(14), dp(4), dp(14), dp(4))
        parent.addView(this, lp(ViewGroup.LayoutParams.MATCH_PARENT, n))
    }

    fun listRow(parent: LinearLayout, title: String, icon: Int?, click: () -> Unit) {
        val row = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(14), 0, dp(14))
            setOnClickListener { click() }
        }
        if (icon != null) row.addView(ImageView(this).apply { setImageResource(icon) },
            LinearLayout.LayoutParams(dp(22), dp(22)).apply { marginEnd = dp(12) })
        row.addView(text(title, 16f, R.color.text, false))
        parent.addView(row)
    }
}
