package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant

/**
 * Updates progress updater behavior based on the configured variants with progress.
 */
internal fun Matcher.IMatchScope.updateProgressUpdater(machine: OutstreamStateMachine) {
    val variant: SxVariant = eventData<OutstreamData.Variant>().variant
    // The updater is active only for variants listed in variantsWithProgress. Any other variant
    // turns it off.
    machine.progressBarController.progressUpdaterActive =
        machine.config.variantsWithProgress.contains(variant)
    machine.syncClickThroughActive()
}
