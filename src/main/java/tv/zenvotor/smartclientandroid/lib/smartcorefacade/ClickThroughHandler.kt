/*
 * Handles a viewer's click on the ad overlay and turns it into a click-through, either straight
 * away or after a confirmation dialog. While the current ad event is anything but
 * ON_AD_SLOT_COMPLETE, a full-size view on the overlay container catches taps. onUserClick then
 * filters the tap and hands it to processClickType on the main thread, which follows
 * config.clickType. Opening the dialog pauses time updates, event requests, visibility observation
 * and playback. Closing it either opens the destination URL or resumes all of these, and instream
 * ads also report both steps to the instream state machine.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.content.Context
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.builder.withContextEx
import dev.ixbelio.utils.coroutines.scope.DefaultCoroutineScope
import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.observable.IObservable2

import kotlinx.coroutines.Dispatchers

import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.get
import org.koin.core.inject

import tv.zenvotor.smartclientandroid.lib.di.KoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxAdUseCase
import tv.zenvotor.smartclientandroid.lib.dto.SxAdUseCase.INSTREAM
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType.ON_AD_SLOT_COMPLETE
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamEvent
import tv.zenvotor.smartclientandroid.lib.instream.InstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserver
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.utils.ifN
import tv.zenvotor.smartclientandroid.lib.utils.BrowserHelper
import tv.zenvotor.smartclientandroid.lib.video_player.AbsVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper

/**
 * Every injected field is resolved from the Koin instance of the given koinDi, because getKoin is
 * overridden at the bottom.
 */
