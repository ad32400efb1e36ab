package tv.zenvotor.smartclientandroid.lib.outstream

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.zenvotor.smartclientandroid.lib.SxAdView
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.IWebViewHolder
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdOverlayContainer
import tv.zenvotor.smartclientandroid.lib.utils.DebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState

/** Drives one SxAdView through its ad; the ad core's part is played by [Core]. */
@RunWith(RobolectricTestRunner::class)
class OutstreamStateMachineTest {

    /** Records the scripts; the ad is a skippable commercial with a click-through URL. */
    private class Core : IWebViewHolder {
        val scripts = CopyOnWriteArrayList<String>()
        override fun initialize() = Unit
        override suspend fun evaluateJavaScript(script: String): String? {
            scripts += script
            return when {
                script.startsWith("getPublicAd(") ->
                    """{"isSkippable":true,"hasClickThrough":true,"info":{"variant":"commercial"}}"""
                script.startsWith("clickThrough(") -> "\"https://example.com/\""
                else -> null
            }
        }
        override fun release() = Unit
    }

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val core = Core()
    private lateinit var adView: SxAdView
    private val machine get() = adView.di.get<OutstreamStateMachine>()
    private val overlay get() = adView.di.get<SxAdOverlayContainer>()

    private fun coreEvent(type: String) = adView.di.get<SmartCoreFacadeImpl>().onEventCallback("{\"type\":\"$type\"}")

    /** Runs the main looper (and its clock) until the condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /** The ad view on screen loads its ad tag, starts the slot and plays the ad. */
    private fun startPlaying(clickType: SxClickType = SxClickType.CLICKABLE_ON_FULL_AREA) {
        DebugSettings.initialize().clickType = clickType
        adView = SxAdView(activity)
        adView.di.getKoin().loadModules(listOf(module(override = true) { single<IWebViewHolder> { core } }))
        activity.setContentView(adView)
        adView.onResume()
        adView.loadAd(SxAdSlot("file:///android_asset/ad.xml"))
        waitFor("ad tag") { core.scripts.any { it.startsWith("playAdWithURL('file:///android_asset/ad.xml'") } }
        adView.di.get<SmartCoreFacadeImpl>().onAdTagLoaded(true)
        waitFor("slot start") { "startAdSlot();" in core.scripts }
        adView.di.get<SmartCoreFacadeImpl>().onLoadMedia("file:///ad.mp4", true, false)
        coreEvent("onAdStart")
        waitFor("playing") { machine.playbackState == PlaybackState.PLAYING && machine.timeUpdateDispatcher.active }
        assertEquals("file:///ad.mp4", machine.playerWrapper.mediaUrl)
        assertTrue(overlay.isVisible)
    }

    @After
    fun release() {
        adView.release()
        IDebugSettings.debugSettings = null
    }

    @Test
    fun `from the ad request to the end of the slot`() {
        startPlaying()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor("ended") { machine.playbackState == PlaybackState.ENDED }
        assertFalse(machine.timeUpdateDispatcher.active)
        coreEvent("onAdSlotComplete")
        waitFor("collapse") { machine.playerView.visibility == View.GONE }
        assertFalse(machine.playerWrapper.playWhenReady)
        assertFalse(machine.visibilityObserver.observingRequested)
    }

    @Test
    fun `a tap on skip skips the ad and the slot completes`() {
        startPlaying()
        coreEvent("onAdSkippableStateChange")
        waitFor("skip button") { overlay.skipVisible }
        overlay.skipButton!!.performClick()
        waitFor("skip") { "skipAd();" in core.scripts }
        assertTrue(machine.wasSkipped)
        coreEvent("onAdSkipped")
        coreEvent("onAdSlotComplete")
        waitFor("collapse") { machine.playerView.visibility == View.GONE }
        assertFalse(machine.playerWrapper.playWhenReady)
    }

    @Test
    fun `No resumes the ad, Yes opens the browser and the ad resumes on return`() {
        startPlaying(SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG)
        var decide: ((Boolean) -> Unit)? = null
        adView.getConfiguration().clickThroughListener = { decide = it; true }

        overlay.root.performClick()
        waitFor("question") { decide != null && !machine.playerWrapper.playWhenReady }
        decide!!(false)
        waitFor("resume") { machine.playerWrapper.playWhenReady }
        assertNull(shadowOf(activity).nextStartedActivity)

        decide = null
        overlay.root.performClick()
        waitFor("second question") { decide != null && !machine.playerWrapper.playWhenReady }
        decide!!(true)
        waitFor("browser") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("https://example.com/", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(machine.playerWrapper.playWhenReady)
        // The ad's window loses and regains focus twice: once while the browser is awaited, once
        // when the user comes back from it.
        repeat(2) {
            adView.onWindowFocusChanged(false)
            waitFor("hidden") { machine.visibilityObserver.visibilityStateObs.value == VisibilityObserverState.INVISIBLE }
            adView.onWindowFocusChanged(true)
            waitFor("shown") { machine.visibilityObserver.visibilityStateObs.value == VisibilityObserverState.VISIBLE }
        }
        waitFor("resume after return") { machine.playerWrapper.playWhenReady }
    }
}
