/*
 * Handles taps on the skip button according to the configured use case. For instream, it hides the
 * skip control and then asks the facade to skip the current ad, both in one coroutine on the
 * container's main scope. For outstream, it fires the skip-tapped event into the outstream state
 * machine. Any other use case is ignored.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.statemachine.conditionelements.getCombo
import tv.zenvotor.smartclientandroid.lib.dto.SxAdUseCase
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamEvent

internal class SkipAdClickListener(
    private val view: View,
    private val container: SxAdOverlayContainer,
    private val configuration: SxConfiguration,
    @Suppress("unused") private val layout: ConstraintLayout
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The cast throws if the wrapped view is not a Button.
        @Suppress("UNUSED_VARIABLE") val button = (view as Button)
        when (configuration.useCase) {
            SxAdUseCase.INSTREAM -> {
                container.mainScope.launchEx {
                    container.skipVisible = false
                    container.facade.skipCurrentAd()
                }
            }

            SxAdUseCase.OUTSTREAM -> {
                container.outstreamStateMachine.fireAndForget(OutstreamEvent.ON_SKIP_AD_TAPPED.getCombo())
            }

            else -> Unit
        }
    }
}
