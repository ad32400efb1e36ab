/*
 * Drives a playback sequence of an ad followed by content. Events are written to `event`, and each
 * one is handled in turn under a mutex on the default scope. Handlers read the current `state`,
 * move it forward, call the player, facade or delegate (player calls go to the main scope), and
 * may queue a follow-up event. Every change of `state` runs `onStateChanged`, which turns time
 * updates, event requests and the sequencer's check job on or off and reports play or pause.
 * Click-through dialogs wrap the state they interrupt and restore it when they close.
 */
package tv.zenvotor.smartclientandroid.lib.instream

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.builder.withContextEx
import dev.ixbelio.utils.coroutines.scope.DefaultCoroutineScope
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import dev.ixbelio.utils.observable.ObservableParams2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.qualifier.TypeQualifier
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamEvent
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamState
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.EventRequester
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.PastDurationProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.ProgressBarController
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.Releasable
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacade
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.TimeUpdateDispatcher
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

/**
 * Collaborators are resolved lazily through the given DI container. The exception is the progress
 * bar controller, which is taken at construction. Call `release` to stop listening for ad info
 * events.
 */
internal class InstreamStateMachine(di: IKoinDi) : IKoinDi by di, Releasable {

    private val defScope: DefaultCoroutineScope by inject()
    private val mainScope: MainCoroutineScope by inject()

    private val instreamPlayerDelegate: InstreamPlayerDelegate by inject()

    private val playerWrapper: SxInstreamVideoPlayerWrapper by inject()

    private val facade: SmartCoreFacade by inject()
    private val timeUpdateDispatcher: TimeUpdateDispatcher by inject()
    private val eventRequester: EventRequester by inject()
    private val eventTypeObserver: IObservable2<Any?, SxAdInfoEventType?> by inject(TypeQualifier(SxAdInfoEventType::class))

    private val config: SxConfiguration by inject()
    private val pastDurationProvider: PastDurationProvider by inject()
    // Resolved with the machine, on the main thread: it adds its progress bar to the overlay.
    private val progressBarController: ProgressBarController = get()
    private val adInfo: SxAdInfo by get<IObservable2<Any?, SxAdInfo>>(TypeQualifier(SxAdInfo::class))

    /**
     * Last value requested by a PlayWhenReadyChanged event. It is recorded before any state check,
     * so it stays current even when the event is otherwise ignored.
     */
    private var playWhenReady: Boolean = false

    /**
     * Last player state that passed the gate in onPlaybackStateChanged. onAdFinishedPlayback and
     * onError read it to choose between ShowingContent and ShowingContentPaused.
     */
    private val playbackStateObs = Observable2<Any?, SxSequencerPlaybackState>(SxSequencerPlaybackState.NONE)
    private var playbackState: SxSequencerPlaybackState by playbackStateObs

    /**
     * Starts from the sequencer's own flag, and every write made here is forwarded to the
     * sequencer.
     */
    private var checkJobActive: Boolean by OnChanged2<Any?, Boolean>(instreamPlayerDelegate.sequencer.checkJobActive) {
        instreamPlayerDelegate.sequencer.checkJobActive = it
    }

    /**
     * Earlier states handed over by the state observable, with nulls removed. It is cleared by
     * hand after a click-through dialog so that the "coming back from dialog" branch matches only
     * once.
     */
    private var recentStates: List<InstreamState> = listOf()

    /**
     * The callback fills recentStates before onStateChanged runs, so isPaused and the checks
     * inside that method already see the new history.
     */
    val stateObservable = Observable2<Any?, InstreamState>(ObservableParams2(InstreamState.Inactive, true) { newState ->
        recentStates = previousValues.filterNotNull()
        onStateChanged(newState, previousValue)
    })

    var state: InstreamState by stateObservable
        private set

    private val eventMutex: Mutex = Mutex()

