/*
 * Robolectric tests that run the demo app's instream pages end to end. Each page's sequencer is
 * followed through its InstreamStateMachine, fetched from the Koin container held by the page's
 * PlaybackInfo fragment. follow() records the machine's states and events into trace and events,
 * with the player's position at each slot request, clip, return to content and end. It also tunes
 * AppRun's real-time sleep by state. The await helpers advance app time until a condition holds or
 * fail with the trace, and assertWholeSequence checks the order and timing of the recorded steps
 * against shares of the content's duration.
 */
package tv.zenvotor.smartclientandroid.app.demo.instream

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import tv.zenvotor.smartclientandroid.app.demo.AppRun
import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.app.demo.TopLevel.MenuItemType
import tv.zenvotor.smartclientandroid.app.demo.pages.PlaybackInfo
import tv.zenvotor.smartclientandroid.app.demo.pages.instream.HorizontalInstreamPageDeprecated
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamEvent
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamState
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.instream.InstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.instream.InstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.ClickThroughHandler
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.IClickThroughHandler
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreJsInterface
import tv.zenvotor.smartclientandroid.lib.utils.DebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings
import tv.zenvotor.smartclientandroid.lib.video_player.AbsVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

/**
 * The instream pages of the demo app, opened through its menu; the ad core is the stand-in core, and every clip and
 * content video lasts 10 s in the stand-in player. The sequencer checks the content's position every 500 ms of real
 * time, so app time runs at half real speed except while an ad clip plays.
 */
