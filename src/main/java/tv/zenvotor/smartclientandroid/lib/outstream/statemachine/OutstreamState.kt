package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.conditionelements.IState

/**
 * States of the outstream machine. The states nested in MEDIA_ACTIVE and CLICK_THROUGH_ACTIVE are
 * their sub-states: a condition on the parent also matches them.
 */
sealed class OutstreamState : IState {
    object IDLE : OutstreamState()
    object AD_TAG_REQUESTED : OutstreamState()
    object AD_TAG_LOADED : OutstreamState()
    object AD_SLOT_STARTED : OutstreamState()
    object MEDIA_LOAD_REQUEST_RECEIVED : OutstreamState()
    object MEDIA_LOADED : OutstreamState()

    object MEDIA_ACTIVE : OutstreamState() {
        object MEDIA_PLAYING : OutstreamState()
        object MEDIA_PAUSED : OutstreamState()
        object MEDIA_BUFFERING : OutstreamState()
    }

    object MEDIA_ENDED : OutstreamState()
    object AD_SKIPPED : OutstreamState()

    object CLICK_THROUGH_ACTIVE : OutstreamState() {
        object CLICK_THROUGH_DIALOG_OPENED : OutstreamState()
        object CLICK_THROUGH_EXPECT_BROWSER_OPEN : OutstreamState()
        object CLICK_THROUGH_EXPECT_APP_RETURN : OutstreamState()
    }

    object AD_SLOT_COMPLETED : OutstreamState()
}
