package tv.zenvotor.smartclientandroid.lib.dto

/**
 * Parses this JSON text through moshiBuilder. The result may be null.
 */
internal fun String.fromJson(): SxEnvironmentVariables? =
        SxEnvironmentVariables.moshiBuilder.fromJson(this)
