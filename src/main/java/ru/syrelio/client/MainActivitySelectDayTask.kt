/*
 * Defers a call to MainActivity.selectDay with the shared day box and a fixed position, then the
 * layout and activity, the page's closed flag, the hour's text view, the selected and the plain
 * colour, and the shared hour and minute boxes.
 */
package ru.syrelio.client

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivitySelectDayTask(
    private val day: Ref.IntRef,
    private val position: Int,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val closed: Ref.BooleanRef,
    private val hourView: TextView,
    private val selectedColor: Int,
    private val color: Int,
    private val hour: Ref.IntRef,
    private val minute: Ref.IntRef
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.selectDay(
        day,
        position,
        layout,
        activity,
        closed,
        hourView,
        selectedColor,
        color,
        hour,
        minute
    )
}
