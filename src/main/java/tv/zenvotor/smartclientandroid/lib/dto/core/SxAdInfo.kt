package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonClass
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant

/**
 * The current clip's info; duration and currentTime in whole seconds.
 */
@JsonClass(generateAdapter = true)
data class SxAdInfo(
    var header: SxAdInfoHeader? = null,
    val adId: String? = null,
    val title: String? = null,
    val variant: SxVariant = SxVariant.UNKNOWN,
    val skippable: Boolean? = null,
    val duration: Int? = null,
    val currentTime: Int? = null,
    val universalAdID: String? = null
)
