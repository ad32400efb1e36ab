package tv.zenvotor.smartclientandroid.lib.smartcorefacade

/**
 * The tracking event a URL requested by SmartCore reports, e.g. "impression" or "firstQuartile".
 */
data class ZenvotorTrackerEvent(val tag: String) {
    companion object {
        val UNKNOWN = ZenvotorTrackerEvent("unknown")

        private val TAGS = listOf(
            "impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
            "complete", "mute", "unmute", "pause", "resume", "skip", "click", "error"
        )

        /**
         * The first word of the URL that names a tracking event, or [UNKNOWN].
         */
        fun tagForUrl(url: String): ZenvotorTrackerEvent = url.split(Regex("[^A-Za-z]+"))
            .firstNotNullOfOrNull { word -> TAGS.firstOrNull { it.equals(word, ignoreCase = true) } }
            ?.let { ZenvotorTrackerEvent(it) } ?: UNKNOWN
    }
}
