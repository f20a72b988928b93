/*
 * Defers a call to MainActivity.lambda6 with a fixed string, an edit field, a layout, the activity
 * and two shared boxes, a flag and a result.
 */
package ru.syrelio.client

import android.widget.EditText
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityLambda6(
    private val text: String,
    private val flag: Ref.BooleanRef,
    private val editText: EditText,
    private val result: Ref.ObjectRef<*>,
    private val activity: MainActivity,
    private val layout: LinearLayout
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.lambda6(
        text,
        flag,
        editText,
        result,
        activity,
        layout
    )
}
