/*
 * Defers a call to MainActivity.stepDown with the page's closed flag, a layout, the activity, a
 * text view, the fixed min and max, and three shared Int boxes: the value, the other value and the
 * day.
 */
package ru.syrelio.client

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityStepDownTask(
    private val closed: Ref.BooleanRef,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val view: TextView,
    private val min: Int,
    private val max: Int,
    private val value: Ref.IntRef,
    private val other: Ref.IntRef,
    private val day: Ref.IntRef
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.stepDown(
        closed,
        layout,
        activity,
        view,
        min,
        max,
        value,
        other,
        day
    )
}
