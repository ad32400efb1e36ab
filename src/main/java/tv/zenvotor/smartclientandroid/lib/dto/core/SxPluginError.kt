package tv.zenvotor.smartclientandroid.lib.dto.core

/**
 * The core's current error. It has no generated adapter, so Moshi reads it by reflection.
 */
data class SxPluginError(
    val code: Int? = null,
    val message: String? = null
)
