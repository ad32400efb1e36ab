/*
 * Translates a single ad event type into the click-through handler's active flag, and each run
 * call sets that flag at most once.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType

internal class ClickThroughStateUpdate(
    private val handler: ClickThroughHandler,
    private val state: SxAdInfoEventType?
) {
    // click-through is only active while a regular (non separator) ad clip is playing
    fun run() {
        when (state) {
            SxAdInfoEventType.ON_AD_PLAYING, SxAdInfoEventType.ON_AD_PLAYBACK_START -> handler.active =
                !handler.adSlotDelegate.isCurrentSeparatorClip()
            // Pause, slot completion and playback finish all disable it; any other state,
            // including null, leaves the flag as it was.
            SxAdInfoEventType.ON_AD_PAUSED, SxAdInfoEventType.ON_AD_SLOT_COMPLETE, SxAdInfoEventType.ON_AD_PLAYBACK_FINISHED -> handler.active =
                false
            else -> {
            }
        }
    }
}
