package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonClass

/**
 * A WebVTT subtitle file; language as a code like "en".
 */
@JsonClass(generateAdapter = true)
data class SxClosedCaption(
    val fileURL: String,
    val type: String,
    val language: String
)
