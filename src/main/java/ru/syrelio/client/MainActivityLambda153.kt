/*
 * Packs nine captured values into a no-argument function that hands them, in the same order, to
 * MainActivity.lambda153 and returns its result.
 */
package ru.syrelio.client

import kotlin.jvm.internal.Ref

class MainActivityLambda153(
    private val first: Ref.ObjectRef<*>,
    private val items: List<*>,
    private val activity: MainActivity,
    private val flag: Ref.BooleanRef,
    private val second: Ref.ObjectRef<*>,
    private val third: Ref.ObjectRef<*>,
    private val counter: Ref.IntRef,
    private val index: Int,
    private val last: Ref.ObjectRef<*>
) : Function0<Any> {
    /**
     * Ref boxes are passed by reference, so any update lambda153 makes to them reaches every other
     * holder.
     */
    override fun invoke(): Any = MainActivity.lambda153(
        first,
        items,
        activity,
        flag,
        second,
        third,
        counter,
        index,
        last
    )
}
