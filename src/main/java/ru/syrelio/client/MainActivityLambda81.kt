/*
 * Takes the same values in the same order as MainActivityLambda80 but calls MainActivity.lambda81;
 * x and y are fixed at construction while the three Int boxes stay shared.
 */
package ru.syrelio.client

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityLambda81(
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
    override fun invoke(): Any = MainActivity.lambda81(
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
