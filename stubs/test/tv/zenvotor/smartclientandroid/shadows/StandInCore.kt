/*
 * Stand-in for the ad core SmartCore (smartclientcore.min.js, the JavaScript program the SDK runs
 * in a WebView), run by ShadowSmartCoreWebView on its bridge thread. It reads the ad tag as a VAST
 * document from a file or asset URL the app ships (no network), plays the slot's clips (opener, the
 * ad, closer) through the plugin's JavaScript interface, reports its events through onEventCallback
 * and answers the SDK's getters in the JSON the SDK's adapters read.
 */
package tv.zenvotor.smartclientandroid.shadows

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URI
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.roundToInt
import org.w3c.dom.Element
import org.xml.sax.SAXException

/**
 * The linear ad of a VAST document; times in seconds.
 */
internal class VastAd(
    val id: String?,
    val title: String?,
    val universalAdId: String?,
    val mediaUrl: String,
    val width: Int,
    val height: Int,
    val duration: Double,
    val skipOffset: Double?,
    val clickThrough: String?,
    val verifications: List<Map<String, Any?>>
)

internal class StandInCore(
    private val context: Context,
    private val plugin: (name: String, args: List<Any?>) -> Any?
) {
    private class Clip(val url: String, val variant: String)

    private var ad: VastAd? = null
    private var error: Map<String, Any?>? = null
    private var header: Map<String, Any?>? = null
    private var clips: List<Clip> = emptyList()
    private var clipIndex = -1
    private var clipActive = false
    private var playing = false
    private var skippable = false
    private var skipOffset: Double? = null
    private var quartiles = 0
    private var position = 0.0
    private var duration = 0.0
    private var adDuration = 0.0
    private var volume = 1f

    private val isAd get() = clips.getOrNull(clipIndex)?.variant == COMMERCIAL

    fun call(name: String, args: List<Any?>): Any? = when (name) {
        "playAdWithURL" -> playAdWithURL(args)
        "startAdSlot" -> startAdSlot()
        "dispatchEventForType" -> dispatchEventForType(args[0] as String?)
        "skipAd" -> skipAd()
        "clickThrough" -> ad?.clickThrough?.takeIf { isAd }
        "getAdInfo" -> json.toJson(adInfo())
        "getPublicAd" -> json.toJson(publicAd())
        "getPublicAdSlot" -> json.toJson(publicAdSlot())
        "getAdVerification" -> ad?.verifications.orEmpty()
        "getError" -> error?.let { json.toJson(it) }
        else -> throw IllegalArgumentException("$name is not a function")
    }

    private fun callPlugin(name: String, vararg args: Any?): Any? = plugin(name, args.toList())

    private fun emit(type: String) {
        header = mapOf("type" to type, "issuer" to "smartclientcore", "timestamp" to System.currentTimeMillis())
        callPlugin("onEventCallback", json.toJson(header))
    }

    /**
     * playAdWithURL(adTag, autoPlay, opener, forceOpener, closer, forceCloser, bumper, forceBumper,
     * envVars, skipAdDuration); an absent clip is 'null', skipAdDuration is a number in a string.
     */
    private fun playAdWithURL(args: List<Any?>): Any? {
        fun clip(index: Int, variant: String) =
            (args[index] as String?)?.takeUnless { it == "null" || it.isBlank() }?.let { Clip(it, variant) }

        clipIndex = -1
        clipActive = false
        error = null
        ad = try {
            readVast(args[0] as String)
        } catch (e: Exception) {
            error = mapOf("code" to if (e is SAXException) 100 else 900, "message" to e.toString())
            null
        }
        val ad = this.ad ?: run {
            clips = emptyList()
            emit("onAdError")
            emit("onAdSlotComplete")
            return null
        }
        clips = listOfNotNull(clip(2, "opener"), Clip(ad.mediaUrl, COMMERCIAL), clip(4, "closer"))
        skipOffset = (args[9] as String).toInt().takeIf { it > 0 }?.toDouble() ?: ad.skipOffset
        adDuration = ad.duration
        emit("onAdTagParsed")
        callPlugin("onAdTagLoaded", args[1] as Boolean)
        return null
    }

    private fun startAdSlot(): Any? {
        if (ad != null) {
            clipIndex = 0
            startClip()
        }
        return null
    }

    private fun startClip() {
        clipActive = true
        playing = true
        skippable = false
        quartiles = 0
        position = 0.0
        duration = if (isAd) adDuration else 0.0
        if (isAd && ad?.verifications?.isNotEmpty() == true) emit("onAdVerificationDetected")
        // The media comes before its start event.
        callPlugin("onLoadMedia", clips[clipIndex].url, true, isAd)
        emit("onAdStart")
        emit("onAdImpression")
        emit("onAdPlaybackStart")
    }

    private fun dispatchEventForType(type: String?): Any? {
        if (!clipActive) return null
        when (type) {
            "play" -> if (!playing) {
                playing = true
                emit("onAdPlaying")
            }
            "pause" -> if (playing) {
                playing = false
                emit("onAdPaused")
            }
            "timeupdate" -> timeUpdate()
            "ended" -> {
                position = duration
                emit("onAdPlaybackFinished")
                emit("onAdFinished")
                if (clipIndex + 1 < clips.size) {
                    clipIndex++
                    startClip()
                } else {
                    completeSlot()
                }
            }
            "volumechange" -> {
                volume = if (callPlugin("onIsMuted") == true) 0f else callPlugin("onGetVolume") as Float
                emit("onAdVolumeChanged")
            }
            "error" -> {
                error = mapOf("code" to 405, "message" to "the media file could not be played")
                emit("onAdError")
                completeSlot()
            }
        }
        return null
    }

    private fun timeUpdate() {
        position = (callPlugin("onGetCurrentMediaPosition") as Float).toDouble()
        (callPlugin("onGetCurrentMediaDuration") as Float).toDouble().takeIf { it > 0 }?.let {
            duration = it
            if (isAd) adDuration = it
        }
        while (duration > 0 && quartiles < 3 && position >= duration * (quartiles + 1) / 4) {
            emit(QUARTILES[quartiles++])
        }
        if (isAd && !skippable && skipOffset?.let { position >= it } == true) {
            skippable = true
            emit("onAdSkippableStateChange")
        }
    }

    private fun skipAd(): Any? {
        if (clipActive) {
            clipActive = false
            emit("onAdSkipped")
            completeSlot()
        }
        return null
    }

    private fun completeSlot() {
        clipActive = false
        playing = false
        emit("onAdSlotComplete")
    }

    private fun adInfo() = mapOf(
        "header" to header,
        "adId" to ad?.id?.takeIf { isAd },
        "title" to ad?.title?.takeIf { isAd },
        "variant" to (clips.getOrNull(clipIndex)?.variant ?: "unknown"),
        "skippable" to skippable,
        "duration" to duration.roundToInt(),
        "currentTime" to position.toInt(),
        "universalAdID" to ad?.universalAdId?.takeIf { isAd }
    )

    private fun publicAd() = mapOf(
        "isExpanded" to false,
        "isInteractive" to false,
        "isLinear" to true,
        "isSkippable" to skippable,
        "skipOffset" to skipOffset?.takeIf { isAd }?.roundToInt(),
        "hasClickThrough" to (isAd && ad?.clickThrough != null),
        "width" to (ad?.width?.takeIf { isAd } ?: 0),
        "height" to (ad?.height?.takeIf { isAd } ?: 0),
        "remainingTime" to (duration - position).coerceAtLeast(0.0),
        "currentTime" to position,
        "duration" to duration,
        "volume" to volume,
        "companions" to emptyList<Any>(),
        "extensions" to emptyList<Any>(),
        "closedCaptions" to emptyList<Any>(),
        "wrappers" to emptyList<Any>(),
        "verifications" to (ad?.verifications?.takeIf { isAd } ?: emptyList()),
        "info" to adInfo(),
        "error" to error
    )

    private fun publicAdSlot(): Map<String, Any?> {
        val adIndex = clips.indexOfFirst { it.variant == COMMERCIAL }
        return mapOf(
            "currentClip" to clipIndex + 1,
            "totalClips" to clips.size,
            "currentCommercial" to if (adIndex in 0..clipIndex) 1 else 0,
            "totalCommercials" to if (adIndex >= 0) 1 else 0,
            "totalCommercialsDuration" to adDuration.roundToInt(),
            "totalCommercialsCurrentTime" to when {
                clipIndex < adIndex -> 0.0
                clipIndex == adIndex -> position
                else -> adDuration
            }
        )
    }

    /**
     * Reads file:///android_asset/... through the app's assets and other file:// URLs from the
     * file system; any other URL is an error.
     */
    private fun readVast(url: String): VastAd {
        val input = when {
            url.startsWith(ASSET_PREFIX) -> context.assets.open(url.removePrefix(ASSET_PREFIX))
            url.startsWith("file://") -> File(URI(url)).inputStream()
            else -> throw IOException("not a file or asset URL: $url")
        }
        val vast = input.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
        val adElement = vast.elements("Ad").firstOrNull() ?: throw IOException("no ad in $url")
        val linear = adElement.elements("Linear").firstOrNull() ?: throw IOException("no linear ad in $url")
        // A VAST Wrapper ad normally has no MediaFile of its own, so here it fails with this
        // error: this stub does not follow the wrapper's VASTAdTagURI to the next document, as a
        // VAST client is meant to, and so the public ad's wrappers list is always empty.
        val media = linear.elements("MediaFile").firstOrNull() ?: throw IOException("no media file in $url")
        val duration = linear.text("Duration")?.let(::seconds) ?: 0.0
        return VastAd(
            id = adElement.getAttribute("id").ifEmpty { null },
            title = adElement.text("AdTitle"),
            universalAdId = adElement.text("UniversalAdId"),
            mediaUrl = media.textContent.trim(),
            width = media.getAttribute("width").toIntOrNull() ?: 0,
            height = media.getAttribute("height").toIntOrNull() ?: 0,
            duration = duration,
            skipOffset = linear.getAttribute("skipoffset").ifEmpty { null }?.let {
                if (it.endsWith("%")) duration * it.removeSuffix("%").toDouble() / 100 else seconds(it)
            },
            clickThrough = linear.text("ClickThrough"),
            verifications = adElement.elements("Verification").map { verification ->
                val script = verification.elements("JavaScriptResource").firstOrNull()
                mapOf(
                    "vendor" to verification.getAttribute("vendor").ifEmpty { null },
                    "verificationParameters" to verification.text("VerificationParameters"),
                    "javascriptResource" to script?.let {
                        mapOf(
                            "url" to it.textContent.trim(),
                            "apiFramework" to it.getAttribute("apiFramework").ifEmpty { null },
                            "browserOptional" to it.getAttribute("browserOptional").ifEmpty { null }
                        )
                    },
                    "tracking" to mapOf(
                        "verificationNotExecuted" to verification.elements("Tracking")
                            .filter { it.getAttribute("event") == "verificationNotExecuted" }
                            .map { mapOf("url" to it.textContent.trim()) }
                    )
                )
            }
        )
    }

    private fun Element.elements(tag: String) =
        getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

    private fun Element.text(tag: String) = elements(tag).firstOrNull()?.textContent?.trim()?.ifEmpty { null }

    /**
     * HH:MM:SS or HH:MM:SS.mmm in seconds.
     */
    private fun seconds(time: String) = time.trim().split(':').fold(0.0) { sum, part -> sum * 60 + part.toDouble() }

    private companion object {
        const val COMMERCIAL = "commercial"
        const val ASSET_PREFIX = "file:///android_asset/"
        val QUARTILES = listOf("onAdFirstQuartile", "onAdMidPoint", "onAdThirdQuartile")
    }
}
