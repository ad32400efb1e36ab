/*
 * Plain data decoded from SmartCore's JSON by Moshi's generated adapters: one verification script
 * of the ad, with its vendor, parameters, script resource and tracking URLs. Every field has a
 * default of null, so a missing key still decodes.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonClass

/**
 * A verification script of the ad, as OMID loads it.
 */
@JsonClass(generateAdapter = true)
data class SxAdVerification(
    val vendor: String? = null,
    val verificationParameters: String? = null,
    val javascriptResource: SxJavaScriptResource? = null,
    val tracking: SxTracking? = null
) {
    companion object {
        @JsonClass(generateAdapter = true)
        data class SxJavaScriptResource(
            val url: String? = null,
            val apiFramework: String? = null,
            val browserOptional: String? = null
        )

        @JsonClass(generateAdapter = true)
        data class SxTracking(
            val verificationNotExecuted: List<SxTrackingItem>? = null
        )

        /**
         * The url has no default and is not nullable, so Moshi's generated adapter rejects an item
         * whose url is missing or null.
         */
        @JsonClass(generateAdapter = true)
        data class SxTrackingItem(
            val url: String
        )
    }
}
