/*
 * Robolectric tests of the demo app's top-level pages, each started through AppRun. The menu opens
 * every page and sets its title, and Info lists the version numbers. The Log page colours cached
 * messages by level and filters them through its spinner.
 */
package tv.zenvotor.smartclientandroid.app.demo

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.iab.omid.library.smartcliptv.Omid
import dev.ixbelio.utils.log.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenu
import tv.zenvotor.smartclientandroid.lib.utils.LogCache

@RunWith(RobolectricTestRunner::class)
class AppPagesTest {

    @Test
    fun `the app starts on Info and the menu opens every page with its title, Reset only on Settings`() {
        // INFO is put first, so the first pass checks the start page without a click. Every later
        // pass opens one MenuItemType through its menu click.
        val app = AppRun()
        (listOf(TopLevel.MenuItemType.INFO) + TopLevel.MenuItemType.values()).forEachIndexed { i, type ->
            if (i > 0) app.open(type)
            assertEquals(app.activity.getString(type.title), app.activity.title.toString())
            assertTrue(type.name, app.activity.supportFragmentManager.findFragmentById(R.id.page)!!.isResumed)
            // A fresh RoboMenu is filled by onCreateOptionsMenu and onPrepareOptionsMenu for each
            // page, as the framework would do.
            val menu = RoboMenu(app.activity).also { app.activity.onCreateOptionsMenu(it); app.activity.onPrepareOptionsMenu(it) }
            assertEquals(type == TopLevel.MenuItemType.SETTINGS, menu.findItem(TopLevel.RESET).isVisible)
        }
    }

    @Test
    fun `Info shows the app, SDK, core and OMID versions`() {
        val app = AppRun()
        val core = app.activity.assets.open("smartclientcore.min.js").reader().readText()
        // The core version is taken from the serviceVersion field of the bundled script asset, so
        // the test follows that asset.
        assertEquals(
            listOf("2.2.2-dev-1", "2.2.2-dev-1", Regex("serviceVersion:\"(.*?)\"").find(core)!!.groupValues[1], Omid.getVersion()),
            listOf(R.id.appVersionNumText, R.id.sdkNumText, R.id.javascriptNumText, R.id.omidNumText)
                .map { app.activity.findViewById<TextView>(it).text.toString() }
        )
    }

    @Test
    fun `Log lists the cached messages in their level's colour and the spinner filters them by level`() {
        val app = AppRun(TopLevel.MenuItemType.SINGLE)
        // Running the SINGLE page for 2 s of app time fills LogCache before the Log page is
        // opened.
        app.run(2.0)
        app.open(TopLevel.MenuItemType.LOG)
        val list = app.activity.findViewById<RecyclerView>(R.id.logOutput)
        val all = list.adapter!!.itemCount
        assertTrue(all > 0)
        val colours = mapOf("V" to 0xFF4169E1, "D" to 0xFF6B8E23, "I" to 0xFFFF8C00, "W" to 0xFFFF0000, "E" to 0xFFFF00FF)
        // Only the rows the RecyclerView has laid out are read, not every adapter item.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.message).text as Spanned }
        rows().also { assertTrue(it.isNotEmpty()) }.forEach { row ->
            val colour = row.getSpans(0, row.length, ForegroundColorSpan::class.java).single().foregroundColor
            // The level is the second space-separated word with its colon removed, so "I:" gives
            // "I". Each row must carry exactly one colour span.
            assertEquals(row.toString(), colours[row.split(' ')[1].removeSuffix(":")]!!.toInt(), colour)
        }

        // Spinner positions follow LogLevel ordinals, so INFO's ordinal selects INFO.
        app.activity.findViewById<Spinner>(R.id.spinner).setSelection(LogLevel.INFO.ordinal)
        app.run(0.5)
        assertEquals(LogLevel.INFO, LogCache.logLevel)
        assertTrue(list.adapter!!.itemCount in 1 until all)
        assertTrue(rows().all { it.split(' ')[1] in listOf("I:", "W:", "E:") })
        // LogCache's level is global, so it is put back for later tests.
        LogCache.logLevel = LogLevel.VERBOSE
    }
}
