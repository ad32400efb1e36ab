/*
 * Drives the instream state machine through a harness with a single pre-roll slot at 0.0 and
 * checks both the order of states it enters and the calls that reach the player delegate. start()
 * waits until the pre-roll's tag is processed and checks that this tag alone was requested. Each
 * test then feeds core events, playback states or machine events and waits for the next state
 * before acting again. The cases are a full pre-roll through to the end, an ad error that falls
 * back to content, and the click-through dialog pausing and resuming the ad together with the time
 * updates.
 */
package tv.zenvotor.smartclientandroid.lib.instream

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import tv.zenvotor.smartclientandroid.lib.InstreamHarness
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamEvent
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamState
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.slot
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.TimeUpdateDispatcher

@RunWith(RobolectricTestRunner::class)
class InstreamStateMachineTest {

    private lateinit var harness: InstreamHarness

    private fun start(): InstreamHarness {
        // A slot at 0.0 is a pre-roll, so the machine processes its tag before any content is
        // loaded.
        harness = InstreamHarness(listOf(slot(0.0)))
        harness.sequencer.playWhenReady = true
        harness.waitForState(InstreamState.ProcessAdTag)
        assertEquals(listOf("tag-0.0"), harness.adTagsRequested())
        return harness
    }

    @After
    fun release() = harness.sequencer.release()

    @Test
    fun `pre-roll, content and the end of the sequence`() = with(start()) {
        // Brings the ad through LoadingAd to ShowingAd, as the expected state list below shows.
        playAdUntilShowing("file:///ad.mp4")
        // The core's slot-complete event ends the pre-roll and hands over to the content.
        coreEvent("onAdSlotComplete")
        waitForState(InstreamState.LoadingContent)
        assertTrue(delegate.calls.contains("showContent"))
        sequencer.latestPlaybackState = SxSequencerPlaybackState.PLAY
        waitForState(InstreamState.ShowingContent)
        // END of content playback finishes the sequence, which ends in Inactive.
        sequencer.latestPlaybackState = SxSequencerPlaybackState.END
        waitFor("sequenceFinished") { delegate.calls.contains("sequenceFinished") }
        // states records each state in the order it was entered, so a skipped or repeated
        // transition fails here.
        assertEquals(
            listOf(
                InstreamState.Initializing, InstreamState.ProcessAdTag, InstreamState.LoadingAd,
                InstreamState.ShowingAd, InstreamState.LoadingContent, InstreamState.ShowingContent,
                InstreamState.Inactive
            ),
            states
        )
    }

    @Test
    fun `an ad error while the tag is processed leads to the content`() = with(start()) {
        coreEvent("onAdError")
        waitForState(InstreamState.LoadingContent)
        // The state just before LoadingContent must be AdLoadingFailed: the error goes through
        // that state, not straight to the content.
        assertEquals(InstreamState.AdLoadingFailed, states[states.size - 2])
        assertTrue(delegate.calls.contains("showContent"))
        sequencer.latestPlaybackState = SxSequencerPlaybackState.PLAY
        waitForState(InstreamState.ShowingContent)
    }

    @Test
    fun `the click-through dialog pauses the ad and No resumes it`() = with(start()) {
        // A second play request, as the app's onResume makes it, reaches the player.
        sequencer.playWhenReady = true
        waitFor("play") { delegate.calls.contains("playbackActive true") }
        playAdUntilShowing("file:///ad.mp4")
        // The dialog state wraps the state it interrupts, ShowingAd here, so closing the dialog
        // can return to it.
        sequencer.stateMachine.event = InstreamEvent.ClickThroughDialogOpened
        waitForState(InstreamState.ClickThroughDialogIsActive(InstreamState.ShowingAd))
        // last() requires the pause to be the most recent call, not just one made earlier.
        waitFor("pause") { delegate.calls.last() == "playbackActive false" }
        // Time updates stop while the dialog is open.
        assertFalse(di.get<TimeUpdateDispatcher>().active)
        // false is the No answer of the test name, which should resume the ad.
        sequencer.stateMachine.event = InstreamEvent.ClickThroughDialogClosed(false)
        waitForState(InstreamState.ShowingAd)
        // The state is restored before the time updates resume, on the machine's own thread.
        waitFor("time updates") { di.get<TimeUpdateDispatcher>().active }
    }
}
