package tv.zenvotor.smartclientandroid.lib.dto

import tv.zenvotor.smartclientandroid.lib.R

/**
 * Everything an app can configure about its ads. The defaults are those of an outstream ad.
 * Style and text fields hold resource ids; 0 for title or skipButtonText means none.
 */
data class SxConfiguration(
    val useCase: SxAdUseCase = SxAdUseCase.OUTSTREAM,
    val title: Int = 0,
    var titleRaw: String? = null,
    val titleStyle: Int = R.style.SxTitle,
    /**
     * Seconds after which the ad can be skipped; 0 or less leaves it to the ad.
     */
    val skipAdDuration: Int = -1,
    val allowAdSkipping: Boolean = true,
    val skipButtonText: Int = R.string.sx_skip_ad,
    val skipButtonStyle: Int = R.style.SxSkipButton,
    val showMuteToggleButton: Boolean = true,
    val initialMuted: Boolean = false,
    val muteIconStyle: Int = R.style.SxMuteIcon,
    val unmuteIconStyle: Int = R.style.SxUnmuteIcon,
    val onEndBehaviour: SxOnEndBehaviour = SxOnEndBehaviour.COLLAPSE,
    val repeatButtonStyle: Int = R.style.SxRepeatButton,
    val showPlaybackProgress: Boolean = true,
    val variantsWithProgress: List<SxVariant> = listOf(SxVariant.COMMERCIAL),
    val clickType: SxClickType = SxClickType.CLICKABLE_ON_FULL_AREA,
    /**
     * Replaces the confirmation dialog: it gets the callback for the user's decision and returns
     * true when it handles the click-through.
     */
    var clickThroughListener: ((callback: (Boolean) -> Unit) -> Boolean)? = null,
    /**
     * 0 or less: no desired bitrate.
     */
    val desiredBitrate: Int = 0,
    val desiredMimeTypes: List<String> = listOf("video/mp4"),
    val userAgent: String? = null,
    val ifa: String? = null,
    val omidConfig: SxOmidConfig = SxOmidConfig(),
    var layoutConfiguration: SxLayoutConfiguration = SxLayoutConfiguration()
) {
    companion object {
        /**
         * A new instance for each access, so a caller can change it without touching others'.
         */
        val INSTREAM: SxConfiguration
            get() = SxConfiguration(useCase = SxAdUseCase.INSTREAM)
    }
}

fun SxConfiguration.isInstream(): Boolean = useCase == SxAdUseCase.INSTREAM
