/*
 * Runs each Robolectric test against a local HTTP stub. Before each test it starts stubs/server.py
 * with python3 on a free port and waits until the port accepts connections. It then sets the
 * taxi.server property to that address and resets Store. Tests launch MainActivity, act on its
 * views and drive the main looper by hand with until and later. http talks to the stub directly,
 * and signIn, pickAddress and placeOrder chain these helpers into common flows. After each test
 * the stub process is destroyed.
 */
package ru.syrelio.client

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import android.os.Looper

/** Starts stubs/server.py on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest {
    /**
     * Subclasses override these to pass their own flags, which are appended after --port.
     */
    open val serverArgs = listOf("--step", "0")
    lateinit var server: Process
    var port = 0
    val app: Application get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Before
    fun startStub() {
        // Binds port 0 to let the OS choose a free port, then closes the socket so the stub can
        // bind that port.
        port = ServerSocket(0).use { it.localPort }
        server = ProcessBuilder(listOf("python3", "stubs/server.py", "--port", "$port") + serverArgs)
            .redirectErrorStream(true).start()
        val until = System.currentTimeMillis() + 10_000
        // Tries to connect every 50 ms; if the port still refuses after 10 s, check throws and the
        // test fails.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < until) { "stub server did not start" }
            Thread.sleep(50)
        }
        System.setProperty("taxi.server", "http://127.0.0.1:$port")
        // Store keeps its values between tests in the same JVM, so it is cleared and orderChatOpen
        // is reset before each test.
        Store.clear()
        Store.orderChatOpen = false
    }

    @After
    fun stopStub() {
        server.destroy()
        // Waits at most 5 s for the process to exit after destroy.
        server.waitFor(5, TimeUnit.SECONDS)
    }

    /** Runs the main looper until cond holds, waiting for the server's answers. */
    fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // idle runs only the tasks that are already due; delayed ones need later.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue("condition not reached", System.currentTimeMillis() < end)
            // The sleep gives the stub and the app's network threads time to answer before the
            // next round.
            Thread.sleep(30)
        }
    }

    /** Moves the looper's clock on, so that delayed work (polls, debounce) runs. */
    fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** A request straight to the stub, as a tool or another phone would send it. */
    fun http(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        // Every direct request claims app version 10.
        c.setRequestProperty("X-App-Version", "10")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        body?.let { b -> c.doOutput = true; c.outputStream.use { it.write(b.toString().toByteArray()) } }
        // For a status of 400 or above it reads errorStream, because HttpURLConnection's
        // inputStream throws there; error bodies therefore come back as JSON.
        val text = (if (c.responseCode >= 400) c.errorStream else c.inputStream).use { it.readBytes().toString(Charsets.UTF_8) }
        // A top-level array is wrapped under "list" so the caller always gets a JSONObject.
        return if (text.startsWith("[")) JSONObject().put("list", org.json.JSONArray(text)) else JSONObject(text)
    }

    /** Signs in on the stub and stores the token as the app does. */
    fun signIn(): String {
        val token = http("POST", "/api/client/login", JSONObject().put("name", "Анна").put("phone", "+79000000001")
            .put("installId", Prefs.installId(app))).getString("token")
        Prefs.setToken(app, token)
        Prefs.setName(app, "Анна")
        return token
    }

    fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Fails with a NullPointerException if the view is missing.
     */
    fun <T : View> find(a: android.app.Activity, id: Int): T = a.findViewById<T>(id)!!
    fun visible(a: android.app.Activity, id: Int) = find<View>(a, id).visibility == View.VISIBLE
    fun text(a: android.app.Activity, id: Int) = find<TextView>(a, id).text.toString()
    fun click(a: android.app.Activity, id: Int) = find<View>(a, id).performClick()

    /** The texts of the visible views below v; an empty field shows its hint in brackets. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // An empty field with the hint "Phone" gives "[Phone]"; an empty field without a hint is
        // dropped.
        v is TextView -> listOf(if (v.text.isEmpty() && v.hint != null) "[${v.hint}]" else v.text.toString()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Casts every child of pageBody to TextView.
     */
    fun rows(a: MainActivity) = find<LinearLayout>(a, R.id.pageBody).let { b -> (0 until b.childCount).map { (b.getChildAt(it) as TextView).text.toString() } }

    fun pickAddress(a: MainActivity, row: Int, query: String) {
        click(a, row)
        find<EditText>(a, R.id.searchInput).setText(query)
        // Moves the looper clock on so the debounced search runs.
        later(400)
        // Matches the query ignoring case in the first row, then clicks that row.
        until { rows(a).firstOrNull()?.contains(query, true) == true }
        find<LinearLayout>(a, R.id.pageBody).getChildAt(0).performClick()
    }

    fun placeOrder(a: MainActivity): Long {
        pickAddress(a, R.id.fromRow, "Калий")
        pickAddress(a, R.id.toRow, "вокзал")
        click(a, R.id.orderBtn)
        until { visible(a, R.id.activeSheet) }
        // The returned id is read from Prefs.watchOrderId, where the app stored the placed order.
        return Prefs.watchOrderId(app)
    }
}
