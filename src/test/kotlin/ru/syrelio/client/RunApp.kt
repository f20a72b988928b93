package ru.syrelio.client

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/** The program's start under Robolectric, kept out of the default test run (see README). */
class RunApp : StubTest() {
    override val serverArgs = listOf("--step", "10")

    @Test
    fun run() {
        val a = launch().get()
        later(4000)
        until { true }
        fun dump(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && (v.text.isNotEmpty() || v.hint != null)) println(v.text.ifEmpty { "[${v.hint}]" })
            if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i))
        }
        dump(a.window.decorView)
    }
}
