package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * The event the core reports, who reported it and when.
 */
@JsonClass(generateAdapter = true)
data class SxAdInfoHeader(
    val type: SxAdInfoEventType? = null,
    val issuer: String? = null,
    val timestamp: Date? = null
)