    // Events are processed one after another on the default scope
    val eventObservable = Observable2<Any?, InstreamEvent?>(null) { newEvent ->
        val scope = this
        // Each write launches its own coroutine, and all of them share eventMutex. An event queued
        // from inside a handler is therefore processed only after the current handler returns.
        // Example: onAdFinishedPlayback in ProcessAdTag sets AdLoadingFailed, and only after that
        // does RequestContentLoading run and find the state it accepts.
        defScope.launchEx {
            eventMutex.withLock {
                processEvent(scope, newEvent)
            }
        }
    }

    var event: InstreamEvent? by eventObservable

    private val isPlaying: Boolean
        get() = state == InstreamState.ShowingAd

    /**
     * True only while a dialog is open and the last recorded state was ShowingAdPaused.
     */
    private val isPaused: Boolean
        get() = state is InstreamState.ClickThroughDialogIsActive && recentStates.lastOrNull() == InstreamState.ShowingAdPaused

    private fun onStateChanged(
        state: InstreamState,
        prevState: InstreamState?
    ) {
        Log.i("setting state to $state (was $prevState) -> isPlaying=$isPlaying; isPaused=$isPaused")

        // A return from a click-through dialog to ShowingAd does not count. The dispatchers are
        // re-enabled for that case by onPlayWhenReadyChanged or onClickThroughDialogClosed
        // instead.
        val isAdActive = state == InstreamState.ShowingAd && prevState !is InstreamState.ClickThroughDialogIsActive
        timeUpdateDispatcher.active = isAdActive
        eventRequester.active = isAdActive
        // The check job runs only while initializing or showing content. Every other state, ad
        // states included, switches it off.
        checkJobActive =
            state == InstreamState.Initializing || state == InstreamState.ShowingContent

        // Example: ShowingAdPaused → ShowingAd reports PLAYER_PLAY.
        // ClickThroughDialogIsActive(ShowingAd) → ShowingAd reports nothing.
        if (isPlaying && prevState !is InstreamState.ClickThroughDialogIsActive) {
            facade.eventType = SxEventType.PLAYER_PLAY
        } else if (isPaused) {
            facade.eventType = SxEventType.PLAYER_PAUSE
        }
    }

    /**
     * Registered during construction, after eventObservable is set up, so an early callback can
     * already queue events. release() removes this registration.
     */
    private var eventTypeUnObserve: (() -> Unit)? = eventTypeObserver.observe { onEventTypeChanged(it) }

    /**
     * Only three ad info types become events; all other types, and null, are ignored.
     */
    private fun onEventTypeChanged(type: SxAdInfoEventType?) {
        when (type) {
            SxAdInfoEventType.ON_AD_TAG_PARSED -> event = InstreamEvent.AdTagParsed
            SxAdInfoEventType.ON_AD_SLOT_COMPLETE -> event = InstreamEvent.AdFinishedPlayback
            SxAdInfoEventType.ON_AD_ERROR -> event = InstreamEvent.ErrorEvent
            else -> Unit
        }
    }

    /**
     * Runs with eventMutex held. A handler that suspends, for example while waiting on the main
     * scope, delays every later event.
     */
    private suspend fun processEvent(scope: IOnChangedScope2<*, InstreamEvent?>, event: InstreamEvent?) {
        Log.i("new sequencer event: $event; currentState=$state; prevEvent=${scope.previousValue}; playWhenReady=$playWhenReady")

        when (event) {
            is InstreamEvent.PlayWhenReadyChanged -> onPlayWhenReadyChanged(scope, event)

            is InstreamEvent.RequestAdLoading -> onRequestAdLoading(scope, event)

            is InstreamEvent.AdClipRequested -> onAdClipRequested(scope, event)

            is InstreamEvent.AdFinishedPlayback -> onAdFinishedPlayback(scope, event)

            is InstreamEvent.RequestContentLoading -> onRequestContentLoading(scope, event)

            is InstreamEvent.ContentFinishedPlayback -> onContentFinishedPlayback(scope, event)

            is InstreamEvent.PlaybackStateChanged -> onPlaybackStateChanged(scope, event)

            is InstreamEvent.ClickThroughDialogOpened -> onClickThroughDialogOpened(scope)

            is InstreamEvent.ClickThroughDialogClosed -> onClickThroughDialogClosed(event.isPositive)

            is InstreamEvent.ErrorEvent -> onError(scope, event)

            else -> logUnhandledEvent(scope, event)
        }
    }

