package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType

/**
 * Turns taps on the ad into click-throughs.
 */
internal interface IClickThroughHandler : Releasable {
    /**
     * The ad's latest event type.
     */
    val eventType: SxAdInfoEventType
}