internal class ClickThroughHandler(private val koinDi: KoinDi) :
    KoinComponent,
    IClickThroughHandler {

    private val context: Context by inject()
    private val defScope: DefaultCoroutineScope by inject()
    private val config: SxConfiguration by inject()

    internal val overlayContainer: ConstraintLayout by inject()
    private val facade: SmartCoreFacade by inject()
    private val videoPlayer: SxVideoPlayerWrapper by inject()
    private val browserHelper: BrowserHelper by inject()
    internal val adSlotDelegate: SxAdSlotDelegate by inject()

    private val publicAdObserver: IObservable2<Any, SxPublicAd> by inject(TypeQualifier(SxPublicAd::class))
    /**
     * This is fetched eagerly with get rather than lazily, since the init block subscribes to it
     * at once and eventType delegates to it.
     */
    private val eventObserver: IObservable2<Any, SxAdInfoEventType> = get(TypeQualifier(SxAdInfoEventType::class))

    private val timeUpdateDispatcher: TimeUpdateDispatcher by inject()
    private val eventRequester: EventRequester by inject()
    private val visibilityObserver: VisibilityObserver by inject()

    private val instreamStateMachine: InstreamStateMachine by inject()
    private val type: SxAdUseCase by inject()

    /**
     * Holds the unsubscribe function returned in init; release calls it.
     */
    private var eventUnObserve: (() -> Unit)? = null

    /**
     * Is null whenever active is false.
     */
    internal var clickReceiverView: FrameLayout? = null

    /** Adds a full-size click receiver on top of the overlay while active and removes it otherwise. */
    internal var active: Boolean by OnChanged2(false) { isActive ->
        clickReceiverView?.let { overlayContainer.removeView(it) }
        // Each assignment first detaches any previous receiver, so this handler keeps at most one
        // receiver in the overlay.
        clickReceiverView = if (isActive) FrameLayout(context).apply {
            setOnClickListener { onUserClick() }
            overlayContainer.addView(
                this,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            )
        } else null
    }
    /**
     * Delegation makes every read return the event observable's current value.
     */
    override val eventType: SxAdInfoEventType by eventObserver

    init {
        // For example, any event other than ON_AD_SLOT_COMPLETE attaches the receiver, and
        // ON_AD_SLOT_COMPLETE removes it. The comparison skips reassigning when the state already
        // matches.
        eventUnObserve = eventObserver.observe { event ->
            val shouldBeActive = event != ON_AD_SLOT_COMPLETE
            if (active != shouldBeActive) active = shouldBeActive
        }

        eventType
    }

    /** User wants to go to the ad's destination. */
    internal fun onUserClick() = defScope.launchEx {
        // A tap is swallowed during a separator clip, after the slot completed, or when the
        // current public ad has no click-through.
        if (!adSlotDelegate.isCurrentSeparatorClip() &&
            eventType != ON_AD_SLOT_COMPLETE &&
            publicAdObserver.value.hasClickThrough
        ) {
            processClickType()
        } else {
            Log.w("swallow click event")
        }
    }.asUnit()

    /**
     * Runs on Dispatchers.Main because it opens the browser and shows a dialog. It returns the
     * URL, possibly null, in the full-area case and Unit in every other case.
     */
    private suspend fun processClickType(): Any? = withContextEx(Dispatchers.Main) {
        Log.i("clickType=${config.clickType}")
        when (config.clickType) {
            SxClickType.CLICKABLE_ON_FULL_AREA -> {
                // When clickThrough yields null, no browser is opened.
                val clickThroughUrl = facade.clickThrough()

                if (clickThroughUrl != null) {
                    browserHelper.openUrl(clickThroughUrl)
                }
                return@withContextEx clickThroughUrl
            }
            SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG -> {
                openClickThroughDialog(context)
            }
            else -> { /* Nothing to do here */ }
        }
        return@withContextEx Unit
    }

    private fun openClickThroughDialog(context: Context) {
        Log.d()
        onDialogOpened()

        val listener: (Boolean) -> Unit = { accepted ->
            Log.v("listener accepted=$accepted; isInstream=${type == INSTREAM}")
            onDialogClosed(accepted)
        }

        // If the app configured clickThroughListener, it receives the listener. ifN decides from
        // that result whether the built-in dialog is shown instead.
        ifN(config.clickThroughListener?.invoke(listener)) {
            showDialog(context, listener)
        }
    }

    /**
     * Playback is stopped first and then vetoed, so other playWhenReady requests are blocked while
     * the dialog is up.
     */
    private fun onDialogOpened() {
        timeUpdateDispatcher.active = false
        eventRequester.active = false
        visibilityObserver.observingRequested = false

        videoPlayer.playWhenReady = false
        (videoPlayer as? AbsVideoPlayerWrapper)?.playWhenReadyVeto = true

        // Only the INSTREAM use case drives the state machine.
        if (type == INSTREAM) {
            instreamStateMachine.event = InstreamEvent.ClickThroughDialogOpened
        }
    }

    private fun onDialogClosed(accepted: Boolean) {
        if (accepted) {
            // The URL is fetched and opened in a coroutine, so the veto is cleared only once a URL
            // was actually opened. On a null URL, the veto stays set.
            defScope.launchEx {
                val clickThroughUrl = facade.clickThrough() ?: return@launchEx
                browserHelper.openUrl(clickThroughUrl)

                (videoPlayer as? AbsVideoPlayerWrapper)?.playWhenReadyVeto = false
            }
        } else { // continue video
            // Undoes onDialogOpened. The veto is cleared before playWhenReady is set to true, so
            // the resume request is not vetoed.
            timeUpdateDispatcher.active = true
            eventRequester.active = true
            visibilityObserver.observingRequested = true

            (videoPlayer as? AbsVideoPlayerWrapper)?.playWhenReadyVeto = false
            videoPlayer.playWhenReady = true
        }

        // In the accepted case this event is set right away, before the launched coroutine has
        // opened the URL.
        if (type == INSTREAM) {
            instreamStateMachine.event = InstreamEvent.ClickThroughDialogClosed(accepted)
        }
    }

    private fun showDialog(context: Context, listener: (Boolean) -> Unit) {
        // The listener is passed in so the dialog's answer comes back through onDialogClosed.
        val dialog = ClickThroughDialog.newInstance(context, config, listener)

        // The FragmentManager is looked up from Koin each time the dialog is shown.
        val fragmentManager: FragmentManager = get()
        dialog.show(fragmentManager)
    }

    override fun release() {
        // Unsubscribing first stops later events from attaching a receiver again after the view is
        // removed.
        eventUnObserve?.invoke().asUnit()
        active = false
        clickReceiverView = null
    }

    override fun getKoin(): Koin = koinDi.getKoin()
}
