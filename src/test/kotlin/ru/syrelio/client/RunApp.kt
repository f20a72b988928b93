package ru.syrelio.client

import org.junit.Test

/** The program's start under Robolectric, kept out of the default test run (see README). */
class RunApp : StubTest() {
    override val serverArgs = listOf("--step", "10")

    @Test
    fun run() {
        val a = launch().get()
        later(4000)
        until { true }
        texts(a.window.decorView).forEach(::println)
    }
}
