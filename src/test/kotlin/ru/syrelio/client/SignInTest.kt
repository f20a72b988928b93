/*
 * Drives MainActivity against the stub server through the StubTest helpers: it types a name and
 * phone, presses sign in, then pumps the looper until the expected panel or state appears. It
 * checks what a sign-in leaves in Store and Prefs, the server's error for an empty name, and the
 * return to login after the same phone signs in again with a different installId. UpdateTest
 * starts its stub with a minimum version and expects the update panel instead.
 */
package ru.syrelio.client

import android.widget.EditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : StubTest() {
    /**
     * These arguments go to the stub's command line after the port.
     */
    override val serverArgs = listOf("--step", "0", "--reserve")

    private fun typeAndSignIn(a: MainActivity, name: String) {
        find<EditText>(a, R.id.nameInput).setText(name)
        find<EditText>(a, R.id.phoneInput).setText("+79000000001")
        click(a, R.id.loginBtn)
    }

    @Test
    fun startShowsLoginThenSignInReachesHomeWithState() {
        val a = launch().get()
        assertTrue(visible(a, R.id.loginPanel))
        typeAndSignIn(a, "Анна")
        // Waits for both the panel and Store.state before reading the client name out of that
        // state.
        until { visible(a, R.id.mainPanel) && Store.state != null }
        assertEquals("Анна", Store.state!!.getJSONObject("client").getString("name"))
        assertEquals("+79000000001", Prefs.phone(app))
        assertTrue(Prefs.token(app) != null && Store.connected)
        assertTrue(visible(a, R.id.reserveBanner))
        assertEquals("Резервный канал", text(a, R.id.reserveTitle))
    }

    @Test
    fun emptyNameShowsServerError() {
        val a = launch().get()
        typeAndSignIn(a, "")
        until { text(a, R.id.loginErr).isNotEmpty() }
        assertEquals("Укажите имя", text(a, R.id.loginErr))
        assertTrue(Prefs.token(app) == null)
    }

    @Test
    fun lostSessionReturnsToLoginWithReason() {
        // The token is in Prefs before launch, so the test waits for Store.state and not for the
        // login panel.
        signIn()
        val a = launch().get()
        until { Store.state != null }
        // the same phone signs in on another device
        http("POST", "/api/client/login", JSONObject().put("name", "Анна").put("phone", "+79000000001").put("installId", "other"))
        // This moves the looper clock on 5000 ms so the app's delayed work runs and can meet the
        // replaced session.
        later(5000)
        until { visible(a, R.id.loginPanel) }
        assertTrue(text(a, R.id.loginErr).contains("другом телефоне"))
        assertTrue(Prefs.token(app) == null)
    }
}

class UpdateTest : StubTest() {
    override val serverArgs = listOf("--min-version", "99")

    @Test
    fun oldVersionShowsUpdatePanel() {
        // Any token will do because the test only looks for the update panel.
        Prefs.setToken(app, "any")
        val a = launch().get()
        until { visible(a, R.id.updatePanel) }
        assertTrue(text(a, R.id.updateText).contains("устарела"))
    }
}
