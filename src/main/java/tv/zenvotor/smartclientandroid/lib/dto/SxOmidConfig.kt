package tv.zenvotor.smartclientandroid.lib.dto

import com.iab.omid.library.smartcliptv.adsession.ImpressionType

/**
 * OMID is only set up when both the partner name and version are not blank.
 */
data class SxOmidConfig(
    val partnerName: String = "Zenvotor",
    val partnerSdkOrAppVersion: String = "2.2.2-dev-1",
    val contentUri: String? = null,
    val impressionType: ImpressionType = ImpressionType.BEGIN_TO_RENDER
)
