/*
 * Robolectric tests for the Android helpers: a preference property delegate, typed set/get
 * extensions on SharedPreferences, AndroidLog routing of the shared Log, and runCommand. Each test
 * uses the application context that Robolectric provides. Values written through one Settings
 * instance are therefore read back through a fresh instance that uses the same preferences file.
 * The logging test swaps standard output for a buffer and puts it back before its last checks.
 */
package dev.ixbelio.utils.android

import android.content.Context
import android.content.ContextWrapper
import dev.ixbelio.utils.coroutines.runCommand
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.log.LogLevel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AndroidHelpersTest {

    /**
     * Each property is backed by a delegate with its default. The final assertion reads the
     * "settings" file directly, so the key field names the file. name passes "nameKey" as its own
     * key, which the same assertion reads back.
     */
    private class Settings(base: Context) : ContextWrapper(base), IKeyProvider {
        override val key = "settings"
        var flag by SharedPreferenceDelegate(false)
        var count by SharedPreferenceDelegate(1)
        var big by SharedPreferenceDelegate(2L)
        var ratio by SharedPreferenceDelegate(0.5f)
        var precise by SharedPreferenceDelegate(1.5)
        var name by SharedPreferenceDelegate("none", "nameKey")
        var tags by SharedPreferenceDelegate(setOf("a"))
        /**
         * A List default is no supported type, so reading other throws IllegalArgumentException.
         */
        var other by SharedPreferenceDelegate(listOf(1))
    }

    /**
     * A getter, so each access asks Robolectric for the current test's application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun `SharedPreferenceDelegate keeps each supported type per key across instances and throws for another type`() {
        with(Settings(context)) {
            // No value has been stored yet, so every property reads back its default.
            assertEquals(listOf(false, 1, 2L, 0.5f, 1.5, "none", setOf("a")), listOf(flag, count, big, ratio, precise, name, tags))
            flag = true; count = 7; big = 8L; ratio = 2.5f; precise = 3.25; name = "x"; tags = setOf("b", "c")
        }
        with(Settings(context)) {
            assertEquals(listOf(true, 7, 8L, 2.5f, 3.25, "x", setOf("b", "c")), listOf(flag, count, big, ratio, precise, name, tags))
            assertThrows(IllegalArgumentException::class.java) { other }
        }
        assertEquals("x", context.getSharedPreferences("settings", 0).getString("nameKey", null))
    }

    @Test
    fun `Editor set and SharedPreferences get round-trip each supported type`() {
        val prefs = context.getSharedPreferences("plain", 0)
        // The apply extension set is called on the Editor, and nothing reaches the file until
        // commit.
        with(prefs.edit()) {
            set("b", true); set("i", 3); set("l", 4L); set("f", 1.5f); set("d", 2.5); set("s", "t"); set("set", setOf("u"))
            commit()
        }
        assertEquals(listOf(true, 3, 4L, 1.5f, 2.5, "t", setOf("u")), listOf(prefs.get("b", false), prefs.get("i", 0),
            prefs.get("l", 0L), prefs.get("f", 0f), prefs.get("d", 0.0), prefs.get("s", ""), prefs.get("set", setOf<String>())))
        // The value 1 is an Int, yet set with Any as its type argument throws, so the type
        // argument decides whether a type is supported.
        assertThrows(IllegalArgumentException::class.java) { prefs.edit().set<Any>("a", 1) }
    }

    @Test
    fun `AndroidLog initialize sends messages from its level on to Android's log under its tag, or to standard output`() {
        // With only a tag given, the level in force drops INFO and passes WARN, as the next two
        // assertions show.
        AndroidLog.initialize("SxTest")
        Log.i("below the level")
        Log.w("to logcat")
        assertTrue(ShadowLog.getLogsForTag("SxTest").any { it.type == android.util.Log.WARN && it.msg.endsWith("to logcat") })
        assertTrue(ShadowLog.getLogsForTag("SxTest").none { it.msg.endsWith("below the level") })
        val out = ByteArrayOutputStream()
        val stdOut = System.out
        // Autoflush makes each message reach the buffer at once. The finally block restores
        // System.out even if a call throws.
        System.setOut(PrintStream(out, true))
        try {
            // Reinitialized with useSystemOut, messages go to standard output and no longer to the
            // tag, as the last assertion checks.
            AndroidLog.initialize(useSystemOut = true, logLevel = LogLevel.VERBOSE)
            Log.i("to stdout")
        } finally {
            System.setOut(stdOut)
        }
        assertTrue(out.toString().trim().endsWith("to stdout"))
        assertTrue(ShadowLog.getLogsForTag("SxTest").none { it.msg.endsWith("to stdout") })
    }

    // root() runs "su" through this same runCommand; "su" does not exist here.
    @Test
    fun `runCommand, as used by root, hands the process output to its block`() = runBlocking {
        var output = ""
        // Starts as a non-empty marker, so the empty-string assertion proves that the block really
        // read stderr.
        var errors = "unread"
        "echo hi".runCommand { stdOut, stdErr ->
            output = stdOut.bufferedReader().readText()
            errors = stdErr.bufferedReader().readText()
        }
        assertEquals("hi\n", output)
        assertEquals("", errors)
    }
}
