/*
 * Tests the global Log object against two recording elements: filtering by logLevel, the
 * pass-through extensions logV, logD and logE, and the rate-limiting GENERIC filter. Log is shared
 * by all tests, so setUp removes every element and restores VERBOSE before each test.
 */
package dev.ixbelio.utils.log

import dev.ixbelio.utils.log.LogFilter.Companion.GENERIC
import dev.ixbelio.utils.time.duration.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class LogTest {

    private val received = ArrayList<String>()

    private fun element(name: String) = object : LogElement {
        // Records the element's name, the level's short form and the message, then returns the
        // message. A null level prints as "null".
        override fun log(level: LogLevel?, msg: String) = msg.also { received += "$name ${level?.short} $msg" }
    }

    @Before
    fun setUp() {
        Log.clearElements(false, false, false, false, false)
        Log.logLevel = LogLevel.VERBOSE
        Log += element("1")
        Log += element("2")
    }

    @Test
    fun `each element gets every message at or above logLevel`() {
        Log.logLevel = LogLevel.WARNING
        Log.v("v"); Log.d("d"); Log.i("i"); Log.w("w"); Log.e("e")
        // Elements are called in the order they were added, once per message, and messages below
        // WARNING reach none of them.
        assertEquals(listOf("1 W w", "2 W w", "1 E e", "2 E e"), received)
    }

    @Test
    fun `logV, logD and logE log the receiver, null included, and return it unchanged`() {
        assertEquals("x", "x".logV { })
        val nothing: String? = (null as String?).logD { }
        assertNull(nothing)
        val five: Int = 5.logE { message = "five=$it" }
        assertEquals(5, five)
        assertEquals(listOf("1 V x", "2 V x", "1 D null", "2 D null", "1 E five=5", "2 E five=5"), received)
    }

    @Test
    fun `GENERIC lets at most one message per name through per duration`() {
        Log.i("a1", GENERIC("a", 300.milliseconds))
        Log.i("a2", GENERIC("a", 300.milliseconds))
        Log.i("b1", GENERIC("b", 300.milliseconds))
        // Sleeping past the 300 ms window lets "a3" through again. "a2" was dropped inside the
        // window, while "b" has a window of its own.
        Thread.sleep(400)
        Log.i("a3", GENERIC("a", 300.milliseconds))
        assertEquals(listOf("a1", "b1", "a3"), received.filter { it.startsWith("1") }.map { it.substringAfterLast(' ') })
    }
}
