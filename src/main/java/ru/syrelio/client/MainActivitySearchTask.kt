/*
 * Defers a call to MainActivity.searchAddress with a fixed string, the picker's closed flag, an
 * edit field, a shared box with the found list, the activity and a layout.
 */
package ru.syrelio.client

import android.widget.EditText
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivitySearchTask(
    private val text: String,
    private val closed: Ref.BooleanRef,
    private val editText: EditText,
    private val result: Ref.ObjectRef<*>,
    private val activity: MainActivity,
    private val layout: LinearLayout
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.searchAddress(
        text,
        closed,
        editText,
        result,
        activity,
        layout
    )
}
