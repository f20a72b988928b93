/*
 * Adapts MainActivity.pickDone to a click listener: each click forwards the five captured values
 * plus the clicked view.
 */
package ru.syrelio.client

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class MainActivityPickDoneListener(
    private val editText: EditText,
    private val items: List<*>,
    private val activity: MainActivity,
    private val layout: LinearLayout,
    private val target: TextView
) : View.OnClickListener {
    /**
     * The clicked view always goes last, after the captured values.
     */
    override fun onClick(view: View) = MainActivity.pickDone(
        editText,
        items,
        activity,
        layout,
        target,
        view
    )
}
