/*
 * Drives the app under Robolectric against the stub server to test preorders. The first test sets
 * a day and time on the when page by clicking its children by index, orders, and then reads the
 * stub's state to check the time sent. The second test makes an order straight over HTTP and then
 * calls PreorderWatch.check with fresh state each time. It checks the single announcement, the
 * reminder alarm 30 minutes ahead, the driver notice, and what the saved reminder intent does
 * before and after the order is cancelled.
 */
package ru.syrelio.client

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.widget.LinearLayout
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PreorderTest : StubTest() {
    @Test
    fun chosenDayAndTimeGoWithTheOrder() {
        val token = signIn()
        val a = launch().get()
        click(a, R.id.whenChip)
        val body = find<LinearLayout>(a, R.id.pageBody)
        (body.getChildAt(1) as LinearLayout).getChildAt(1).performClick()
        val steppers = body.getChildAt(2) as LinearLayout
        // The clicks on the stepper children must land on 09:15, the time asserted below. Changing
        // any count, or the order of these loops, shifts that expectation.
        repeat(30) { steppers.getChildAt(0).performClick() }
        repeat(9) { steppers.getChildAt(2).performClick() }
        repeat(15) { steppers.getChildAt(5).performClick() }
        body.getChildAt(3).performClick()
        pickAddress(a, R.id.fromRow, "Калий")
        click(a, R.id.orderBtn)
        // The when field showing this text again is taken as the order having gone through.
        until { text(a, R.id.whenText) == "Сейчас" }
        val sent = http("GET", "/api/client/state", token = token).getJSONArray("preorders").getJSONObject(0)
        val zone = ZoneId.systemDefault()
        // Uses tomorrow's local date at 09:15 in the system zone, compared as an instant so the
        // offset format the app sends does not matter.
        val want = ZonedDateTime.now(zone).toLocalDate().plusDays(1).atTime(9, 15).atZone(zone).toInstant()
        assertEquals(want, OffsetDateTime.parse(sent.getString("time")).toInstant())
        // Placing a preorder leaves no order watched, which reads back as -1.
        assertEquals(-1L, Prefs.watchOrderId(app))
    }

    @Test
    fun watchAnnouncesOnceRemindsAndTellsOfTheDriver() {
        val token = signIn()
        val at = ZonedDateTime.now().plusHours(2)
        // The order time is two hours ahead, sent as an ISO offset string.
        val id = http("POST", "/api/client/order", JSONObject().put("from", JSONObject().put("addr", "Кремлёвская ул., 21"))
            .put("time", at.toOffsetDateTime().toString()), token).getLong("id")
        val manager = app.getSystemService(NotificationManager::class.java)!!
        val nm = shadowOf(manager)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
        fun check() = PreorderWatch.check(app, http("GET", "/api/client/state", token = token))
        // Notifications are looked up with the order id as tag and 1 as id; the title is null when
        // none is posted.
        fun title() = nm.getNotification("$id", 1)?.extras?.getString(Notification.EXTRA_TITLE)
        check()
        // The second check must not announce again, so exactly one notification is expected.
        check()
        assertEquals(1, nm.allNotifications.size)
        assertEquals("Предзаказ принят", title())
        assertEquals(1, alarms.scheduledAlarms.size)
        // Example: an order at 14:00 gives a reminder trigger at 13:30, in epoch milliseconds.
        assertEquals(at.minusMinutes(30).toInstant().toEpochMilli(), alarms.scheduledAlarms[0].triggerAtTime)
        // The alarm's intent is kept so the reminder can be fired by hand later.
        val reminder = shadowOf(alarms.scheduledAlarms[0].operation).savedIntent
        http("POST", "/stub/assign?order=$id")
        check()
        assertEquals("Водитель назначен", title())

        // Clearing first means the count below holds only what the reminder posts.
        manager.cancelAll()
        PreorderAlarm().onReceive(app, reminder)
        assertEquals(1, nm.allNotifications.size)
        http("POST", "/api/client/order/$id/cancel", token = token)
        check()
        manager.cancelAll()
        PreorderAlarm().onReceive(app, reminder)
        // Once the order is cancelled and the state is checked again, firing the same reminder
        // posts nothing.
        assertTrue(nm.allNotifications.isEmpty())
    }
}
