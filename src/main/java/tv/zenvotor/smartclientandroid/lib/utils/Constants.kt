package tv.zenvotor.smartclientandroid.lib.utils

import dev.ixbelio.utils.time.duration.IDurationEx
import dev.ixbelio.utils.time.duration.milliseconds
import dev.ixbelio.utils.time.duration.seconds

object Constants {
    /**
     * How often the sequencer compares the content position with its ad slots.
     */
    val SEQUENCER_CHECK_INTERVAL: IDurationEx = 500.milliseconds

    /**
     * How often the playing ad reports its time to the core.
     */
    val TIME_UPDATE_INTERVAL: IDurationEx = 250.milliseconds

    /**
     * How often the ad's meta data is requested from the core.
     */
    val EVENT_REQUESTER_INTERVAL: IDurationEx = 1.seconds

    val VISIBILITY_OBSERVER_CHECK_INTERVAL: IDurationEx = 250.milliseconds

    /**
     * Used when no view can tell the system's user agent.
     */
    const val USER_AGENT = "Mozilla/5.0 (Linux; Android)"
}
