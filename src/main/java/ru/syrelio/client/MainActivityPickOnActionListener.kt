/*
 * Adapts MainActivity.pickOnAction to an editor-action listener, passing the five captured values
 * followed by the event's view, action id and key event.
 */
package ru.syrelio.client

import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class MainActivityPickOnActionListener(
    private val editText: EditText,
    private val items: List<*>,
    private val activity: MainActivity,
    private val layout: LinearLayout,
    private val target: TextView
) : TextView.OnEditorActionListener {
    /**
     * The returned Boolean tells Android whether the editor action was consumed.
     */
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean = MainActivity.pickOnAction(
        editText,
        items,
        activity,
        layout,
        target,
        view,
        actionId,
        event
    )
}
