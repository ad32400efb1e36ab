package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

/**
 * Takes the player's event types for SmartCore.
 */
internal interface EventDispatcher {
    /**
     * The latest event type, sent to SmartCore.
     */
    var eventType: SxEventType?

    /**
     * Like [eventType], without any filtering on the way.
     */
    var eventTypeUnfiltered: SxEventType?
}
