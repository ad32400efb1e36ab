/*
 * Handles taps on the repeat-ad button. For instream configurations it asks the container's ad
 * slot delegate to repeat the ad. Otherwise it fires the repeat-selected event into the outstream
 * state machine without waiting for a result.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import dev.ixbelio.utils.statemachine.conditionelements.getCombo
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.isInstream
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamEvent

internal class RepeatAdClickListener(
    private val view: View,
    private val container: SxAdOverlayContainer,
    private val configuration: SxConfiguration,
    @Suppress("unused") private val layout: ConstraintLayout
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The cast throws if the wrapped view is not an ImageButton, so this listener must wrap
        // one.
        @Suppress("UNUSED_VARIABLE") val button = (view as ImageButton)
        if (configuration.isInstream()) {
            container.adSlotDelegate.repeatAd()
        } else {
            container.outstreamStateMachine.fireAndForget(OutstreamEvent.ON_REPEAT_AD_SELECTED.getCombo())
        }
    }
}
