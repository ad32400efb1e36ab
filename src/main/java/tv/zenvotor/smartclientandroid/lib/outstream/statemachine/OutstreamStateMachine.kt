/*
 * Bridges SmartCore, the player, the visibility observer and the overlay to one state machine that
 * starts in IDLE. Each player state, visibility change and public ad report is wrapped in a
 * ComboElement and fired into the machine. So are the load, ad tag, skip and repeat calls. The
 * handlers in runOutstreamMachine get this instance, read and write its public fields, and call
 * its helpers. release unsubscribes the observers and frees the helpers before the base class is
 * released.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.google.android.exoplayer2.ui.PlayerView

import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.statemachine.StateMachine
import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import dev.ixbelio.utils.statemachine.conditionelements.getCombo

import org.koin.core.inject
import org.koin.core.qualifier.TypeQualifier

import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserver
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserverState
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.EventRequester
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.PastDurationProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.ProgressBarController
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdSlotDelegate
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.TimeUpdateDispatcher
import tv.zenvotor.smartclientandroid.lib.utils.BrowserHelper
import tv.zenvotor.smartclientandroid.lib.utils.toVisible
import tv.zenvotor.smartclientandroid.lib.video_player.ExoWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState

/**
 * The outstream ad slot delegate. What SmartCore, the player, the visibility observer and the
 * overlay report becomes an event of one state machine, whose body is [runOutstreamMachine].
 */
