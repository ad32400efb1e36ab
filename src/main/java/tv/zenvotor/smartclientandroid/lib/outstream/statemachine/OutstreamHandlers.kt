/*
 * The handlers are extensions on the matcher's scope, and each gets the OutstreamStateMachine it
 * acts on. Some handlers read the event's data through eventData. Some change the machine's shared
 * fields (publicAd, wasSkipped, isVisible, the overlay's buttons). Some return an OutstreamState
 * constant. Others hand over to a step or a machine method and pass its result through unchanged.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.Matcher

/*
 * The actions of the entries in OutstreamMachineBody.kt, each running the step it stands for.
 */

internal suspend fun Matcher.IMatchScope.handleAdRequest(
    machine: OutstreamStateMachine,
    @Suppress("UNUSED_PARAMETER") dsl: MachineDsl,
): OutstreamState {
    // The slot comes from the AdRequest data fired with ON_AD_REQUEST. The load call runs before
    // AD_TAG_REQUESTED is returned.
    machine.facade.loadAd(eventData<OutstreamData.AdRequest>().adSlot)
    return OutstreamState.AD_TAG_REQUESTED
}

internal suspend fun Matcher.IMatchScope.handleAdTagLoaded(machine: OutstreamStateMachine) = initializeStep(machine)

internal fun Matcher.IMatchScope.handleMediaLoadRequest(machine: OutstreamStateMachine) = machine.requestMediaLoad(this)

internal fun Matcher.IMatchScope.handleAdStart(machine: OutstreamStateMachine) = machine.startAd(this)

internal fun Matcher.IMatchScope.handleMediaPlaybackStateChanged(machine: OutstreamStateMachine) =
    syncPlaybackState(machine)

internal fun Matcher.IMatchScope.handleVariantChanged(machine: OutstreamStateMachine) = updateProgressUpdater(machine)

internal fun Matcher.IMatchScope.handleVisibilityChanged(machine: OutstreamStateMachine) = syncVisibility(machine)

/**
 * Only a VISIBLE update gets here, so the ad is visible now.
 */
internal suspend fun Matcher.IMatchScope.handleAdTagVisible(machine: OutstreamStateMachine): OutstreamState {
    // The flag is set before startAdSlot, so the step already sees the ad as visible.
    machine.isVisible = true
    return startAdSlot(machine)
}

internal suspend fun Matcher.IMatchScope.handleAdVerificationDetected(machine: OutstreamStateMachine) =
    initializeOmid(machine)

/**
 * The slot has started but no media will come; SmartCore completes the slot after the error.
 */
internal suspend fun Matcher.IMatchScope.handleAdError(machine: OutstreamStateMachine) {
    Log.e("ad error: ${machine.facade.getPluginError()}")
}

internal fun Matcher.IMatchScope.handleAdSkippableStateChange(machine: OutstreamStateMachine) {
    // publicAd may still be null, so the comparison with true hides the skip button both for no ad
    // and for a non-skippable one.
    machine.adOverlayContainer.skipVisible = machine.publicAd?.isSkippable == true
}

internal suspend fun Matcher.IMatchScope.handleSkipAdTapped(machine: OutstreamStateMachine): OutstreamState {
    // The button hides before the skip is sent, so it can't be tapped again while the skip runs.
    machine.adOverlayContainer.skipVisible = false
    // handleRepeatAdSelected clears this flag again.
    machine.wasSkipped = true
    machine.facade.skipCurrentAd()
    return OutstreamState.AD_SKIPPED
}

/**
 * Plays the slot again from its start.
 */
internal suspend fun Matcher.IMatchScope.handleRepeatAdSelected(machine: OutstreamStateMachine): OutstreamState {
    // The repeat button hides, and the skip flag is reset before the slot restarts.
    machine.adOverlayContainer.repeatButtonVisible = false
    machine.wasSkipped = false
    return startAdSlot(machine)
}

/**
 * The machine is not used; the result is always AD_SLOT_COMPLETED.
 */
internal fun Matcher.IMatchScope.handleAdSlotComplete(
    @Suppress("UNUSED_PARAMETER") machine: OutstreamStateMachine,
) = OutstreamState.AD_SLOT_COMPLETED

internal fun Matcher.IMatchScope.handlePublicAdChanged(machine: OutstreamStateMachine) {
    // handleAdSkippableStateChange reads this field. The machine's observer fires
    // ON_PUBLIC_AD_CHANGED before the ad info event of the same public ad, so the field is already
    // current when the skippable change is handled.
    machine.publicAd = eventData<OutstreamData.PublicAd>().publicAd
}

internal suspend fun Matcher.IMatchScope.handleUserTapOnAd(machine: OutstreamStateMachine, dsl: MachineDsl) =
    clickThroughStep(machine, dsl)

internal suspend fun Matcher.IMatchScope.handleClickThroughDecision(machine: OutstreamStateMachine, dsl: MachineDsl) =
    continuePlaybackStep(machine, dsl)

internal suspend fun Matcher.IMatchScope.handleVisibleWhileExpectingBrowser(dsl: MachineDsl) = expectAppReturnStep(dsl)

internal suspend fun Matcher.IMatchScope.handleAppReturn(machine: OutstreamStateMachine) = dialogClosedStep(machine)

/**
 * The new media has not started yet, so a pause before its start reports no PLAYER_PAUSE.
 */
internal fun Matcher.IMatchScope.onMediaLoaded(machine: OutstreamStateMachine) = machine.clearAdMediaStarted(this)

internal fun Matcher.IMatchScope.onMediaPlaying(machine: OutstreamStateMachine) = machine.startPlayback(this)

/**
 * Buffering goes to pausePlayback, while a real pause goes to pauseAdPlayback.
 */
internal fun Matcher.IMatchScope.onMediaBuffering(machine: OutstreamStateMachine) = machine.pausePlayback(this)

internal fun Matcher.IMatchScope.onMediaPaused(machine: OutstreamStateMachine) = machine.pauseAdPlayback(this)

internal fun Matcher.IMatchScope.onMediaEnded(machine: OutstreamStateMachine) {
    // endAd runs before the flag is cleared, so it still sees adMediaStarted as it was during
    // playback.
    machine.endAd(this)
    machine.clearAdMediaStarted(this)
}

internal fun Matcher.IMatchScope.onAdSlotCompleted(machine: OutstreamStateMachine) {
    // As with onMediaEnded, completeAdSlot runs while adMediaStarted still holds its playback
    // value.
    machine.completeAdSlot(this)
    machine.clearAdMediaStarted(this)
}
