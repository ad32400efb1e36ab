/*
 * Checks that JavaScriptProxy holds back a startAdSlot requested while a tag is still loading,
 * runs it once onAdTagLoaded arrives, and does not carry it over to the next tag. Starts are
 * counted from the scripts the harness core received.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.zenvotor.smartclientandroid.lib.InstreamHarness
import tv.zenvotor.smartclientandroid.lib.slot

@RunWith(RobolectricTestRunner::class)
class WebViewControllerTest {

    @Test
    fun `a start asked for while the tag loads runs once that tag is loaded, and not for the next tag`() {
        val harness = InstreamHarness(listOf(slot(0.0)))
        val controller = harness.di.get<JavaScriptProxy>()
        fun starts() = harness.core.scripts.count { it == "startAdSlot();" }
        runBlocking {
            controller.loadAd(slot(0.0))
            // Asked for before the tag is loaded, so it must be held back.
            controller.startAdSlot()
        }
        assertEquals(0, starts())
        controller.onAdTagLoaded(false)
        // Waits instead of asserting at once, since the start may run later than onAdTagLoaded
        // returns.
        harness.waitFor("the postponed start") { starts() == 1 }

        // This tag is loaded without a start being asked for.
        runBlocking { controller.loadAd(slot(0.5)) }
        controller.onAdTagLoaded(false)
        // Runs any posted work, so a start carried over would have been sent by now.
        shadowOf(Looper.getMainLooper()).idle()
        // Still one: the held start was used up by the first tag.
        assertEquals(1, starts())
        harness.sequencer.release()
    }
}
