/*
 * Packs nine captured values into a no-argument function that hands them, in the same order, to
 * MainActivity.sendPhoto and returns its result.
 */
package ru.syrelio.client

import kotlin.jvm.internal.Ref

class MainActivitySendPhotoTask(
    private val orderId: Ref.ObjectRef<*>,
    private val items: List<*>,
    private val activity: MainActivity,
    private val reported: Ref.BooleanRef,
    private val failure: Ref.ObjectRef<*>,
    private val result: Ref.ObjectRef<*>,
    private val done: Ref.IntRef,
    private val index: Int,
    private val path: Ref.ObjectRef<*>
) : Function0<Any> {
    /**
     * Ref boxes are passed by reference, so any update sendPhoto makes to them reaches every other
     * holder.
     */
    override fun invoke(): Any = MainActivity.sendPhoto(
        orderId,
        items,
        activity,
        reported,
        failure,
        result,
        done,
        index,
        path
    )
}
