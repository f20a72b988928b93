/*
 * Takes the same values in the same order as MainActivityStepDownTask but calls MainActivity.stepUp;
 * min and max are fixed at construction while the three Int boxes stay shared.
 */
package ru.syrelio.client

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityStepUpTask(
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
    override fun invoke(): Any = MainActivity.stepUp(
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
