/*
 * Defers a call to MainActivity.lambda48 with a shared flag, the activity, a zone, three shared
 * Int boxes named for hours, minutes and seconds, a time and an index.
 */
package ru.syrelio.client

import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.jvm.internal.Ref

class MainActivityLambda48(
    private val flag: Ref.BooleanRef,
    private val activity: MainActivity,
    private val zone: ZoneId,
    private val hours: Ref.IntRef,
    private val minutes: Ref.IntRef,
    private val seconds: Ref.IntRef,
    private val time: ZonedDateTime,
    private val index: Int
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.lambda48(
        flag,
        activity,
        zone,
        hours,
        minutes,
        seconds,
        time,
        index
    )
}