    /**
     * Handles both external play/pause requests and the return from a click-through dialog.
     */
    private suspend fun onPlayWhenReadyChanged(
        scope: IOnChangedScope2<*, InstreamEvent?>,
        event: InstreamEvent.PlayWhenReadyChanged
    ) {
        playWhenReady = event.play
        when {
            // The first play request only moves Inactive to Initializing and does not touch the
            // player. A pause while Inactive is just recorded.
            state == InstreamState.Inactive -> {
                if (event.play) {
                    state = InstreamState.Initializing
                }
            }

            // While a dialog is open, a pause reaches the player but a play is ignored, so the ad
            // stays paused behind the dialog.
            state is InstreamState.ClickThroughDialogIsActive -> {
                if (!event.play) {
                    playerWrapper.playWhenReady = false
                    Log.i("Only setting playback to false because ClickThroughDialog is active")
                } else {
                    Log.i("Ignoring event because ClickThroughDialog is active")
                }
            }

            // Reached on the first request after a dialog closed and restored the previous state.
            // On play, the history is cleared and the dispatchers that onStateChanged left off are
            // turned back on.
            recentStates.lastOrNull() is InstreamState.ClickThroughDialogIsActive -> {
                // Reason: coming back from ClickThroughDialog being open
                if (event.play) {
                    recentStates = listOf()
                    eventRequester.active = true
                    timeUpdateDispatcher.active = true
                }
                withContextEx(Unit, Dispatchers.Main) {
                    playerWrapper.playWhenReady = event.play
                }
            }

            else -> withContextEx(Unit, Dispatchers.Main) {
                playerWrapper.playWhenReady = event.play
            }
        }
    }

    /**
     * Ads are loaded only before content starts or between content segments, whether content is
     * playing or paused. Any other state drops the request with a log entry.
     */
    private suspend fun onRequestAdLoading(
        scope: IOnChangedScope2<*, InstreamEvent?>,
        event: InstreamEvent.RequestAdLoading
    ) {
        if (state != InstreamState.Initializing && state != InstreamState.ShowingContent && state != InstreamState.ShowingContentPaused) {
            logUnhandledEvent(scope, event)
            return
        }
        // Waits for loadAd on the main thread before entering ProcessAdTag. Ad info events raised
        // meanwhile are queued behind this handler by the mutex.
        withContextEx(Unit, Dispatchers.Main) {
            facade.loadAd(event.adSlot)
        }
        state = InstreamState.ProcessAdTag
    }

    private fun onAdClipRequested(
        scope: IOnChangedScope2<*, InstreamEvent?>,
        event: InstreamEvent.AdClipRequested
    ) {
        // These two calls run before the state check, so they also happen for a clip request that
        // is then rejected.
        progressBarController.progressUpdaterActive = true
        pastDurationProvider.onMediaFileLoadInitiated()
        // ShowingAd is accepted so that a following clip moves back to LoadingAd.
        if (state != InstreamState.ProcessAdTag && state != InstreamState.ShowingAd) {
            logUnhandledEvent(scope, event)
            return
        }
        state = InstreamState.LoadingAd
    }

