/*
 * Test doubles and a harness for one instream ad slot controller driven through the deprecated
 * player delegate. FakeCore records every script the SDK evaluates and answers only getPublicAd
 * calls, while FakePlayerDelegate records each call and holds the position and duration the test
 * sets. InstreamHarness builds the DI graph with SxAdSlotController.create, overrides the core
 * with FakeCore, resolves the sequencer and records each state it enters. Tests then push core
 * callbacks and events in the order a real ad takes them, waiting with waitFor, which runs the
 * main looper until a condition holds.
 */
package tv.zenvotor.smartclientandroid.lib

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.koin.core.get
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.zenvotor.smartclientandroid.lib.di.KoinDi
import tv.zenvotor.smartclientandroid.lib.di.modules.InstreamParams
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamState
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerRelativePosition
import tv.zenvotor.smartclientandroid.lib.instream.SxInstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.IWebViewHolder
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl

/** Plays the ad core's part: records the scripts and answers the meta data calls with defaults. */
internal class FakeCore : IWebViewHolder {
    /**
     * A copy-on-write list lets the test read the scripts while calls keep appending to them.
     */
    val scripts = CopyOnWriteArrayList<String>()
    override fun initialize() = Unit
    override suspend fun evaluateJavaScript(script: String): String? {
        scripts += script
        // getPublicAd receives an empty JSON object and every other script gets null.
        return if (script.startsWith("getPublicAd")) "{}" else null
    }
    override fun release() = Unit
}

/** The app's deprecated player: records what the SDK asks of it. */
internal class FakePlayerDelegate : SxInstreamPlayerDelegate {
    /**
     * The test sets these and the SDK reads them, and volatile makes each write visible across
     * threads; null reports an unknown value.
     */
    @Volatile var position: Long? = null
    @Volatile var duration: Long? = null
    val calls = CopyOnWriteArrayList<String>()
    /**
     * Holds the arguments of the last seek. When soughtResult is null, the remaining slots come
     * back unchanged.
     */
    var sought: Pair<List<SxSequencerAdSlot>, List<SxSequencerAdSlot>>? = null
    var soughtResult: List<SxSequencerAdSlot>? = null
    override var mute = false
    override suspend fun showAd(videoUrl: String) { calls += "showAd $videoUrl" }
    override suspend fun showContent() { calls += "showContent" }
    override fun getCurrentVideoPosition() = position
    override fun getCurrentVideoDuration() = duration
    override suspend fun sequenceFinished() { calls += "sequenceFinished" }
    override suspend fun setPlaybackActive(active: Boolean) { calls += "playbackActive $active" }
    override suspend fun onContentVideoSought(
        remainingAdSlots: List<SxSequencerAdSlot>,
        removedAdSlots: List<SxSequencerAdSlot>,
    ): List<SxSequencerAdSlot> {
        sought = remainingAdSlots to removedAdSlots
        return soughtResult ?: remainingAdSlots
    }
}

/**
 * slot(5.0) gives the tag "tag-5.0" at relative position 5.0.
 */
internal fun slot(position: Double) = SxSequencerAdSlot("tag-$position", SxSequencerRelativePosition(position))

/** One instream ad instance over the deprecated delegate, with the core replaced by FakeCore. */
internal class InstreamHarness(adSlots: List<SxSequencerAdSlot>) {
    // setup() takes the activity through create, start and resume before views are built on it.
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val delegate = FakePlayerDelegate()
    val core = FakeCore()
    // override = true lets this module's IWebViewHolder replace an existing definition instead of
    // being rejected. It is loaded before the sequencer is resolved below.
    val di: KoinDi = SxAdSlotController.create(
        InstreamParams(delegate, View(activity), FrameLayout(activity), SxConfiguration.INSTREAM, adSlots)
    ).also { di ->
        di.getKoin().loadModules(listOf(module(override = true) { single<IWebViewHolder> { core } }))
    }
    val sequencer: SxSequencer = di.get()
    val states = CopyOnWriteArrayList<InstreamState>()

    init {
        // The states list is declared above this block, so it is already set when the observer
        // starts adding to it.
        sequencer.stateMachine.stateObservable.observe { states += it }
    }

    val state get() = sequencer.stateMachine.state

    /** Sends an ad info event as the core does. */
    fun coreEvent(type: String) = di.get<SmartCoreFacadeImpl>().onEventCallback("{\"type\":\"$type\"}")

    // Keeps the first single-quoted argument, so "playAdWithURL('t1', …)" gives "t1".
    fun adTagsRequested() = core.scripts.filter { it.startsWith("playAdWithURL") }.map { it.substringAfter("('").substringBefore("'") }

    /** Runs the main looper (and its clock) until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // The limit is 10 s of wall-clock time. Each round advances the looper clock by 10 ms and
        // sleeps 5 ms so that work on other threads can progress.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; states=$states" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    fun waitForState(state: InstreamState) = waitFor("$state") { this.state == state }

    /** Pre-roll: the ad tag is processed, its clip loaded and started, and the ad plays. */
    fun playAdUntilShowing(clip: String) {
        // Follows the pre-roll order: tag loaded, media loaded, LoadingAd, the onAdStart event,
        // the showAd call, the player reporting PLAY and finally ShowingAd.
        di.get<SmartCoreFacadeImpl>().onAdTagLoaded(true)
        di.get<SmartCoreFacadeImpl>().onLoadMedia(clip, true, true)
        waitForState(InstreamState.LoadingAd)
        coreEvent("onAdStart")
        waitFor("showAd") { delegate.calls.contains("showAd $clip") }
        sequencer.latestPlaybackState = SxSequencerPlaybackState.PLAY
        waitForState(InstreamState.ShowingAd)
    }
}
