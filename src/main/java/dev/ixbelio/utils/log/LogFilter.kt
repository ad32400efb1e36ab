package dev.ixbelio.utils.log

import dev.ixbelio.utils.time.duration.IDurationEx
import dev.ixbelio.utils.time.duration.seconds

class LogFilter private constructor(private val name: String, private val duration: IDurationEx) {

    /**
     * True for the first message under this name, then again only once duration has passed since the last one
     * let through.
     */
    internal fun pass(): Boolean = synchronized(lastPassed) {
        val now = System.currentTimeMillis()
        val last = lastPassed[name]
        (last == null || now - last >= duration.millis).also { if (it) lastPassed[name] = now }
    }

    companion object {
        // Shared by name, because each call site builds a new filter per message.
        private val lastPassed = HashMap<String, Long>()

        /**
         * Lets at most one message per name through per duration.
         */
        fun GENERIC(name: String, duration: IDurationEx = 1.seconds) = LogFilter(name, duration)
    }
}
