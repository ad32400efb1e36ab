/*
 * Tests how the sequencer starts mid-roll slots from the content playhead, using an
 * InstreamHarness whose delegate position and duration the test sets directly. showContent builds
 * the harness with slots at the given fractions, starts playback, waits until content is loading,
 * sets the position and a 100000 ms duration, and waits until the wrapper reports that duration.
 * It then marks playback as PLAY and waits for the first tick at the start position. Each test
 * moves delegate.position and checks which ad tags were requested and whether a seek was reported
 * to the delegate.
 */
package tv.zenvotor.smartclientandroid.lib

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamState
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

@RunWith(RobolectricTestRunner::class)
class SxSequencerTest {

    private lateinit var harness: InstreamHarness

    /** Without a pre-roll the content is requested at once; it then plays from [position]. */
    private fun showContent(position: Long, vararg slots: Double) = InstreamHarness(slots.map { slot(it) }).apply {
        // Stored so the @After release can reach the sequencer even when a test fails after setup.
        harness = this
        sequencer.playWhenReady = true
        waitForState(InstreamState.LoadingContent)
        delegate.position = position
        delegate.duration = 100_000
        // Slot positions are shares of this duration, so nothing should be checked before the
        // wrapper reports it: with 100000 ms, slot 0.5 sits at 50000 ms.
        waitFor("polled duration") { di.get<SxInstreamVideoPlayerWrapper>().duration == 100_000L }
        sequencer.latestPlaybackState = SxSequencerPlaybackState.PLAY
        // The tick at the start position shows the check loop has taken it as its last position,
        // so later moves are measured from 48000 or 10000.
        waitFor("first content tick") { sequencer.previousPosition == position }
    }

    @After
    fun release() = harness.sequencer.release()

    @Test
    fun `a slot is played once the playhead reaches its share of the duration`() = with(showContent(48_000, 0.5)) {
        val ticks = sequencer.checkJobCounterObservable.value
        // Two full ticks at 48000 ms without a request show the slot at 50000 ms is not due yet.
        waitFor("two more ticks") { sequencer.checkJobCounterObservable.value >= ticks + 2 }
        assertEquals(emptyList<String>(), adTagsRequested())
        // Steps within two check intervals of the last position are regular playback, no seek.
        delegate.position = 48_900
        waitFor("tick at 48900") { sequencer.previousPosition == 48_900L }
        assertEquals(emptyList<String>(), adTagsRequested())
        delegate.position = 49_500
        waitForState(InstreamState.ProcessAdTag)
        assertEquals(listOf("tag-0.5"), adTagsRequested())
        // No seek was reported, so the moves 48000 to 48900 to 49500 were taken as regular
        // playback, and 49500 was already close enough to 50000 to start the slot.
        assertEquals(null, delegate.sought)
    }

    @Test
    fun `a jump past a slot removes it and the wrapper's answer becomes the slots to play`() =
        with(showContent(10_000, 0.5, 0.9)) {
            // What the delegate answers when it is told of a seek; the test expects this list, not
            // the sequencer's own, to decide what plays next.
            delegate.soughtResult = listOf(slot(0.6))
            // The jump from 10000 to 62000 passes slot 0.5 at 50000 ms but not slot 0.9 at 90000
            // ms.
            delegate.position = 62_000
            waitForState(InstreamState.ProcessAdTag)
            // sought holds the pair the sequencer handed over: the slots still ahead and the slots
            // jumped past.
            val (remaining, removed) = delegate.sought!!
            assertEquals(listOf("tag-0.9"), remaining.map { it.adTag })
            assertEquals(listOf("tag-0.5"), removed.map { it.adTag })
            assertEquals(listOf("tag-0.6"), adTagsRequested())
        }
}
