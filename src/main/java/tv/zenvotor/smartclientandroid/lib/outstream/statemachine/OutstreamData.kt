package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState

/**
 * Data of the outstream events and states. In a condition, a class's companion object stands for any
 * instance of that class, and an instance matches equal data only.
 */
sealed class OutstreamData {
    data class AdRequest(val adSlot: SxAdSlot) : OutstreamData() {
        companion object
    }

    data class AutoPlay(val autoPlay: Boolean) : OutstreamData() {
        companion object
    }

    data class MediaUrl(val url: String) : OutstreamData() {
        companion object
    }

    data class MediaPlaybackState(val state: PlaybackState) : OutstreamData() {
        companion object
    }

    data class Variant(val variant: SxVariant) : OutstreamData() {
        companion object
    }

    data class Visibility(val visibility: StateVisibility) : OutstreamData() {
        companion object
    }

    enum class StateVisibility {
        VISIBLE,
        INVISIBLE,
    }

    data class PublicAd(val publicAd: SxPublicAd) : OutstreamData() {
        companion object
    }

    data class ClickThroughDecision(val accepted: Boolean) : OutstreamData() {
        companion object
    }

    /**
     * The state, with its data, that the click-through dialog returns to.
     */
    data class BeforeDialogPlaybackState(val state: IComboElement) : OutstreamData() {
        companion object
    }
}
