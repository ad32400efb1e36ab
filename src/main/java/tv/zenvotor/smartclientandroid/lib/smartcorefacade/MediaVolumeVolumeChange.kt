/*
 * Applies a volume fraction to the controller and flags a volume change on the facade.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.log.Log

import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

internal class MediaVolumeVolumeChange(
    private val controller: MediaVolumeController,
    private val value: Float
) {
    fun run() {
        Log.v("volume changed to $value")
        // For example, 0.5 with maxVolume 15 gives 7, because toInt truncates.
        controller.setRawVolume((value * controller.maxVolume.toFloat()).toInt())
        controller.facade.eventTypeUnfiltered = SxEventType.VOLUME_CHANGED
    }
}