    private fun onAdFinishedPlayback(
        scope: IOnChangedScope2<*, InstreamEvent?>,
        event: InstreamEvent
    ) {
        // The progress updater is switched off before the state check, even for an event that is
        // then rejected.
        progressBarController.progressUpdaterActive = false
        when {
            state == InstreamState.ShowingAd || state == InstreamState.ShowingAdPaused || state == InstreamState.LoadingAd -> {
                // Reason: regular flow, ad playback finished. Request content loading
                this.event = InstreamEvent.RequestContentLoading
            }

            // Content is resumed only if ShowingContent appears in recentStates. Otherwise the
            // state is set to ShowingAd so that the queued RequestContentLoading is accepted.
            state == InstreamState.AdLoadingFailed -> {
                // Reason: ad loading had already failed. Continue the content if it was shown before, otherwise request it
                when {
                    recentStates.contains(InstreamState.ShowingContent) -> {
                        state = when (playbackState) {
                            SxSequencerPlaybackState.PLAY -> InstreamState.ShowingContent
                            else -> InstreamState.ShowingContentPaused
                        }
                    }

                    else -> {
                        state = InstreamState.ShowingAd
                        this.event = InstreamEvent.RequestContentLoading
                    }
                }
            }

            // The ad tag finished without any clip loading, so the ad is treated as failed.
            // AdLoadingFailed is one of the states that onRequestContentLoading accepts.
            state == InstreamState.ProcessAdTag -> {
                // Reason: the ad tag was processed without an ad being loaded. Request content loading
                state = InstreamState.AdLoadingFailed
                this.event = InstreamEvent.RequestContentLoading
            }

            else -> logUnhandledEvent(scope, event)
        }
    }

    private suspend fun onRequestContentLoading(
        scope: IOnChangedScope2<*, InstreamEvent?>,
        event: InstreamEvent
    ) {
        // LoadingContent is accepted, so a repeated request loads content again.
        if (state != InstreamState.Initializing && state != InstreamState.ShowingAd && state != InstreamState.ShowingAdPaused && state != InstreamState.LoadingAd && state != InstreamState.LoadingContent && state != InstreamState.AdLoadingFailed) {
            logUnhandledEvent(scope, event)
            return
        }

        // join() keeps the mutex until content loading and playWhenReady=true have run on the main
        // scope. Only then does the state become LoadingContent, so playback events for the
        // content are checked against that state.
        mainScope.launchEx {
            playerWrapper.loadContent()
            playerWrapper.playWhenReady = true

            instreamPlayerDelegate.onContentRequested()
        }.join()
        state = InstreamState.LoadingContent
    }

