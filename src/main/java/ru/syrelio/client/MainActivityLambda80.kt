/*
 * Defers a call to MainActivity.lambda80 with a shared flag, a layout, the activity, a text view,
 * fixed x and y values and three shared Int boxes.
 */
package ru.syrelio.client

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityLambda80(
    private val flag: Ref.BooleanRef,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val view: TextView,
    private val x: Int,
    private val y: Int,
    private val first: Ref.IntRef,
    private val second: Ref.IntRef,
    private val third: Ref.IntRef
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.lambda80(
        flag,
        layout,
        activity,
        view,
        x,
        y,
        first,
        second,
        third
    )
}
