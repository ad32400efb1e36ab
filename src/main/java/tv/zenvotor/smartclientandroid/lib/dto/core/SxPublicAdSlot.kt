package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonClass

/**
 * Where the slot's playback is: clips and commercials counted, durations and times in seconds.
 */
@JsonClass(generateAdapter = true)
data class SxPublicAdSlot(
    val currentClip: Int? = null,
    val totalClips: Int? = null,
    val currentCommercial: Int? = null,
    val totalCommercials: Int? = null,
    val totalCommercialsDuration: Int? = null,
    val totalCommercialsCurrentTime: Double? = null
)
