/*
 * Watches an instream video player and, on a fixed interval, decides whether a configured ad slot
 * is due, turning what it sees into events for an instream state machine. Observers registered in
 * init forward the player wrapper's playWhenReady and playback-state changes into the sequencer,
 * which passes them on as state machine events. Setting checkJobActive to true starts a coroutine
 * loop that calls checkAdSlots. Each check first detects content seeks by comparing the position
 * with the previous sample, then removes the first matching slot and requests its ad, or requests
 * content when initializing with an unknown duration. Instances come from the companion invoke
 * operators, and the ad and event queries are forwarded to an injected event provider.
 */
package tv.zenvotor.smartclientandroid.lib

import android.content.Context
import android.view.View
import android.view.ViewGroup
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.DefaultCoroutineScope
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.observable.Observable2
import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.get
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.di.modules.InstreamParams
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamEvent
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamState
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.instream.InstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.instream.InstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.instream.SxInstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxEventProvider
import tv.zenvotor.smartclientandroid.lib.utils.Constants
import tv.zenvotor.smartclientandroid.lib.utils.Log
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.video_player.IExoHolder
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

/**
 * This class handles the ads that should be shown before and during playing the content.
 * The SxSequencer requests loading ads or content via the video player wrapper.
 */
class SxSequencer(
    di: IKoinDi
) : IKoinDi by di, SxEventProvider {

    /**
     * Fetched from Koin at construction time, unlike the fields below that use `by inject()`.
     * Every SxEventProvider member at the end of the class forwards to this object.
     */
    private val eventProvider: SxEventProvider = di.getKoin().get()

    /**
     * Starts at PlaybackState.IDLE and changes only through the latestPlaybackState setter, which
     * writes `value.playbackState` into it.
     */
    internal val playbackStateObservable = Observable2<Any, PlaybackState>(PlaybackState.IDLE)

    internal var playbackState: PlaybackState
            by playbackStateObservable
        private set


    private val adSlotController: SxAdSlotController by inject()

    private val defScope: DefaultCoroutineScope by inject()

    private val mainScope: MainCoroutineScope by inject()

    /**
     * A mutable copy of the configured slots. Entries are removed once requested or when a seek
     * skips them, so a slot is requested at most once unless onContentVideoSought returns it
     * again.
     */
    private var adSlots: MutableList<SxSequencerAdSlot> = getKoin().get<List<SxSequencerAdSlot>>().toMutableList()

    private val playerWrapper: SxInstreamVideoPlayerWrapper by inject()

    internal val instreamPlayerDelegate: InstreamPlayerDelegate by inject()

    /**
     * Serialises the start and stop blocks launched by the checkJobActive setter, so two quick
     * enables cannot both see a null checkJob and start two loops.
     */
    private val checkJobMutex = Mutex()

    /**
     * Counts iterations of the check loop; the observable lets other internal code follow how many
     * checks have run.
     */
    internal val checkJobCounterObservable = Observable2<Any, Int>(0)

    private var checkJobCounter: Int by checkJobCounterObservable

    /**
     * Starts or stops the periodic ad slot check.
     */
    internal var checkJobActive: Boolean
        get() = checkJob != null
        set(value) {
            // The setter returns at once and the start or stop happens later on defScope, so
            // reading checkJobActive right after setting it can still give the old value.
            defScope.launchEx(
                mutex = checkJobMutex
            ) {
                if (value) {
                    // Makes enabling idempotent: setting true while a loop is already running
                    // keeps the existing job.
                    if (checkJob == null) {
                        checkJob = defScope.launch {
                            while (isActive) {
                                checkJobCounter++
                                checkAdSlots()
                                // `delay` is also a cancellation point, so cancelling checkJob
                                // ends the loop here or at the next isActive check.
                                delay(Constants.SEQUENCER_CHECK_INTERVAL.millis)
                            }
                        }
                    }
                } else {
                    // Cancelling and then clearing the reference lets a later `true` start a fresh
                    // loop.
                    checkJob?.cancel()
                    checkJob = null
                }
            }.asUnit()
        }

    private var checkJob: Job? = null

    private val position: Long
        get() = playerWrapper.position

    private val duration: Long
        get() = playerWrapper.duration

    internal val stateMachine: InstreamStateMachine by inject()


    /**
     * These are the duration and position last sampled while content was showing.
     * processPossibleContentVideoSeek reads and updates them under previousDataMutex.
     */
    internal var previousDuration: Long = -1L

    internal var previousPosition: Long = 0L

    internal var previousDataMutex: Mutex = Mutex()

    /**
     * Whether the player should play as soon as it is ready.
     */
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Use SxVideoPlayerWrapper.playWhenReady instead.",
        replaceWith = ReplaceWith(
            "SxVideoPlayerWrapper.playWhenReady",
            "tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper"
        )
    )
    /**
     * Assigning this, either directly or through playWhenReadyControllable in init, sends
     * PlayWhenReadyChanged to the state machine.
     */
    var playWhenReady: Boolean = false
        set(value) {
            field = value
            stateMachine.event = InstreamEvent.PlayWhenReadyChanged(value)
        }

    /**
     * Keeps track of the latest playback state.
     */
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Use SxVideoPlayerWrapper.playbackState instead.",
        replaceWith = ReplaceWith(
            "SxVideoPlayerWrapper.playbackState",
            "tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper"
        )
    )
    /**
     * Each assignment sends PlaybackStateChanged and also updates playbackState, so
     * playbackStateObservable follows whatever is assigned here.
     */
    var latestPlaybackState: SxSequencerPlaybackState = SxSequencerPlaybackState.NONE
        set(value) {
            field = value
            stateMachine.event = InstreamEvent.PlaybackStateChanged(value)
            playbackState = value.playbackState
        }

    /**
     * Log is initialized with the Koin Context before any observer is registered, so the callbacks
     * below can already log.
     */
    init {
        Log.initialize(getKoin().get<Context>())

        playerWrapper.playWhenReadyControllable.observe {
            this@SxSequencer.playWhenReady = it
        }

        playerWrapper.playbackStateObservable.observe {
            // The exception is stored before the state is forwarded, so it is already on the
            // delegate when the state machine receives the error state.
            if (it is PlaybackState.ERROR) instreamPlayerDelegate.latestError = it.exception
            this@SxSequencer.latestPlaybackState = getSequencerPlaybackState(it)
        }

        // The delegate applies the layout itself (SequencerVideoPlayerWrapper); a wrapper's player view gets it here.
        (playerWrapper as? IExoHolder)?.let { holder ->
            mainScope.launchEx { get<SxConfiguration>().layoutConfiguration.applyLayoutConfigurationToPlayerView(holder.playerView) }
        }
    }

    /**
     * frees all resources allocated by this instance.
     */
    fun release() {
        instreamPlayerDelegate.release()
        stateMachine.release()
        adSlotController.release()
    }

    /**
     * Checks whether an ad slot has to be played at the current position.
     * Only done while initializing or while the content is shown.
     */
    private suspend fun checkAdSlots() {
        // Any other state skips both seek detection and slot matching for this tick.
        if (listOf(InstreamState.Initializing, InstreamState.ShowingContent)
                .contains(stateMachine.state).not()
        ) {
            // currently no possible ads
            return
        }

        // Seek handling runs first, so slots skipped by a seek are removed before
        // loadPossibleAdSlot can pick one of them.
        processPossibleContentVideoSeek()

        if (loadPossibleAdSlot().not()) {
            // Content is requested only when no slot matched, the state is Initializing and the
            // duration is -1L.
            if (stateMachine.state == InstreamState.Initializing &&
                duration == -1L
            ) {
                // no ad slot to play while initializing and the duration is unknown,
                // so the content can be requested
                stateMachine.event = InstreamEvent.RequestContentLoading
            }
        }
    }

    /**
     *  Checks if an ad slot should be shown
     */
    private fun loadPossibleAdSlot(): Boolean {
        // The first match in list order wins. At most one slot is requested per check, so other
        // matching slots wait for later ticks.
        val adSlotToPlay = adSlots.firstOrNull {
            it.position.match(
                position,
                duration
            )
        }

        return if (adSlotToPlay != null) {
            // The slot is removed before the event is sent, so the next tick cannot match and
            // request it again.
            adSlots.remove(adSlotToPlay)
            stateMachine.event = InstreamEvent.RequestAdLoading(adSlotToPlay)
            true
        } else {
            false
        }
    }

    /**
     * Detects if the content video was sought during the playback. With an unchanged duration,
     * [SxInstreamVideoPlayerWrapper.position] is expected between the last position and
     * (last position + interval*2). If it is outside this range, a seek is handled.
     */
    private suspend fun processPossibleContentVideoSeek() {
        previousDataMutex.withLock {
            // this will only be done, when playing the content!
            when (stateMachine.state) {
                InstreamState.ShowingContent -> {
                    // Seeks are detected only when the duration equals the previous sample. A
                    // changed duration just refreshes the stored values.
                    if (duration == previousDuration) {
                        val relevantPos = position
                        // the duration is compareable to the last execution
                        val minPos = previousPosition
                        // Example: with an interval of 500 ms and a previousPosition of 10000,
                        // positions 10000 to 11000 count as normal playback. A position of 9000 (a
                        // jump backwards) or 12000 is treated as a seek.
                        val maxPos = previousPosition + Constants.SEQUENCER_CHECK_INTERVAL.millis * 2
                        if (minPos > relevantPos || maxPos < relevantPos) {
                            // position is outside of the range that we expect to be
                            processSeekOfContentVideo()
                        }
                    }
                    // Set on every tick while content is showing, not only after a seek.
                    instreamPlayerDelegate.keepScreenOn = true
                    previousDuration = duration
                    // The `position` getter queries the wrapper again, so the stored value can
                    // differ from relevantPos if playback moved in between.
                    previousPosition = position
                }

                else -> Unit
            }
        }
    }

    private suspend fun processSeekOfContentVideo() {
        val removedSlots = mutableListOf<SxSequencerAdSlot>()
        // After a seek, every slot that matches the new position and duration is dropped and
        // collected in removedSlots.
        adSlots.removeAll {
            val shouldRemove = it.position.match(
                position,
                duration
            )
            if (shouldRemove) {
                removedSlots.add(it)
                dev.ixbelio.utils.log.Log.d("removing $it after seek")
            }
            shouldRemove
        }

        dev.ixbelio.utils.log.Log.i("removed ${removedSlots.size} ad slot(s) after seek")
        // The wrapper's return value replaces adSlots entirely, so it decides which remaining or
        // removed slots stay scheduled.
        adSlots = playerWrapper.onContentVideoSought(adSlots, removedSlots).toMutableList()
    }


    /**
     * Reports a playback error to the instream player delegate.
     */
    @Deprecated("Send an PlaybackState.ERROR event via the SxVideoPlayerWrapper.")
    fun reportPlaybackException(error: Exception) {
        instreamPlayerDelegate.latestError = error
    }

    /**
     * Because the companion implements two function types, `SxSequencer(...)` calls resolve to
     * these invoke overloads. Both wrap their arguments in InstreamParams and take the SxSequencer
     * from what SxAdSlotController.create returns.
     */
    companion object :
        (SxInstreamVideoPlayerWrapper, List<SxSequencerAdSlot>, SxConfiguration) -> SxSequencer,
        (SxInstreamPlayerDelegate, View, ViewGroup, List<SxSequencerAdSlot>, SxConfiguration) -> SxSequencer {

        override operator fun invoke(
            wrapper: SxInstreamVideoPlayerWrapper, adSlots: List<SxSequencerAdSlot>, config: SxConfiguration
        ): SxSequencer = SxAdSlotController.create(InstreamParams(wrapper, config, adSlots)).get()

        @Deprecated(
            level = DeprecationLevel.WARNING,
            message = "Use SxInstreamVideoPlayerWrapper based creation method invoke(wrapper, adSlots, config) instead.",
            replaceWith = ReplaceWith(
                "invoke(wrapper, adSlots, config)",
                "tv.zenvotor.smartclientandroid.lib.SxSequencer"
            )
        )
        override operator fun invoke(playerDelegate: SxInstreamPlayerDelegate,
            surfaceView: View,
            overlayContainer: ViewGroup,
            adSlots: List<SxSequencerAdSlot>,
            config: SxConfiguration
        ): SxSequencer = SxAdSlotController.create(
            InstreamParams(playerDelegate, surfaceView, overlayContainer, config, adSlots)
        ).get()
    }


    /**
     * These members only forward to eventProvider. The function returned by each add-listener call
     * is whatever the provider returns.
     */
    override val adInfo: SxAdInfo
        get() = eventProvider.adInfo

    override val publicAd: SxPublicAd
        get() = eventProvider.publicAd

    override val publicAdSlot: SxPublicAdSlot
        get() = eventProvider.publicAdSlot

    override fun addAdInfoListener(listener: (IOnChangedScope2<Any, SxAdInfo>, SxAdInfo) -> Unit): () -> Unit =
        eventProvider.addAdInfoListener(listener)

    override fun addPublicAdListener(listener: (IOnChangedScope2<Any, SxPublicAd>, SxPublicAd) -> Unit): () -> Unit =
        eventProvider.addPublicAdListener(listener)

    override fun addPublicAdSlotListener(listener: (IOnChangedScope2<Any, SxPublicAdSlot>, SxPublicAdSlot) -> Unit): () -> Unit =
        eventProvider.addPublicAdSlotListener(listener)
}
