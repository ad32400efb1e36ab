package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.MachineDsl

import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType

/**
 * List of all transitions and the supplemental actions of some states.
 */
internal suspend fun MachineDsl.runOutstreamMachine(machine: OutstreamStateMachine) {
    // from idle state
    execAndSet(+OutstreamEvent.ON_AD_REQUEST * OutstreamData.AdRequest + OutstreamState.IDLE) {
        // This handler also gets the MachineDsl itself, not just the machine.
        handleAdRequest(machine, this@runOutstreamMachine)
    }

    // from ad tag requested state
    execAndSet(+OutstreamEvent.ON_AD_TAG_LOADED * OutstreamData.AutoPlay + OutstreamState.AD_TAG_REQUESTED) {
        handleAdTagLoaded(machine)
    }

    // from ad slot started, media ended or ad skipped state
    execAndSet(
        +OutstreamEvent.ON_MEDIA_LOAD_REQUEST * OutstreamData.MediaUrl +
                OutstreamState.AD_SLOT_STARTED +
                OutstreamState.MEDIA_ENDED +
                OutstreamState.AD_SKIPPED
    ) {
        // Accepting MEDIA_ENDED and AD_SKIPPED lets another media file load within the same slot
        // after the previous one finished or was skipped.
        handleMediaLoadRequest(machine)
    }

    // from media load request received state
    execAndSet(+SxAdInfoEventType.ON_AD_START + OutstreamState.MEDIA_LOAD_REQUEST_RECEIVED) {
        handleAdStart(machine)
    }

    // from media loaded or media active state
    execAndSet(
        +OutstreamEvent.ON_MEDIA_PLAYBACK_STATE_CHANGED * OutstreamData.MediaPlaybackState +
                OutstreamState.MEDIA_LOADED +
                OutstreamState.MEDIA_ACTIVE
    ) {
        handleMediaPlaybackStateChanged(machine)
    }

    // ------------------------------------------
    // any state
    // ------------------------------------------
    // on variant change
    // WILL NOT CHANGE THE STATE!
    exec(+OutstreamEvent.ON_VARIANT_CHANGED * OutstreamData.Variant) {
        handleVariantChanged(machine)
    }

    // ------------------------------------------
    // visibility updates
    // ------------------------------------------
    // from media active or media loaded state
    // WILL NOT CHANGE THE STATE!
    exec(
        +OutstreamEvent.ON_VISIBILITY_CHANGED * OutstreamData.Visibility +
                OutstreamState.MEDIA_ACTIVE +
                OutstreamState.MEDIA_LOADED
    ) {
        handleVisibilityChanged(machine)
    }

    // from ad tag loaded state when the ad becomes visible
    execAndSet(
        +OutstreamEvent.ON_VISIBILITY_CHANGED * OutstreamData.Visibility(OutstreamData.StateVisibility.VISIBLE) +
                OutstreamState.AD_TAG_LOADED
    ) {
        // Only a VISIBLE update matches here, so an invisible update while in AD_TAG_LOADED
        // matches no entry in this list. Any update in MEDIA_ACTIVE or MEDIA_LOADED goes to the
        // entry above.
        handleAdTagVisible(machine)
    }

    // ------------------------------------------
    // any state
    // ------------------------------------------
    // WILL NOT CHANGE THE STATE!
    exec(+SxAdInfoEventType.ON_AD_VERIFICATION_DETECTED) {
        handleAdVerificationDetected(machine)
    }

    // from ad slot started state
    // WILL NOT CHANGE THE STATE!
    exec(+SxAdInfoEventType.ON_AD_ERROR + OutstreamState.AD_SLOT_STARTED) {
        // Errors are only handled in AD_SLOT_STARTED; this entry does not react to errors in any
        // other state.
        handleAdError(machine)
    }

    // from any state
    // WILL NOT CHANGE THE STATE!
    exec(+SxAdInfoEventType.ON_AD_SKIPPABLE_STATE_CHANGE) {
        handleAdSkippableStateChange(machine)
    }

    // from media active state
    execAndSet(+OutstreamEvent.ON_SKIP_AD_TAPPED + OutstreamState.MEDIA_ACTIVE) {
        handleSkipAdTapped(machine)
    }

    // from ad slot complete
    execAndSet(+OutstreamEvent.ON_REPEAT_AD_SELECTED + OutstreamState.AD_SLOT_COMPLETED) {
        handleRepeatAdSelected(machine)
    }

    // from any state
    execAndSet(+SxAdInfoEventType.ON_AD_SLOT_COMPLETE) {
        // This entry has no state condition, so slot completion sets a new state from anywhere.
        handleAdSlotComplete(machine)
    }

    // update of the public ad
    // WILL NOT CHANGE THE STATE!
    exec(+OutstreamEvent.ON_PUBLIC_AD_CHANGED * OutstreamData.PublicAd) {
        handlePublicAdChanged(machine)
    }

    // handle user tap on the ad
    execAndSet(+OutstreamEvent.ON_USER_TAP_ON_AD + OutstreamState.MEDIA_ACTIVE) {
        handleUserTapOnAd(machine, this@runOutstreamMachine)
    }

    // decision of the user in the opened click through dialog
    execAndSet(
        +OutstreamEvent.ON_USER_CLICK_THROUGH_DECISION * OutstreamData.ClickThroughDecision +
                (OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_DIALOG_OPENED * OutstreamData.BeforeDialogPlaybackState)
    ) {
        // The decision is only taken while the dialog state still holds BeforeDialogPlaybackState.
        handleClickThroughDecision(machine, this@runOutstreamMachine)
    }

    // when the ad becomes visible while we expect the browser to be opened
    execAndSet(
        +OutstreamEvent.ON_VISIBILITY_CHANGED * OutstreamData.Visibility(OutstreamData.StateVisibility.VISIBLE) +
                (OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_BROWSER_OPEN * OutstreamData.BeforeDialogPlaybackState)
    ) {
        // This and the next entry take the same VISIBLE event. The CLICK_THROUGH_ACTIVE sub-state
        // (EXPECT_BROWSER_OPEN or EXPECT_APP_RETURN) decides which one runs, and both states must
        // carry BeforeDialogPlaybackState.
        handleVisibleWhileExpectingBrowser(this@runOutstreamMachine)
    }

    // when we come back from browser
    execAndSet(
        +OutstreamEvent.ON_VISIBILITY_CHANGED * OutstreamData.Visibility(OutstreamData.StateVisibility.VISIBLE) +
                (OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_APP_RETURN * OutstreamData.BeforeDialogPlaybackState)
    ) {
        handleAppReturn(machine)
    }

    // add supplemental actions in some states
    exec(+OutstreamState.MEDIA_LOADED) {
        // The remaining entries have no event condition and match on the state alone.
        onMediaLoaded(machine)
    }

    exec(+OutstreamState.MEDIA_ACTIVE.MEDIA_PLAYING) {
        onMediaPlaying(machine)
    }

    exec(+OutstreamState.MEDIA_ACTIVE.MEDIA_BUFFERING) {
        onMediaBuffering(machine)
    }

    exec(+OutstreamState.MEDIA_ACTIVE.MEDIA_PAUSED) {
        onMediaPaused(machine)
    }

    exec(+OutstreamState.MEDIA_ENDED) {
        onMediaEnded(machine)
    }

    exec(+OutstreamState.AD_SLOT_COMPLETED) {
        onAdSlotCompleted(machine)
    }
}
