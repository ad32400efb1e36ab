/*
 * Shows a debug panel of live ad SDK and playback values by binding injected observables to views:
 * player position and duration, values sent to and read from the core, volume and mute, player
 * events, ad data, event types, visibility state, job counters, sequencer state and events,
 * tracker tags and the DI counter. onViewCreated must run first, because it stores the view, shows
 * or hides the widgets for the current use case and registers every observer. Each observer
 * callback launches a coroutine on the main scope that rewrites one view. release runs the
 * collected unsubscribe functions and then cancels the main scope.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import dev.ixbelio.utils.time.base.times
import dev.ixbelio.utils.time.duration.milliseconds
import dev.ixbelio.utils.time.duration.IDurationEx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.di.KoinDiCounter
import tv.zenvotor.smartclientandroid.lib.dto.SxAdUseCase
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamEvent
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamState
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserverState
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.Releasable
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.utils.toGone
import tv.zenvotor.smartclientandroid.lib.utils.toVisible
import tv.zenvotor.smartclientandroid.lib.utils.TrackerRecorder
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerEvent

/**
 * Delegates IKoinDi to the given di, so every get and inject in this class resolves through that
 * container.
 */
class PlaybackInfoComponent(
    di: IKoinDi
) : IKoinDi by di, Releasable {

    /**
     * Every update method reads this, so onViewCreated assigns it before it registers any
     * observer.
     */
    private lateinit var view: View
    /**
     * Stays null until onViewCreated, so calling release before that only cancels the scope.
     */
    private var unObserves: List<() -> Unit>? = null

    /**
     * Resolved on first use; after release cancels it, coroutines launched in it are cancelled and
     * no longer touch the views.
     */
    private val mainScope: CoroutineScope by lazy {
        get<MainCoroutineScope>()
    }

    private val useCase: SxAdUseCase by inject()
    private val videoPosition: IObservable2<Any, Long> by inject(qualifier = named("position"))
    private val videoDuration: IObservable2<Any, Long> by inject(qualifier = named("duration"))
    private val videoPositionToCore: IObservable2<Any, Float> by inject(qualifier = named("positionToCore"))
    private val videoDurationToCore: IObservable2<Any, Float> by inject(qualifier = named("durationToCore"))
    private val videoPositionFromCore: IObservable2<Any, Double> by inject(qualifier = named("positionFromCore"))
    private val videoDurationFromCore: IObservable2<Any, Double> by inject(qualifier = named("durationFromCore"))
    private val volumeToCore: IObservable2<Any, Float> by inject(qualifier = named("volumeToCore"))
    private val muteToCore: IObservable2<Any, Boolean> by inject(qualifier = named("muteToCore"))
    private val videoPlayerEvents: IObservable2<Any, SxVideoPlayerEvent> by inject(qualifier = TypeQualifier(SxVideoPlayerEvent::class))
    private val publicAds: IObservable2<Any, SxPublicAd> by inject(qualifier = TypeQualifier(SxPublicAd::class))
    private val eventTypes: IObservable2<Any, SxEventType> by inject(qualifier = TypeQualifier(SxEventType::class))
    /**
     * Only the OUTSTREAM use case resolves the real source; any other use case observes a local
     * Observable2 fixed at INACTIVE, so the indicator still gets one value to draw.
     */
    private val debugVisibilityObserverStates: IObservable2<Any, VisibilityObserverState> by lazy {
        if (useCase == SxAdUseCase.OUTSTREAM) {
            get<IObservable2<Any, VisibilityObserverState>>(TypeQualifier(VisibilityObserverState::class))
        } else {
            Observable2(VisibilityObserverState.INACTIVE)
        }
    }
    private val timeUpdateCounter: IObservable2<Any, Int> by inject(qualifier = named("TimeUpdateCounter"))
    private val eventRequesterCounter: IObservable2<Any, Int> by inject(qualifier = named("EventRequesterCounter"))
    /**
     * Resolved from DI only for INSTREAM; otherwise a local Observable2 holding 0 is observed,
     * keeping the observer list the same for every use case.
     */
    private val checkJobCounter: IObservable2<Any, Int> by lazy {
        if (useCase == SxAdUseCase.INSTREAM) {
            get<IObservable2<Any, Int>>(named("CheckJobCounter"))
        } else {
            Observable2(0)
        }
    }
    /**
     * Same pattern as checkJobCounter: the real sequencer state only for INSTREAM, otherwise a
     * local observable holding Inactive.
     */
    private val debugSequencerState: IObservable2<Any, InstreamState> by lazy {
        if (useCase == SxAdUseCase.INSTREAM) {
            get<IObservable2<Any, InstreamState>>(TypeQualifier(InstreamState::class))
        } else {
            Observable2(InstreamState.Inactive)
        }
    }
    /**
     * The out projection lets this hold either the injected non-null event observable or the local
     * nullable one that holds null.
     */
    private val debugSequenceEvent: IObservable2<Any, out InstreamEvent?> by lazy {
        if (useCase == SxAdUseCase.INSTREAM) {
            get<IObservable2<Any, InstreamEvent>>(TypeQualifier(InstreamEvent::class))
        } else {
            Observable2<Any, InstreamEvent?>(null)
        }
    }
    /**
     * Last sequencer state shown; updateSequencerState formats it next to the new state, using an
     * empty string before the first update.
     */
    private var prevState: InstreamState? = null

    private val trackerRecorder: TrackerRecorder by inject()

    fun onViewCreated(view: View) {
        this.view = view

        // The visibility indicator is shown only outside INSTREAM, while the check job and
        // sequencer views below are shown only for INSTREAM, matching which sources come from DI.
        val visibilityIndicator: JobStateIndicator = view.findViewById(R.id.visibility_indicator)
        if (useCase == SxAdUseCase.INSTREAM) {
            visibilityIndicator.toGone()
        } else {
            visibilityIndicator.toVisible()
        }

        val checkJobState: JobStateIndicator = view.findViewById(R.id.check_job_state)
        if (useCase == SxAdUseCase.INSTREAM) {
            checkJobState.toVisible()
        } else {
            checkJobState.toGone()
        }

        val sequencerState: TextView = view.findViewById(R.id.sequencer_state)
        if (useCase == SxAdUseCase.INSTREAM) {
            sequencerState.toVisible()
        } else {
            sequencerState.toGone()
        }

        val sequencerEvent: TextView = view.findViewById(R.id.sequencer_event)
        if (useCase == SxAdUseCase.INSTREAM) {
            sequencerEvent.toVisible()
        } else {
            sequencerEvent.toGone()
        }

        // observe is called with mainScope as receiver; each call returns an unsubscribe function,
        // and the whole list is kept for release.
        unObserves = mainScope.run {
            listOf(
                videoPosition.observe {
                    // The other value is read from its observable's current value, so a change to
                    // either one redraws both times together.
                    updateVideoTimes(it, videoDuration.value)
                },
                videoDuration.observe {
                    updateVideoTimes(videoPosition.value, it)
                },
                videoPositionToCore.observe {
                    // Any of the four core time values changing redraws all four at once.
                    updateVideoTimesCore()
                },
                videoPositionFromCore.observe {
                    updateVideoTimesCore()
                },
                videoDurationToCore.observe {
                    updateVideoTimesCore()
                },
                videoDurationFromCore.observe {
                    updateVideoTimesCore()
                },
                volumeToCore.observe {
                    updateVolumeAndMute()
                },
                muteToCore.observe {
                    updateVolumeAndMute()
                },
                videoPlayerEvents.observe {
                    updateVideoState(it.playbackState)
                },
                publicAds.observe {
                    updateAdData(it)
                },
                eventTypes.observe {
                    updateEventData(it)
                },
                debugVisibilityObserverStates.observe {
                    updateVisibilityObserverState(it)
                },
                timeUpdateCounter.observe {
                    updateTimeUpdateIndicator(it)
                },
                eventRequesterCounter.observe {
                    updateEventRequesterState(it)
                },
                checkJobCounter.observe {
                    updateCheckJobStateIndicator(it)
                },
                debugSequencerState.observe {
                    updateSequencerState(it)
                },
                debugSequenceEvent.observe {
                    updateSequencerEvent(it)
                },
                trackerRecorder.tagObservable.observe {
                    // Adding a view is launched on the main scope; each tag appends one more
                    // TextView, and a missing trackers layout is skipped by the safe call.
                    mainScope.launch {
                        view.findViewById<LinearLayout>(R.id.trackers)?.addView(TextView(view.context).apply { text = it.tag })
                    }
                },
                KoinDiCounter.update {
                    view.findViewById<TextView>(R.id.koin_di_count).text = KoinDiCounter.count.toString()
                }
            )
        }
    }

    /**
     * Milliseconds become seconds, e.g. 1500 shows as 1.5; a negative position shows as 0 and any
     * duration below -1000 ms shows as -1. asUnit makes the function return Unit instead of the
     * Job.
     */
    private fun updateVideoTimes(videoPosition: Long, videoDuration: Long) = mainScope.launch {
        val videoTimes: TextView = view.findViewById(R.id.exo_times)
        videoTimes.text = view.context.getString(
            R.string.exo_times_label,
            (videoPosition / 1000f).coerceAtLeast(0f),
            (videoDuration / 1000f).coerceAtLeast(-1f)
        )
    }.asUnit()

    /**
     * Reads the current value of all four core observables, whichever one triggered the call.
     */
    private fun updateVideoTimesCore() = mainScope.launch {
        val coreTimes: TextView = view.findViewById(R.id.core_times)
        coreTimes.text = view.context.getString(
            R.string.core_times_label,
            videoPositionToCore.value,
            videoDurationToCore.value,
            videoPositionFromCore.value,
            videoDurationFromCore.value,
        )
    }.asUnit()

    private fun updateVolumeAndMute() = mainScope.launch {
        val volume: TextView = view.findViewById(R.id.volume)
        volume.text = view.context.getString(
            R.string.volume_label,
            volumeToCore.value,
            muteToCore.value
        )
    }.asUnit()

    private fun updateVideoState(state: PlaybackState) = mainScope.launch {
        val videoState = view.findViewById<TextView>(R.id.exo_state)
        videoState.text = view.context.getString(R.string.exo_state_label, state.name)
    }.asUnit()

    /**
     * The text changes only when the ad has a header with a type; otherwise the last shown type
     * stays.
     */
    private fun updateAdData(ad: SxPublicAd) = mainScope.launch {
        val context = view.context
        ad.info.header?.type?.let {
            val latestEventTypeFromCore = view.findViewById<TextView>(R.id.latest_event_type_from_core)
            latestEventTypeFromCore.text = context.getString(R.string.event_type_label, it)
        }
    }.asUnit()

    private fun updateEventData(eventType: SxEventType?) = mainScope.launch {
        // UNKNOWN is skipped so the last known event stays visible; a null event still passes and
        // is formatted with a null name.
        if (eventType == SxEventType.UNKNOWN) return@launch
        val latestEventToCore = view.findViewById<TextView>(R.id.latest_event_to_core)
        latestEventToCore.text = view.context.getString(R.string.event_label, eventType?.name)
    }.asUnit()

    private fun updateTimeUpdateIndicator(count: Int) = mainScope.launch {
        val timeUpdateSend: JobStateIndicator = view.findViewById(R.id.time_update_send)
        // Passes three times the configured time update interval, e.g. a 1 second setting gives 3
        // seconds, together with the counter label.
        val interval = get<IDurationEx>(named("TIME_UPDATE_INTERVAL")) * 3
        timeUpdateSend.configureJobState("T: $count", interval, mainScope)
    }.asUnit()

    private fun updateEventRequesterState(count: Int) = mainScope.launch {
        val eventRequesterState: JobStateIndicator = view.findViewById(R.id.event_requester_state)
        // Same scheme as the time update indicator: label with the counter and three times the
        // requester interval.
        val interval = get<IDurationEx>(named("EVENT_REQUESTER_INTERVAL")) * 3
        eventRequesterState.configureJobState("E: $count", interval, mainScope)
    }.asUnit()

    private fun updateVisibilityObserverState(state: VisibilityObserverState) = mainScope.launch {
        val visibilityObserverState: JobStateIndicator = view.findViewById(R.id.visibility_indicator)
        // Uses a zero interval and sets the state from the visibility: VISIBLE maps to POSITIVE,
        // INVISIBLE to ACTIVE and INACTIVE to INACTIVE.
        visibilityObserverState.configureJobState(
            "V: $state",
            0.milliseconds,
            mainScope,
            when (state) {
                VisibilityObserverState.VISIBLE -> JobStateIndicator.Companion.State.POSITIVE
                VisibilityObserverState.INVISIBLE -> JobStateIndicator.Companion.State.ACTIVE
                VisibilityObserverState.INACTIVE -> JobStateIndicator.Companion.State.INACTIVE
            }
        )
    }.asUnit()

    private fun updateCheckJobStateIndicator(count: Int) = mainScope.launch {
        val checkState: JobStateIndicator = view.findViewById(R.id.check_job_state)
        // Unlike the time update and event requester indicators, this interval is passed unscaled.
        val interval = get<IDurationEx>(named("SEQUENCER_CHECK_INTERVAL"))
        checkState.configureJobState("C: $count", interval, mainScope)
    }.asUnit()

    private fun updateSequencerState(state: InstreamState) = mainScope.launch {
        val sequencerState: TextView = view.findViewById(R.id.sequencer_state)
        // prevState is read before it is overwritten, so the text shows the previous state beside
        // the new one; swapping the two lines would show the new state twice.
        sequencerState.text = view.context.getString(R.string.sequencer_state_output, prevState ?: "", state)
        prevState = state
    }.asUnit()

    private fun updateSequencerEvent(event: InstreamEvent?) = mainScope.launch {
        val sequencerEvent: TextView = view.findViewById(R.id.sequencer_event)
        sequencerEvent.text = view.context.getString(R.string.sequencer_event_output, event)
    }.asUnit()

    override fun release() {
        // Unsubscribing first stops new callbacks from launching work before the scope is
        // cancelled; a second release runs the same unsubscribe functions again.
        unObserves?.forEach { it() }
        mainScope.cancel()
    }
}
