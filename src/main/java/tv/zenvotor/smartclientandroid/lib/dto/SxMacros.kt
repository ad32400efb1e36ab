package tv.zenvotor.smartclientandroid.lib.dto

import com.squareup.moshi.JsonClass

/**
 * Values the core may put into the ad request's macros.
 */
@JsonClass(generateAdapter = true)
data class SxMacros(
    val adCategories: List<String>? = null,
    val appName: String? = null,
    val appBundle: String? = null,
    val apiFrameworks: List<Int>? = null,
    val blockedCategories: List<String>? = null,
    val breakPosition: SxBreakPosition? = null,
    val clickType: SxClickType? = null,
    val contentId: String? = null,
    val contentPlayhead: String? = null,
    val contentUri: String? = null,
    val deviceIp: String? = null,
    val domain: String? = null,
    val extension: List<String>? = null,
    val ifa: String? = null,
    val ifaType: String? = null,
    val inventoryState: List<String>? = null,
    val latLong: String? = null,
    val limitAdTracking: Int? = null,
    val mediaMime: List<String>? = null,
    val mediaPlayhead: String? = null,
    val pageUrl: String = "",
    val placementType: Int? = null,
    val playerCapabilities: List<SxPlayerCapabilities>? = null,
    val regulations: List<String>? = null,
    val verificationVendors: List<String>? = null
)
