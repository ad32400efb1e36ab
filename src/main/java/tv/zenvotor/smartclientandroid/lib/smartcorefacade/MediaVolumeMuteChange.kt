package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.log.Log

internal class MediaVolumeMuteChange(
    private val controller: MediaVolumeController,
    private val value: Boolean
) {
    fun run() {
        Log.v("mute changed to $value")
        // remember the volume before muting so it can be restored on unmute
        if (value && controller.volume > 0f) {
            controller.unMuteVolume = controller.volume
            controller.volume = 0.0f
        } else if (!value && controller.volume == 0f) {
            controller.volume = controller.unMuteVolume
        }
    }
}
