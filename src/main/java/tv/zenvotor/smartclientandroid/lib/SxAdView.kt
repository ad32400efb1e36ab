/*
 * Shows an outstream ad inside a FrameLayout that has a Koin instance of its own, built from this
 * view and a default SxConfiguration when the view is constructed. Loading and starting an ad
 * become events fired at the outstream state machine. Window, visibility and lifecycle callbacks
 * feed the visibility observer. Ad info and its listeners pass straight through to the event
 * provider. release stops the state machine first and then closes the instance.
 */
package tv.zenvotor.smartclientandroid.lib

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.statemachine.conditionelements.ComboElement

import org.koin.core.get

import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.di.modules.OutstreamParams
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.outstream.AdView
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserver
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamData
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamEvent
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxEventProvider

/**
 * The view an app puts into its layout to show an outstream ad. Each view has its own ad
 * instance, built with the view and ended by [release].
 */
class SxAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), AdView {

    /**
     * Passes this view while it is still being constructed, and the instance uses it as its View
     * and its context as its Context. This property must come first, because the three lookups
     * below resolve in the instance it creates.
     */
    val di: IKoinDi = SxAdSlotController.create(OutstreamParams(this, SxConfiguration()))

    /**
     * Looking this up creates the state machine single, along with everything it pulls from the
     * same instance.
     */
    private val stateMachine: OutstreamStateMachine = di.get()

    private val visibilityObserver: VisibilityObserver = di.get()

    private val eventProvider: SxEventProvider = di.get()

    /**
     * Fires the request without waiting for an outcome, and the slot travels as the event's data.
     */
    override fun loadAd(adSlot: SxAdSlot) =
        stateMachine.fireAndForget(ComboElement(OutstreamEvent.ON_AD_REQUEST, OutstreamData.AdRequest(adSlot)))

    /**
     * Reports the current visibility again, which starts a loaded ad that is visible.
     */
    override fun startAd() = stateMachine.fireAndForget(
        ComboElement(
            OutstreamEvent.ON_VISIBILITY_CHANGED,
            OutstreamData.Visibility(
                if (visibilityObserver.isVisible) OutstreamData.StateVisibility.VISIBLE
                else OutstreamData.StateVisibility.INVISIBLE
            )
        )
    )

    /**
     * Returns the single that was registered from the params, so each call gives the same object,
     * and a change to one of its var fields is seen by every holder.
     */
    override fun getConfiguration(): SxConfiguration = di.get()

    /**
     * Only widens the callback to public, and the superclass does the work.
     */
    public override fun onAttachedToWindow() = super.onAttachedToWindow()

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The superclass handles the change first, and then the observer gets the framework's
        // visibility constant.
        visibilityObserver.onMainViewChangedVisibility(visibility)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        visibilityObserver.onMainViewChangedWindowFocus(hasWindowFocus)
    }

    override fun onResume() {
        // Records that the host is resumed, and onPause below clears the same flag.
        visibilityObserver.parentResumed = true
    }

    override fun onPause() {
        visibilityObserver.parentResumed = false
    }

    /**
     * Ends the ad and its instance; the view shows no ad afterwards.
     */
    override fun release() {
        stateMachine.release()
        // Runs after the state machine's release, while the instance is still open, so the
        // controller can still be resolved. The controller then closes the instance.
        di.get<SxAdSlotController>().release()
    }

    /**
     * Read from the event provider on every access and not cached here.
     */
    override val adInfo: SxAdInfo
        get() = eventProvider.adInfo

    override val publicAd: SxPublicAd
        get() = eventProvider.publicAd

    override val publicAdSlot: SxPublicAdSlot
        get() = eventProvider.publicAdSlot

    /**
     * Registers the listener with the event provider and returns the provider's function
     * unchanged.
     */
    override fun addAdInfoListener(listener: (IOnChangedScope2<out Any, SxAdInfo>, SxAdInfo) -> Unit): () -> Unit =
        eventProvider.addAdInfoListener(listener)

    override fun addPublicAdListener(listener: (IOnChangedScope2<out Any, SxPublicAd>, SxPublicAd) -> Unit): () -> Unit =
        eventProvider.addPublicAdListener(listener)

    override fun addPublicAdSlotListener(listener: (IOnChangedScope2<out Any, SxPublicAdSlot>, SxPublicAdSlot) -> Unit): () -> Unit =
        eventProvider.addPublicAdSlotListener(listener)
}