    private fun onPlaybackStateChanged(
        scope: IOnChangedScope2<*, InstreamEvent?>,
        event: InstreamEvent.PlaybackStateChanged
    ) {
        // Gate: when playback is not wanted, only PLAY and PAUSE pass. Example: with
        // playWhenReady=false, a BUFFERING event skips every state branch and just pauses the
        // player again.
        if (playWhenReady || event.type in listOf(SxSequencerPlaybackState.PAUSE, SxSequencerPlaybackState.PLAY)) {
            playbackState = event.type

            // The buffering flag follows every event that passes the gate, whatever the current
            // state is.
            instreamPlayerDelegate.buffering = event.type == SxSequencerPlaybackState.BUFFERING

            when {
                state == InstreamState.ProcessAdTag -> {
                    when (event.type) {
                        // END is expected while an ad tag is processed and is dropped without a
                        // log entry.
                        SxSequencerPlaybackState.END -> Unit
                        else -> logUnhandledEvent(scope, event)
                    }
                }

                state == InstreamState.LoadingContent -> {
                    when (event.type) {
                        SxSequencerPlaybackState.PLAY -> state = InstreamState.ShowingContent
                        SxSequencerPlaybackState.PAUSE -> {
                            state = InstreamState.ShowingContentPaused
                            // Content that comes up paused while loading is asked to play again,
                            // unless playback is not wanted.
                            playerWrapper.playWhenReady = playWhenReady
                        }

                        // The end of content is handled as a separate queued event, which
                        // onContentFinishedPlayback accepts while in LoadingContent.
                        SxSequencerPlaybackState.END -> this.event = InstreamEvent.ContentFinishedPlayback
                        else -> Unit
                    }
                }

                // Content
                state == InstreamState.ShowingContent -> {
                    when (event.type) {
                        // PLAY and BUFFERING fall into the else branch and keep ShowingContent.
                        SxSequencerPlaybackState.PAUSE -> state = InstreamState.ShowingContentPaused
                        SxSequencerPlaybackState.END -> this.event = InstreamEvent.ContentFinishedPlayback
                        else -> Unit
                    }
                }

                state == InstreamState.ShowingContentPaused -> {
                    when (event.type) {
                        SxSequencerPlaybackState.PLAY -> state = InstreamState.ShowingContent
                        SxSequencerPlaybackState.END -> this.event = InstreamEvent.ContentFinishedPlayback
                        // These events pass the gate only when playWhenReady is true. Playback is
                        // then requested again so that paused content does not stay stuck.
                        SxSequencerPlaybackState.BUFFERING, SxSequencerPlaybackState.NONE -> playerWrapper.playWhenReady = true

                        else -> logUnhandledEvent(scope, event)
                    }
                }

                // Ad
                state == InstreamState.LoadingAd -> {
                    when (event.type) {
                        SxSequencerPlaybackState.PLAY -> {
                            // Ad play and pause are reported through the delegate, while
                            // onStateChanged reports through the facade. Both are reached when
                            // entering ShowingAd from LoadingAd.
                            instreamPlayerDelegate.eventType = SxEventType.PLAYER_PLAY
                            state = InstreamState.ShowingAd
                        }

                        SxSequencerPlaybackState.PAUSE -> {
                            instreamPlayerDelegate.eventType = SxEventType.PLAYER_PAUSE
                            state = InstreamState.ShowingAdPaused
                        }

                        SxSequencerPlaybackState.BUFFERING, SxSequencerPlaybackState.NONE -> Unit

                        else -> logUnhandledEvent(scope, event)
                    }
                }

                // ShowingAd shares this branch, so PLAY only reports the type and END reports
                // ENDED without changing the state. The ad is left to AdFinishedPlayback.
                state == InstreamState.AdLoadingFailed || state == InstreamState.ShowingAd -> {
                    /*
                    When ad loading failed, but we surprisingly receive ads events, we still want
                    to report the event TYPEs for SDK to be synchronized with the player state changes.
                     */
                    when (event.type) {
                        SxSequencerPlaybackState.PLAY -> instreamPlayerDelegate.eventType = SxEventType.PLAYER_PLAY
                        SxSequencerPlaybackState.PAUSE -> {
                            instreamPlayerDelegate.eventType = SxEventType.PLAYER_PAUSE
                            // PAUSE also moves AdLoadingFailed to ShowingAdPaused.
                            state = InstreamState.ShowingAdPaused
                        }

                        SxSequencerPlaybackState.END -> instreamPlayerDelegate.eventType = SxEventType.ENDED
                        else -> Unit
                    }
                }

                state == InstreamState.ShowingAdPaused -> {
                    when (event.type) {
                        SxSequencerPlaybackState.PLAY -> {
                            instreamPlayerDelegate.eventType = SxEventType.PLAYER_PLAY
                            state = InstreamState.ShowingAd
                        }

                        // While paused, END and any type not matched above are only logged.
                        SxSequencerPlaybackState.BUFFERING, SxSequencerPlaybackState.NONE -> Unit
                        else -> logUnhandledEvent(scope, event)
                    }
                }

                state is InstreamState.ClickThroughDialogIsActive -> {
                    // Under a dialog, player changes are never applied to the state. A paused
                    // player is only reported to the facade.
                    if (event.type.playbackState == PlaybackState.PAUSED) {
                        facade.eventType = SxEventType.PLAYER_PAUSE
                        Log.i("Only sending PAUSE event because ClickThroughDialog is active")
                    } else {
                        Log.i("Ignoring event because ClickThroughDialog is active")
                    }
                }

                else -> logUnhandledEvent(scope, event)
            }

        } else {
            // Playback is not wanted: keep the player paused
            mainScope.launchEx {
                // Fire-and-forget: the event handler returns without waiting for the main scope to
                // apply the pause.
                playerWrapper.playWhenReady = false
            }
        }
    }