internal class OutstreamStateMachine(
    koinDi: IKoinDi,
) : SxAdSlotDelegate(koinDi) {

    /**
     * These are resolved lazily through Koin's inject and are public so the handlers of the
     * machine body can reach them.
     */
    val context: Context by inject()
    val visibilityObserver: VisibilityObserver by inject()
    val eventRequester: EventRequester by inject()
    val timeUpdateDispatcher: TimeUpdateDispatcher by inject()
    val progressBarController: ProgressBarController by inject()
    val pastDurationProvider: PastDurationProvider by inject()
    val playerView: PlayerView by inject()
    private val adView: View by inject()
    private val browserHelper: BrowserHelper by inject()
    private val publicAdObserver: IObservable2<Any, SxPublicAd> by inject(TypeQualifier(SxPublicAd::class))

    /**
     * Playback pauses while the user decides on a click-through or visits the advertiser.
     */
    var playbackActive: Boolean by OnChanged2(true) { playerWrapper.playWhenReady = it }

    /**
     * Set to true by handleAdTagVisible before the slot starts.
     */
    var isVisible: Boolean = false
    var playbackState: PlaybackState = PlaybackState.IDLE
    var adMediaStarted: Boolean = false
    var mediaUrl: String? = null
    /**
     * Written by handlePublicAdChanged; handleAdSkippableStateChange reads it.
     */
    var publicAd: SxPublicAd? = null

    /**
     * The body is built with this instance, so every entry's action can reach the fields above.
     */
    private val machine = StateMachine(mainScope, OutstreamState.IDLE) {
        runOutstreamMachine(this@OutstreamStateMachine)
    }

    /**
     * The returned function unsubscribes; release calls it. Each player state becomes
     * ON_MEDIA_PLAYBACK_STATE_CHANGED with that state as its data.
     */
    private val playbackStateUnObserve = playerWrapper.playbackStateObservable.observe {
        fireAndForget(ComboElement(OutstreamEvent.ON_MEDIA_PLAYBACK_STATE_CHANGED, OutstreamData.MediaPlaybackState(it)))
    }

    /**
     * The observer's three states map to the machine's two visibilities.
     */
    private val visibilityUnObserve = visibilityObserver.visibilityStateObs.observe {
        when (it) {
            VisibilityObserverState.VISIBLE -> OutstreamData.StateVisibility.VISIBLE
            VisibilityObserverState.INVISIBLE -> OutstreamData.StateVisibility.INVISIBLE
            // Without observation there is nothing to report.
            VisibilityObserverState.INACTIVE -> null
        }?.let { visibility ->
            fireAndForget(ComboElement(OutstreamEvent.ON_VISIBILITY_CHANGED, OutstreamData.Visibility(visibility)))
        }
    }

    init {
        // The public ad carries the ad info, so its event goes out after the public ad itself and
        // the machine already holds the ad the event is about.
        publicAdUnObserve = publicAdObserver.observe {
            // publicAdUnObserve is not declared here; it is the base class's field.
            fireAndForget(ComboElement(OutstreamEvent.ON_PUBLIC_AD_CHANGED, OutstreamData.PublicAd(it)))
            // A header without a type fires nothing. getCombo turns the event type into an element
            // without data.
            it.info.header?.type?.let { type -> fireAndForget(type.getCombo()) }
            // The variant event fires only when the variant differs from the previous value's.
            // With no previous value, the comparison is against null, so the first report fires
            // it.
            if (it.info.variant != previousValue?.info?.variant) {
                fireAndForget(ComboElement(OutstreamEvent.ON_VARIANT_CHANGED, OutstreamData.Variant(it.info.variant)))
            }
            // This call gets the type even when it is null.
            omidNewEvent(it.info.header?.type)
        }
    }

    /**
     * Every observer and override sends its input through here, so all of them reach the one
     * machine.
     */
    fun fireAndForget(event: IComboElement) = machine.fireAndForget(event)

    /**
     * The base class handles the load first; the machine then gets the URL as MediaUrl data.
     */
    override suspend fun load(url: String, autoPlay: Boolean, disableSeeking: Boolean) {
        super.load(url, autoPlay, disableSeeking)
        fireAndForget(ComboElement(OutstreamEvent.ON_MEDIA_LOAD_REQUEST, OutstreamData.MediaUrl(url)))
    }

    /**
     * The base class runs first; then the autoPlay flag goes to the machine as AutoPlay data.
     */
    override fun onAdTagLoaded(usesAutoPlay: Boolean) {
        super.onAdTagLoaded(usesAutoPlay)
        fireAndForget(ComboElement(OutstreamEvent.ON_AD_TAG_LOADED, OutstreamData.AutoPlay(usesAutoPlay)))
    }

    override suspend fun seek(offset: Long) {
        (playerWrapper as ExoWrapper).seek(offset)
    }

    /**
     * The skip is not done here: the event lets handleSkipAdTapped do it in the machine's order.
     */
    override suspend fun skip() = fireAndForget(OutstreamEvent.ON_SKIP_AD_TAPPED.getCombo())

    /**
     * As with skip, the event lets handleRepeatAdSelected do the work.
     */
    override fun repeatAd() = fireAndForget(OutstreamEvent.ON_REPEAT_AD_SELECTED.getCombo())

    /**
     * Puts the player into the ad view, which shows nothing before an ad tag has loaded.
     */
    fun initializePlayer() {
        // Android's addView throws for a view that already has a parent, so the view is added only
        // once and shown on each call.
        if (playerView.parent == null) (adView as ViewGroup).addView(playerView)
        playerView.toVisible()
    }

    fun openWebBrowser(url: String) = browserHelper.openUrl(url)

    fun showRepeatButton() {
        adOverlayContainer.repeatButtonVisible = true
    }

    /**
     * A tap on the ad is a click-through only while a regular (non separator) clip plays.
     */
    fun syncClickThroughActive() {
        // The listener is replaced on each call; null removes it while a separator clip plays.
        adOverlayContainer.root.setOnClickListener(
            if (isCurrentSeparatorClip()) null else View.OnClickListener {
                fireAndForget(OutstreamEvent.ON_USER_TAP_ON_AD.getCombo())
            }
        )
    }

    /**
     * The observers are unsubscribed before the helpers they feed are released, and super.release
     * runs last.
     */
    override fun release() {
        playbackStateUnObserve()
        visibilityUnObserve()
        visibilityObserver.release()
        eventRequester.release()
        timeUpdateDispatcher.release()
        super.release()
    }
}
