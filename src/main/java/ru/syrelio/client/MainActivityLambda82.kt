/*
 * Defers a call to MainActivity.lambda82 with a shared counter and a fixed position, then the
 * layout and activity, a shared flag, a text view, fixed x and y and two shared Int boxes.
 */
package ru.syrelio.client

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityLambda82(
    private val counter: Ref.IntRef,
    private val position: Int,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val flag: Ref.BooleanRef,
    private val view: TextView,
    private val x: Int,
    private val y: Int,
    private val first: Ref.IntRef,
    private val second: Ref.IntRef
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.lambda82(
        counter,
        position,
        layout,
        activity,
        flag,
        view,
        x,
        y,
        first,
        second
    )
}
