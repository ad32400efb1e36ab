package tv.zenvotor.smartclientandroid.lib.dto.sequencer

/**
 * The states of the instream state machine.
 */
abstract class InstreamState {
    data object Inactive : InstreamState()
    data object Initializing : InstreamState()
    data object ShowingContent : InstreamState()
    data object ShowingContentPaused : InstreamState()
    data object ProcessAdTag : InstreamState()
    data object LoadingAd : InstreamState()
    data object ShowingAd : InstreamState()
    data object ShowingAdPaused : InstreamState()
    data object AdLoadingFailed : InstreamState()
    data object LoadingContent : InstreamState()

    /**
     * The click-through dialog is shown; [prevState] is the state it interrupted.
     */
    data class ClickThroughDialogIsActive(val prevState: InstreamState) : InstreamState()
}
