package ru.syrelio.client

import android.Manifest
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OrderTest : StubTest() {
    @Test
    fun orderRideAndFollowItToTheEnd() {
        signIn()
        val a = launch().get()
        val id = placeOrder(a)
        assertEquals("Соликамск, ул. Калийная, 140", text(a, R.id.fromText))
        assertEquals(2, Prefs.recents(app).size)
        assertEquals(statusTitle("searching"), text(a, R.id.statusTitle))
        http("POST", "/stub/advance?order=$id")
        later(5000)
        until { text(a, R.id.driverNameText) == "Алексей" }
        assertEquals(statusTitle("accepted"), text(a, R.id.statusTitle))
        repeat(3) { http("POST", "/stub/advance?order=$id") }
        later(5000)
        until { visible(a, R.id.finishPanel) }
        assertEquals(text(a, R.id.activePrice), text(a, R.id.finishSum))
        click(a, R.id.finishOk)
        assertTrue(visible(a, R.id.homeSheet))
    }

    @Test
    fun cancelReturnsHome() {
        signIn()
        val a = launch().get()
        placeOrder(a)
        click(a, R.id.cancelBtn)
        until { visible(a, R.id.homeSheet) }
        assertFalse(visible(a, R.id.activeSheet) || visible(a, R.id.finishPanel))
        assertEquals("cancelled", Store.last!!.getString("status"))
    }

    @Test
    fun staleSearchAnswerIsDropped() {
        signIn()
        val a = launch().get()
        click(a, R.id.fromRow)
        val input = find<EditText>(a, R.id.searchInput)
        fun signal(sig: String) = ProcessBuilder("kill", sig, "${server.pid()}").start().waitFor()
        signal("-STOP")
        input.setText("Калий")
        later(400)
        input.setText("Север")
        signal("-CONT")
        Thread.sleep(1000)
        until { true }
        assertEquals(emptyList<String>(), rows(a))
        later(400)
        until { rows(a).isNotEmpty() }
        assertEquals(listOf("Соликамск, Северная ул., 46"), rows(a))
    }

    @Test
    fun locateMeFillsTheFromAddress() {
        signIn()
        val a = launch().get()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        click(a, R.id.gpsBtn)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.6621; longitude = 56.7712 })
        until { text(a, R.id.fromText) == "Соликамск, Северная ул., 46" }
    }

    @Test
    fun serviceNotifiesStatusAndDriverMessagesWithTheirSounds() {
        val token = signIn()
        val id = http("POST", "/api/client/order", JSONObject().put("from", JSONObject().put("addr", "Кремлёвская ул., 21")), token).getLong("id")
        Prefs.setWatchOrderId(app, id)
        Robolectric.buildService(OrderService::class.java).create().startCommand(0, 1)
        until { Store.order != null }
        val nm = app.getSystemService(NotificationManager::class.java)!!
        fun soundOf(nid: Int): String? {
            val n = shadowOf(nm).getNotification(nid) ?: return null
            return nm.getNotificationChannel(n.channelId).sound.toString()
        }
        http("POST", "/stub/advance?order=$id")
        later(5000)
        until { soundOf(1) != null }
        assertEquals("android.resource://ru.syrelio.client/${R.raw.leon_found}", soundOf(1))
        http("POST", "/stub/message?order=$id&text=Жду")
        later(5000)
        until { soundOf(2) != null }
        assertEquals("android.resource://ru.syrelio.client/${R.raw.leon_message}", soundOf(2))
        http("POST", "/api/client/order/$id/cancel", token = token)
        later(5000)
        until { Prefs.watchOrderId(app) == -1L }
        assertEquals("android.resource://ru.syrelio.client/${R.raw.leon_cancel}", soundOf(1))
    }
}
