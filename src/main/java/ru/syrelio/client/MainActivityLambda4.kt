/*
 * Defers a call to MainActivity.lambda4 with a shared counter box, a fixed position and count, the
 * layout and the activity.
 */
package ru.syrelio.client

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityLambda4(
    private val counter: Ref.IntRef,
    private val position: Int,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val count: Int
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.lambda4(
        counter,
        position,
        layout,
        activity,
        count
    )
}
