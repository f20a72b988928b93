package ru.syrelio.client

import android.app.Activity
import android.app.AlertDialog
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A tap on the control that holds the text t. */
fun tap(root: View, t: String) {
    val found = ArrayList<View>().also { root.findViewsWithText(it, t, View.FIND_VIEWS_WITH_TEXT) }
    var v = found.first { (it as TextView).text.toString() == t }
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

class MenuTest : StubTest() {
    private fun screen(a: Activity) = a.window.decorView

    private fun menu(): MainActivity {
        val a = launch().get()
        click(a, R.id.tabMenu)
        return a
    }

    @Test
    fun cardsAreListedAndOneIsDeletedThroughTheConfirmation() {
        val token = signIn()
        val m = menu()
        tap(screen(m), "Мои карты")
        val started = shadowOf(m).nextStartedActivity
        val a = Robolectric.buildActivity(CardsActivity::class.java, started).setup().get()
        until { "•• 4242" in texts(screen(a)) }
        tap(screen(a), "Удалить")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { "•• 4242" !in texts(screen(a)) && "•• 5100" in texts(screen(a)) }
        assertEquals(1, http("GET", "/api/client/cards", token = token).getJSONArray("cards").length())
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetries() {
        signIn()
        stopStub()
        val a = Robolectric.buildActivity(CardsActivity::class.java).setup().get()
        until { "Повторить" in texts(screen(a)) }
        assertTrue("Нет связи с сервером. Проверьте интернет." in texts(screen(a)))
        startStub()
        signIn()
        tap(screen(a), "Повторить")
        until { "•• 4242" in texts(screen(a)) }
    }

    @Test
    fun docsOpenTheConfigLinksAndFallBackWithout() {
        fun opened(): String? {
            val a = Robolectric.buildActivity(DocsActivity::class.java).setup().get()
            tap(screen(a), "Пользовательское соглашение")
            return shadowOf(a).nextStartedActivity.dataString
        }
        assertEquals("https://ride-service.example/docs/offer.html", opened())
        Store.setState(http("GET", "/api/client/state", token = signIn()))
        assertEquals("http://127.0.0.1/docs/offer.html", opened())
    }

    @Test
    fun themeChoicePersistsAndApplies() {
        signIn()
        tap(screen(menu()), "Тема: Как в системе")
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("dark", Prefs.theme(app))
        val night = launch().get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night)
    }

    @Test
    fun signOutWipesTheAccountAndShowsLogin() {
        signIn()
        val m = menu()
        tap(screen(m), "Выйти")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { Prefs.token(app) == null && visible(m, R.id.loginPanel) }
    }
}

class CardsTestModeTest : StubTest() {
    override val serverArgs = listOf("--cards-mode", "test")

    @Test
    fun testModeShowsItsNotice() {
        signIn()
        val a = Robolectric.buildActivity(CardsActivity::class.java).setup().get()
        until { "Оплата картой работает в тестовом режиме — карты не сохраняются." in texts(a.window.decorView) }
    }
}
