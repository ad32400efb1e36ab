package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.conditionelements.IEvent

/**
 * Events of the outstream machine. The core's ad info events (SxAdInfoEventType) are fired into
 * the same machine.
 */
enum class OutstreamEvent : IEvent {
    ON_AD_REQUEST,
    ON_AD_TAG_LOADED,
    ON_MEDIA_LOAD_REQUEST,
    ON_MEDIA_PLAYBACK_STATE_CHANGED,
    ON_VARIANT_CHANGED,
    ON_VISIBILITY_CHANGED,
    ON_SKIP_AD_TAPPED,
    ON_REPEAT_AD_SELECTED,
    ON_PUBLIC_AD_CHANGED,
    ON_USER_TAP_ON_AD,
    ON_USER_CLICK_THROUGH_DECISION,
}
