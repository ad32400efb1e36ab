package tv.zenvotor.smartclientandroid.lib.utils

/**
 * Null for null, empty or blank text, the text itself otherwise.
 */
fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this

/**
 * Appends the SDK's own part to a user agent.
 */
fun String.getExoUserAgentRawAndAppendOwn(): String = "$this SmartClientAndroid"
