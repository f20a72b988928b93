/*
 * Defers a call to MainActivity.confirmTime with the page's closed flag, the activity, a zone,
 * three shared Int boxes for the hour, the minute and the day, the start of today and the least
 * number of minutes ahead.
 */
package ru.syrelio.client

import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.jvm.internal.Ref

class MainActivityConfirmTimeTask(
    private val closed: Ref.BooleanRef,
    private val activity: MainActivity,
    private val zone: ZoneId,
    private val hour: Ref.IntRef,
    private val minute: Ref.IntRef,
    private val day: Ref.IntRef,
    private val today: ZonedDateTime,
    private val leadMinutes: Int
) : Function0<Any> {
    override fun invoke(): Any = MainActivity.confirmTime(
        closed,
        activity,
        zone,
        hour,
        minute,
        day,
        today,
        leadMinutes
    )
}
