/*
 * Defers a call to MainActivity.lightStepBars with a shared counter box, a fixed position and count, the
 * layout and the activity.
 */
package ru.syrelio.client

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityStepBarsTask(
    private val counter: Ref.IntRef,
    private val position: Int,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val count: Int
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.lightStepBars(
        counter,
        position,
        layout,
        activity,
        count
    )
}
