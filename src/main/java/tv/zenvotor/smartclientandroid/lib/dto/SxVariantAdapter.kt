package tv.zenvotor.smartclientandroid.lib.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Reads an unknown variant as [SxVariant.UNKNOWN], never as null.
 */
class SxVariantAdapter {
    @ToJson
    fun toJson(variant: SxVariant): String = variant.name.lowercase()

    @FromJson
    fun fromJson(name: String): SxVariant =
        SxVariant.values().firstOrNull { toJson(it) == name } ?: SxVariant.UNKNOWN
}
