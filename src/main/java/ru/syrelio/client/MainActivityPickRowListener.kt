/*
 * Adapts MainActivity.pickRow to a click listener that forwards the captured list, position,
 * layout, activity and text view, then the clicked view.
 */
package ru.syrelio.client

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class MainActivityPickRowListener(
    private val items: List<*>,
    private val position: Int,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val target: TextView
) : View.OnClickListener {
    override fun onClick(view: View) = MainActivity.pickRow(
        items,
        position,
        layout,
        activity,
        target,
        view
    )
}
