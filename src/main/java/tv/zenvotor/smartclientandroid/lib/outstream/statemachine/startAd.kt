package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

/**
 * Starts the ad by loading media with closed captions and playing if URL is available.
 */
internal fun OutstreamStateMachine.startAd(scope: IMatchScope): OutstreamState? {
    // Stays null when no media URL has been received, and then nothing is loaded or shown.
    var result: OutstreamState? = null
    Log.e("ON_AD_START")
    mediaUrl?.let {
        // Missing ad or captions fall back to an empty caption list.
        playerWrapper.loadAd(
            it,
            publicAd?.closedCaptions ?: emptyList()
        )
        pastDurationProvider.onMediaFileLoadInitiated()
        adOverlayContainer.isVisible = true
        playerWrapper.playWhenReady = true
        result = OutstreamState.MEDIA_LOADED
    }

    return result
}