@RunWith(RobolectricTestRunner::class)
class InstreamPagesTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own app, which closeApp
     * tears down.
     */
    private val app = AppRun()
    private lateinit var page: Fragment
    private lateinit var di: IKoinDi
    /**
     * These are getters because follow() replaces di whenever it finds a new page or view. Each
     * access therefore asks the current container.
     */
    private val machine get() = di.getKoin().get<InstreamStateMachine>()
    private val wrapper get() = di.getKoin().get<SxInstreamVideoPlayerWrapper>()
    private val playerView get() = page.requireView().findViewById<PlayerView>(R.id.playerView)

    /** What the sequencer did, each with the player's position then: slot, the clip's name, content, end. */
    private val trace = CopyOnWriteArrayList<Pair<String, Long>>()

    /**
     * Observer callbacks may run on other threads, so both lists are CopyOnWriteArrayLists that
     * can be read while they are written.
     */
    private val events = CopyOnWriteArrayList<InstreamEvent?>()

    /** The trace, with the pre-roll's slot when the sequencer requested it before the trace began. */
    private fun sequence() = if (trace.firstOrNull()?.first == "slot") trace.toList() else listOf("slot" to 0L) + trace

    /** The page's sequencer is released with the page, so that nothing of it runs on into the next test. */
    @After
    fun closeApp() {
        app.controller.pause().stop().destroy()
        // Drops any overrides a test installed through DebugSettings.initialize.
        IDebugSettings.debugSettings = null
    }

    /** Opens [type] through the menu and follows its sequencer from the start. */
    private fun open(type: MenuItemType) {
        // Cleared before the click, so the entries come from this page only. The pre-roll's slot
        // may be requested before follow() observes, and sequence() makes up for that.
        trace.clear()
        events.clear()
        shadowOf(app.activity).clickMenuItem(type.ordinal)
        follow()
    }

    /** Follows the sequencer of the page's current view. */
    private fun follow() {
        page = app.activity.supportFragmentManager.findFragmentById(R.id.page)!!
        // Runs the page's pending child transactions so that its PlaybackInfo fragment exists
        // before the lookup.
        page.childFragmentManager.executePendingTransactions()
        val info = page.childFragmentManager.findFragmentById(R.id.playbackInfoFragment)!!
        // di is a private field of PlaybackInfo and is read through reflection.
        di = PlaybackInfo::class.java.getDeclaredField("di").apply { isAccessible = true }.get(info) as IKoinDi
        val contentStates = listOf(InstreamState.ShowingContent, InstreamState.ShowingContentPaused)
        machine.stateObservable.observe { state ->
            when {
                // Only the step into content from a non-content state counts, so pausing and
                // resuming the content adds no second entry.
                state in contentStates && previousValue !in contentStates -> trace += "content" to wrapper.position
                state == InstreamState.Inactive -> trace += "end" to wrapper.position
            }
        }
        machine.eventObservable.observe { event ->
            if (event is InstreamEvent.RequestAdLoading) trace += "slot" to wrapper.position
            // The clip's name is the URL's last path segment without its extension; a URL ending
            // in "/opener.mp4" gives "opener".
            if (event is InstreamEvent.AdClipRequested) trace += event.url.substringAfterLast('/').substringBefore('.') to wrapper.position
            events += event
        }
        // Only while an ad clip is shown nothing waits in real time.
        app.sleepMs = { if (machine.state.let { it == InstreamState.ShowingAd || it == InstreamState.ShowingAdPaused }) 2L else 2 * AppRun.STEP_MS }
    }

    /** Changes settings through the Settings page; they apply to the ad slots of the page opened next. */
    private fun settings(block: View.() -> Unit) {
        // Settings opens in the same app, and the block runs on the window's root view, so it can
        // find fields by id.
        app.open(MenuItemType.SETTINGS)
        app.activity.window.decorView.block()
        app.run(0.5)
    }

    private fun await(what: String, seconds: Double = 200.0, condition: () -> Boolean) {
        // The timeout counts app time in 50 ms steps; the default 200 s gives 4000 checks.
        if (!app.runUntil(seconds, condition)) throw AssertionError("timed out waiting for $what; trace $trace")
    }

    private fun awaitState(state: InstreamState) = await("$state") { machine.state == state }

    /**
     * The clip must be the latest trace entry while the machine is in ShowingAd, so a later entry,
     * such as the next clip, ends the match.
     */
    private fun awaitClip(name: String) = await(name) { trace.lastOrNull()?.first == name && machine.state == InstreamState.ShowingAd }

    /** The page was paused: the ad stays paused and where it is until the page resumes. */
    private fun awaitPausedAndResume() {
        awaitState(InstreamState.ShowingAdPaused)
        app.run(0.5)
        // After half a second to settle, one more second of app time must leave the position
        // unchanged.
        val position = wrapper.position
        app.run(1.0)
        assertEquals(position, wrapper.position)
        // Resuming the controller resumes the page, which must bring the ad back to ShowingAd.
        app.controller.resume()
        awaitState(InstreamState.ShowingAd)
    }

    private fun panel(label: String) = app.texts().firstOrNull { it.startsWith(label) }

    /**
     * Lists the view and all its descendants depth first, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The views of the ad overlay that the SDK puts into the player that are shown. */
    private fun shownOverlay() = views(playerView).filter { it.isShown && it.parent is ConstraintLayout }

    /**
     * Exactly one ConstraintLayout is expected inside the player view, because single() throws
     * otherwise.
     */
    private fun overlayShown() = views(playerView).filterIsInstance<ConstraintLayout>().single().isShown

    /** A tap on the ad area, which must be shown. */
    private fun tapAd(handler: ClickThroughHandler) {
        // Checked first because performClick fires the listener even on a hidden view.
        assertTrue("the ad area is shown", handler.clickReceiverView!!.isShown)
        handler.clickReceiverView!!.performClick()
    }

    /**
     * Follows the sequence to its end: the overlay with its progress is shown while the ad plays, hidden for the
     * content; at each share of the content's duration (matched up to two 500 ms checks early) the slot's opener, ad
     * and closer, then the content from where it stopped; then the player is hidden.
     */
    private fun assertWholeSequence(shares: List<Double>, ad: String) {
        awaitClip(ad)
        app.run(0.5)
        assertTrue("overlay and progress shown", overlayShown() && shownOverlay().any { it is ProgressBar })
        await("content") { machine.state == InstreamState.ShowingContent }
        app.run(0.5)
        assertFalse("overlay hidden", overlayShown())
        // The whole sequence gets a 400 s timeout, which is 8000 steps.
        await("the end of the sequence", 400.0) { trace.lastOrNull()?.first == "end" }
        val trace = sequence()
        // Each share adds slot, opener, ad, closer and content in that order, so four shares give
        // 20 entries plus "end".
        assertEquals(shares.flatMap { listOf("slot", "opener", ad, "closer", "content") } + "end", trace.map { it.first })
        val duration = SimpleExoPlayer.MEDIA_DURATION_MS
        // A slot may come 1 s early, which is two 500 ms checks, or 0.5 s late. For share 0.33 of
        // a 10 000 ms duration that is 2 300 to 3 800 ms.
        trace.filter { it.first == "slot" }.map { it.second }.zip(shares).forEach { (at, share) ->
            assertTrue("slot $share at $at", at >= share * duration - 1_000 && at <= share * duration + 500)
        }
        val stopped = trace.filter { it.first == "opener" }.map { it.second }
        val resumed = trace.filter { it.first == "content" }.map { it.second }
        // The content must resume between 0.5 s before and 1.5 s after where the opener stopped
        // it. Stopped at 3 300, it must resume between 2 800 and 4 800.
        stopped.zip(resumed).forEach { (stop, resume) -> assertTrue("stopped at $stop, resumed at $resume", resume in stop - 500..stop + 1_500) }
        // Each clip and each return to the content is loaded into the player once (as the loads log it).
        assertEquals(shares.size * 4, ShadowLog.getLogs().count { "videoUri=" in it.msg })
        app.run(0.5)
        assertEquals(View.GONE, playerView.visibility)
        // The Sequencer panel line ends with the last transition, the one into Inactive.
        assertTrue(panel("Sequencer: ")!!.endsWith("→ Inactive"))
        // The panel shows one of the last events (observers of events set on two threads may run in either order).
        assertTrue(panel("Sequencer event: ") in events.takeLast(3).map { "Sequencer event: $it" })
        assertTrue(panel("C: ")!!.removePrefix("C: ").toInt() > 0)
    }

    private fun assertLayout(width: Int, height: Int, ratio: String) {
        val params = playerView.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(listOf(width, height, ratio), listOf(params.width, params.height, params.dimensionRatio))
    }

    @Test
    fun `HorizontalInstreamPage plays pre-roll, content, mid-rolls at a third and two thirds, post-roll, then finishes`() {
        open(MenuItemType.INSTREAM_HORIZONTAL)
        assertWholeSequence(listOf(0.0, 0.33, 0.66, 1.0), "ad0")
    }

    @Test
    fun `VerticalInstreamPage plays its three slots around the vertical content in a full-size vertical player`() {
        open(MenuItemType.INSTREAM_VERTICAL)
        app.run(0.5)
        // Width and height both match the parent, with a 9:16 ratio applied on the width. The
        // horizontal page uses height 0 with H,16:9 instead.
        assertLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT, "W,9:16")
        assertWholeSequence(listOf(0.0, 0.5, 1.0), "ad_vertical")
    }

    @Test
    fun `HorizontalInstreamPageDeprecated runs the sequence through its delegate, which reports play, pause, buffering and end`() {
        open(MenuItemType.INSTREAM_HORIZONTAL_DEPRECATED)
        awaitClip("ad_5sec")
        // Pausing the activity during the first clip checks that the ad holds its position until
        // the page resumes.
        app.controller.pause()
        awaitPausedAndResume()
        assertWholeSequence(listOf(0.0, 0.33, 0.66, 1.0), "ad_5sec")
        val reported = events.filterIsInstance<InstreamEvent.PlaybackStateChanged>().map { it.type }
        // Every SxSequencerPlaybackState except NONE must have been reported at least once during
        // the run.
        assertTrue(reported.containsAll(SxSequencerPlaybackState.values().toList() - SxSequencerPlaybackState.NONE))
    }

    @Test
    fun `VerticalInstreamPageDeprecated plays its three slots in the layout it applies as the delegate`() {
        open(MenuItemType.INSTREAM_VERTICAL_DEPRECATED)
        app.run(0.5)
        assertLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT, "W,9:16")
        assertWholeSequence(listOf(0.0, 0.5, 1.0), "ad_vertical")
    }

    @Test
    fun `the overlay shows the mute toggle while the ad plays, and a skip button once skippable that ends the ad`() {
        open(MenuItemType.INSTREAM_HORIZONTAL)
        awaitClip("ad0")
        app.run(0.5)
        // The mute toggle is the overlay's ImageButton and the skip button its Button, told apart
        // by type.
        assertTrue("mute toggle shown", shownOverlay().any { it is ImageButton })
        assertFalse("no skip button yet", shownOverlay().any { it is Button })

        await("skip button") { shownOverlay().any { it is Button } }
        shownOverlay().filterIsInstance<Button>().single().performClick()
        // Unskipped, the ad would play 5 s more and the closer after it.
        await("content", 4.0) { machine.state == InstreamState.ShowingContent }
    }

    @Test
    fun `a page whose view is destroyed and created again plays the sequence anew in its new player`() {
        open(MenuItemType.INSTREAM_HORIZONTAL)
        awaitClip("opener")
        val fragments = app.activity.supportFragmentManager
        // Detaching and attaching with commitNow destroys and recreates the page's view at once,
        // while the fragment itself stays.
        fragments.beginTransaction().detach(page).commitNow()
        fragments.beginTransaction().attach(page).commitNow()
        trace.clear()
        // follow() reads di again from the recreated PlaybackInfo fragment, so the checks below
        // use the new view's sequencer and player.
        follow()
        awaitClip("opener")
        assertTrue(playerView.isShown && playerView.player!!.playWhenReady)
    }

    @Test
    fun `separator clips have no click-through, pause and resume follow the page, the custom dialog pauses the ad`() {
        settings {
            // Spinner positions follow SxClickType ordinals.
            findViewById<Spinner>(R.id.customClickType).setSelection(SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG.ordinal)
        }
        open(MenuItemType.INSTREAM_HORIZONTAL)
        // The horizontal layout takes the full width, and its height of 0 is sized by the H,16:9
        // ratio.
        assertLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, 0, "H,16:9")
        awaitClip("opener")
        app.run(0.5)
        val delegate = di.getKoin().get<InstreamPlayerDelegate>()
        val handler = di.getKoin().get<IClickThroughHandler>() as ClickThroughHandler
        // The opener is a separator clip, so a tap opens no dialog and the ad keeps playing.
        assertTrue(delegate.isCurrentSeparatorClip())
        tapAd(handler)
        app.run(1.0)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(InstreamState.ShowingAd, machine.state)

        app.controller.pause()
        awaitPausedAndResume()

        awaitClip("ad0")
        // The ad clip's click receiver is awaited before any tap on it.
        await("click receiver") { handler.clickReceiverView != null }
        assertFalse(delegate.isCurrentSeparatorClip())
        fun tapAndAwaitDialog(): AlertDialog {
            tapAd(handler)
            await("dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            // The dialog pauses the ad: the machine enters ClickThroughDialogIsActive and the
            // player no longer wants to play.
            await("paused") { machine.state is InstreamState.ClickThroughDialogIsActive && !wrapper.playWhenReady }
            return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        }
        // The negative button dismisses the dialog: the ad plays again and no activity is started.
        tapAndAwaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        await("playing again") { machine.state == InstreamState.ShowingAd && wrapper.playbackState == PlaybackState.PLAYING }
        assertNull(shadowOf(app.activity.application).nextStartedActivity)

        ShadowAlertDialog.reset()
        tapAndAwaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("browser") { shadowOf(app.activity.application).peekNextStartedActivity() != null }
        // The positive button starts an activity whose data is the ad's click-through URL.
        assertEquals("https://www.example.com/ad0", shadowOf(app.activity.application).nextStartedActivity.dataString)
    }

    @Test
    fun `a jump past slots hands them to onContentVideoSought, whose result is played, and the deprecated page adds back`() {
        open(MenuItemType.INSTREAM_HORIZONTAL)
        await("content") { trace.lastOrNull()?.first == "content" && machine.state == InstreamState.ShowingContent }
        app.run(1.0)
        // Seeks to 7 s, which is 0.7 of the duration and so past the mid-rolls at 0.33 and 0.66.
        playerView.player!!.seekTo(7_000)
        await("next slot") { trace.last().first == "slot" }
        // A slot at 9 s or later can only be the post-roll, so the mid-rolls that were jumped over
        // are not played.
        assertTrue("the mid-rolls are dropped: $trace", trace.last().second >= 9_000)

        open(MenuItemType.INSTREAM_HORIZONTAL_DEPRECATED)
        // Two content entries mean the pre-roll and the first mid-roll are done.
        await("mid-roll") { trace.count { it.first == "content" } == 2 && machine.state == InstreamState.ShowingContent }
        app.run(1.0)
        // Seeking back to 0.5 s, before the 0.33 slot, must bring that slot again as a third slot
        // entry at 2 300 to 3 800 ms.
        playerView.player!!.seekTo(500)
        await("mid-roll again") { sequence().count { it.first == "slot" } == 3 }
        assertTrue("the slot at 0.33 is played again: $trace", trace.last().second in 2_300..3_800)
    }

    @Test
    fun `an unreadable ad tag leads to the content and back to it, and player errors reach the core`() {
        // With an unreadable tag, each slot is requested and the content follows without clips,
        // four times, and then the sequence ends.
        DebugSettings.initialize().adTag = "file:///android_asset/vast/missing.xml"
        open(MenuItemType.INSTREAM_HORIZONTAL)
        await("the end of the sequence", 400.0) { trace.lastOrNull()?.first == "end" }
        assertEquals(List(4) { listOf("slot", "content") }.flatten() + "end", sequence().map { it.first })
        // Clears the override so the next page uses its own tags.
        IDebugSettings.debugSettings = null

        open(MenuItemType.INSTREAM_HORIZONTAL)
        // Setting ERROR on the wrapper hands the exception's message to the core, which getError
        // returns.
        val core = di.getKoin().get<SmartCoreJsInterface>()
        (wrapper as AbsVideoPlayerWrapper).playbackState = PlaybackState.ERROR(IOException("decoder failed"))
        assertEquals("decoder failed", core.getError())

        open(MenuItemType.INSTREAM_HORIZONTAL_DEPRECATED)
        (page as HorizontalInstreamPageDeprecated).onPlayerError(ExoPlaybackException.createForSource(IOException("source failed")))
        // The deprecated page's onPlayerError shows a toast and hands the core the exception's
        // toString, class name included. The wrapper's ERROR state above hands over the message
        // alone.
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertEquals("java.io.IOException: source failed", di.getKoin().get<SmartCoreJsInterface>().getError())
    }
}