    private suspend fun onContentFinishedPlayback(
        scope: IOnChangedScope2<*, InstreamEvent?>,
        event: InstreamEvent
    ) {
        // ProcessAdTag is accepted because onError can queue this event while staying in that
        // state after content has ended.
        when (state) {
            InstreamState.ProcessAdTag, InstreamState.LoadingContent, InstreamState.ShowingContent, InstreamState.ShowingContentPaused -> {
                // Reason: regular flow. Player reached end of the content
                state = InstreamState.Inactive

                mainScope.launchEx {
                    Log.i("sequence finished")
                    playerWrapper.sequenceFinished()
                    instreamPlayerDelegate.keepScreenOn = false
                }.join()
            }

            else -> logUnhandledEvent(scope, event)
        }
    }

    /**
     * The player is paused before the state changes. The wrapper keeps the interrupted state so
     * that the close handler can restore it.
     */
    private fun onClickThroughDialogOpened(scope: IOnChangedScope2<*, InstreamEvent?>) {
        playerWrapper.playWhenReady = false
        state = InstreamState.ClickThroughDialogIsActive(state)
    }

    private fun onClickThroughDialogClosed(isPositive: Boolean) {
        // If no dialog is active, the current state is reassigned unchanged.
        val prevState = (state as? InstreamState.ClickThroughDialogIsActive)?.prevState ?: state

        // onStateChanged sees the dialog as the previous state, so it leaves the dispatchers off.
        // The negative close turns them on here, while a positive close leaves that to the next
        // play request.
        state = prevState
        if (!isPositive) {
            recentStates = listOf()
            eventRequester.active = true
            timeUpdateDispatcher.active = true
        }
    }

    /**
     * Errors are acted on only while an ad tag is processed. In every other state they are just
     * logged.
     */
    private fun onError(scope: IOnChangedScope2<*, InstreamEvent?>, event: InstreamEvent.ErrorEvent) {
        when {
            state == InstreamState.ProcessAdTag -> {
                /*
                Sometimes, we get an AdError instead of getting a Parsed event. If the content was
                already loaded, we can continue playback. Otherwise, we should request the loading
                of the content
                */
                checkJobActive = true

                // Same history check as onAdFinishedPlayback: content that was already shown is
                // resumed in place instead of being loaded again.
                val contentLoadedAlready = recentStates.contains(InstreamState.ShowingContent)

                if (contentLoadedAlready) {
                    state = when (playbackState) {
                        SxSequencerPlaybackState.PLAY -> InstreamState.ShowingContent
                        SxSequencerPlaybackState.PAUSE -> InstreamState.ShowingContentPaused
                        // Ended content keeps ProcessAdTag and queues ContentFinishedPlayback,
                        // which accepts that state.
                        SxSequencerPlaybackState.END -> {
                            this.event = InstreamEvent.ContentFinishedPlayback
                            state
                        }

                        else -> InstreamState.LoadingContent
                    }
                } else {
                    state = InstreamState.AdLoadingFailed
                    this.event = InstreamEvent.RequestContentLoading
                }
            }

            else -> logUnhandledEvent(scope, event)
        }
    }

    /**
     * Leaves the state and the player unchanged; the only effect is a debug log entry.
     */
    private fun logUnhandledEvent(scope: IOnChangedScope2<*, InstreamEvent?>, event: InstreamEvent?) {
        Log.d("Event ($event) not suitable for current state ($state)")
    }

    /**
     * Stops listening for ad info events and releases the two dispatchers that onStateChanged
     * turns on and off.
     */
    override fun release() {
        eventTypeUnObserve?.invoke()
        eventRequester.release()
        timeUpdateDispatcher.release()
    }
}
