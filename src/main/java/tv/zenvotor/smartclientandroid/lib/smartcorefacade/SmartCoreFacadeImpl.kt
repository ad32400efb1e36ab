/*
 * Bridges the app's playback side and a JavaScript ad core. Suspend commands such as loading an
 * ad, clicking through, skipping or starting a slot are forwarded to a lazily resolved
 * JavaScriptProxy. @JavascriptInterface callbacks let the core query and drive the video player,
 * the volume state and the view sizes. Values reported to the core, and metadata fetched from it,
 * are written through Observable2 delegates so other components can watch them. Event callbacks
 * cache the raw ad-info header and refresh metadata under a mutex. Setting publicAd then updates
 * adInfo and adInfoEventType, and setting publicAdSlot updates positionCore and durationCore.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.content.Context
import android.webkit.JavascriptInterface
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.log.LogFilter.Companion.GENERIC
import dev.ixbelio.utils.log.logD
import dev.ixbelio.utils.log.logE
import dev.ixbelio.utils.log.logV
import dev.ixbelio.utils.observable.Observable2
import dev.ixbelio.utils.time.duration.seconds
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.koin.core.get
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoHeader
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPluginError
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.utils.JsonConverter
import tv.zenvotor.smartclientandroid.lib.utils.TrackerRecorder
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.utils.nullIfBlank
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.withProtocol

/**
 * Dependencies are resolved through Koin, using the IKoinDi passed in as the delegate for inject
 * and get.
 */
internal class SmartCoreFacadeImpl(di: IKoinDi) : SmartCoreFacade, IKoinDi by di {
    override val adSlotDelegate: SxAdSlotDelegate by inject()
    override val context: Context by inject()
    override val config: SxConfiguration by inject()
    private val mainScope: MainCoroutineScope by inject()

    /**
     * The proxy is resolved with get on first use rather than through inject, and all command and
     * metadata calls go through it.
     */
    @Suppress("SpellCheckingInspection")
    private val javaScriptProxy: JavaScriptProxy by lazy {
        get<JavaScriptProxy>()
    }

    private val videoPlayerWrapper: SxVideoPlayerWrapper by inject()
    private val trackerRecorder: TrackerRecorder by inject()
    private val mediaVolumeController: IVolumeState by inject()
    private val sizeProvider: SizeProvider by inject()

    companion object {
        // Read as a percentage in onGetCurrentMediaPosition, so after ENDED any position above 95%
        // of the duration counts as the end.
        private const val MAX_POSITION_END_TOLERANCE: Double = 5.0
    }

    /**
     * Holds the last position returned to the core, starting at 0f, so observers see exactly what
     * the core was told.
     */
    internal val mediaPositionObservable = Observable2<Any, Float>(0f)
    private var mediaPosition by mediaPositionObservable

    internal val mediaDurationObservable = Observable2<Any, Float>(0f)
    private var mediaDuration by mediaDurationObservable

    internal val volumeToCoreObservable = Observable2<Any, Float>(0f)
    private var volumeToCore by volumeToCoreObservable

    internal val muteToCoreObservable = Observable2<Any, Boolean>(false)
    private var muteToCore by muteToCoreObservable

    /**
     * Raw header string from the latest onEventCallback. While it is blank, the header the core
     * returns is left as is.
     */
    private var cachedAdInfoHeader = ""

    /**
     * Serializes event-driven refreshes so that writing the cached header and refreshing metadata
     * from it are not interleaved between events.
     */
    private val mutex = Mutex()

    /**
     * Assigning publicAd pushes its info into adInfo. That assignment runs adInfoObserver's
     * callback, which in turn sets adInfoEventType from the header type.
     */
    internal val publicAdObserver = Observable2<Any, SxPublicAd>(SxPublicAd()) {
        adInfo = it.info
    }

    private var publicAd: SxPublicAd by publicAdObserver

    internal val adInfoObserver = Observable2<Any, SxAdInfo>(SxAdInfo()) {
        adInfoEventType = it.header?.type
    }

    private var adInfo: SxAdInfo by adInfoObserver

    internal val adInfoEventTypeObserver = Observable2<Any, SxAdInfoEventType?>(
        null
    )
    private var adInfoEventType: SxAdInfoEventType? by adInfoEventTypeObserver

    /**
     * When the slot has no totals, positionCore falls back to 0.0 and durationCore to -1.0, which
     * is also durationCore's initial value.
     */
    internal val publicAdSlotObserver = Observable2<Any, SxPublicAdSlot>(SxPublicAdSlot()) {
        positionCore = it.totalCommercialsCurrentTime ?: 0.0
        durationCore = it.totalCommercialsDuration?.toDouble() ?: -1.0
    }

    private var publicAdSlot by publicAdSlotObserver

    internal val positionCoreObserver = Observable2<Any, Double>(0.0)
    private var positionCore by positionCoreObserver

    internal val durationCoreObserver = Observable2<Any, Double>(-1.0)
    private var durationCore by durationCoreObserver

    private var prevEventTypeOnDurationLog: SxEventType? = null
    private var prevEventTypeOnPositionLog: SxEventType? = null

    /**
     * The opener, closer and bumper that are present are registered as separator clips before the
     * proxy loads the slot; null entries are dropped.
     */
    override suspend fun <S : SAdSlot<S>> loadAd(adSlot: S) {
        adSlotDelegate.setSeparatorClips(listOfNotNull(adSlot.opener, adSlot.closer, adSlot.bumper))
        javaScriptProxy.loadAd(adSlot)
    }

    @Suppress("SpellCheckingInspection")
    @Throws(IOException::class)
    override suspend fun loadAd(
        adTag: String,
        autoPlay: Boolean,
        opener: String?,
        closer: String?,
        bumper: String?,
        envVars: String?,
        skipAdDuration: Int,
    ) {
        Log.i("$adTag, $autoPlay, $opener, $closer, $bumper")
        // Separator clips are set before the core is asked to load, as in the slot-based overload.
        adSlotDelegate.setSeparatorClips(listOfNotNull(opener, closer, bumper))
        javaScriptProxy.loadAd(adTag, autoPlay, opener, closer, bumper, envVars, skipAdDuration)
    }

    @Deprecated(
        "Use loadAd(adSlot) instead.",
        ReplaceWith("loadAd(adSlot)", "tv.zenvotor.smartclientandroid.lib.smartcorefacade.CoreCommandDispatcher")
    )
    /**
     * Delegates to the interface's default implementation of this deprecated signature.
     */
    @Suppress("Deprecation")
    @Throws(IOException::class)
    override suspend fun loadAd(
        adTag: String,
        opener: String?,
        closer: String?,
        bumper: String?,
        envVars: String?,
        skipAdDuration: Int,
    ) = super.loadAd(adTag, opener, closer, bumper, envVars, skipAdDuration)

    /**
     * Returns whatever the proxy reports and logs it on the way out.
     */
    override suspend fun clickThrough() = javaScriptProxy.clickThrough().logV {
        message = "-> $it"
    }

    @Suppress("SpellCheckingInspection")
    override suspend fun skipCurrentAd() {
        Log.d()
        javaScriptProxy.skipCurrentAd()
    }

    @Suppress("SpellCheckingInspection")
    override suspend fun startAdSlot() {
        Log.d()
        javaScriptProxy.startAdSlot()
    }

    @Suppress("SpellCheckingInspection")
    @Throws(IOException::class)
    override suspend fun getAdInfo(): SxAdInfo? = javaScriptProxy.getAdInfo().logV {
        message = "-> $it"
        logFilter = GENERIC("getAdInfo", 1.seconds)
    }

    @Suppress("SpellCheckingInspection")
    @Throws(IOException::class)
    override suspend fun getPublicAd(): SxPublicAd? = javaScriptProxy.getPublicAd()?.apply {
        // The cached header arrives with escaped quotes and may be wrapped in quotes, so \"
        // becomes " and the outer quotes are stripped before Moshi parses it. A blank string, or a
        // parse result of null, keeps the header the core returned. Malformed JSON makes the parse
        // throw.
        info.header = cachedAdInfoHeader
            .replace("\\\"", "\"").removeSurrounding("\"").nullIfBlank()?.let { adInfoHeader ->
                JsonConverter.moshi.adapter(SxAdInfoHeader::class.java).fromJson(adInfoHeader)
            } ?: info.header
    }.logV {
        message = "-> $it"
        logFilter = GENERIC("getPublicAd", 1.seconds)
    }

    @Suppress("SpellCheckingInspection")
    @Throws(IOException::class)
    override suspend fun getPublicAdSlot(): SxPublicAdSlot? = javaScriptProxy.getPublicAdSlot().logV {
        message = "-> $it"
        logFilter = GENERIC("getPublicAdSlot", 1.seconds)
    }

    @Suppress("SpellCheckingInspection")
    @Throws(IOException::class)
    override suspend fun getAdVerification(): List<SxAdVerification>? = javaScriptProxy.getAdVerification().logV {
        message = "-> $it"
        logFilter = GENERIC("getAdVerification", 1.seconds)
    }

    @Throws(IOException::class)
    override suspend fun getPluginError(): SxPluginError? = javaScriptProxy.getPluginError()

    /**
     * Only the proxy is released here.
     */
    override fun release() {
        Log.i()
        javaScriptProxy.release()
    }

    // Callbacks invoked by the JavaScript core.
    @Suppress("SpellCheckingInspection")
    @JavascriptInterface
    override fun onAdTagLoaded(usesAutoPlay: Boolean) {
        // The proxy is told first, then the slot delegate.
        Log.d("usesAutoPlay=$usesAutoPlay")
        javaScriptProxy.onAdTagLoaded(usesAutoPlay)
        adSlotDelegate.onAdTagLoaded(usesAutoPlay)
    }

    @Suppress("SpellCheckingInspection")
    @JavascriptInterface
    override fun onLoadMedia(url: String, autoPlay: Boolean, disableSeeking: Boolean) {
        // The load is launched on the main scope, and the call returns to JavaScript at once;
        // asUnit discards the Job. Android runs JavascriptInterface methods on a WebView
        // background thread, not the main one.
        mainScope.launchEx {
            Log.i("url=$url; autoPlay=$autoPlay; disableSeeking=$disableSeeking")
            adSlotDelegate.load(url.withProtocol, autoPlay, disableSeeking)
        }.asUnit()
    }

    @Suppress("SpellCheckingInspection")
    @JavascriptInterface
    override fun getError(): String = (adSlotDelegate.latestError?.message ?: "").logE {
        message = "-> $it"
    }

    @JavascriptInterface
    @Throws(InterruptedException::class)
    override fun onGetCurrentMediaPosition(): Float = runBlocking(Dispatchers.Main) {
        // Once the content has ended, report the full duration as position.
        val isContentEnd = eventType == SxEventType.ENDED &&
                videoPlayerWrapper.duration * (1 - MAX_POSITION_END_TOLERANCE / 100) < videoPlayerWrapper.position

        // Example: after ENDED, with duration 30000 and position 29000, 29000 is above 30000 ×
        // 0.95 = 28500, so the duration is used: 30000 / 1000 = 30.0. Values below zero are
        // clamped to 0f.
        mediaPosition = ((if (isContentEnd) {
            videoPlayerWrapper.duration
        } else {
            videoPlayerWrapper.position
        }) / 1000f).coerceAtLeast(0f)

        return@runBlocking mediaPosition.logV {
            message = "mediaPosition=$it"
        }
    }

    @JavascriptInterface
    override fun onGetCurrentMediaDuration(): Float {
        // The duration is scaled by 1/1000 and clamped, so a negative duration from the player is
        // reported as 0f.
        mediaDuration = (videoPlayerWrapper.duration / 1000f).coerceAtLeast(0f)

        return mediaDuration.logV { message = "duration=$it" }
    }

    @JavascriptInterface
    override fun onSetVolume(volume: Float) {
        Log.d("volume=$volume")
        mediaVolumeController.volume = volume
    }

    @JavascriptInterface
    override fun onGetVolume(): Float {
        // The current volume is mirrored into volumeToCore before being returned, so observers see
        // what the core received.
        volumeToCore = mediaVolumeController.volume

        return volumeToCore.logD { message = "-> $it" }
    }

    @JavascriptInterface
    override fun onIsMuted(): Boolean {
        // Same mirroring as the volume, for the mute flag.
        muteToCore = mediaVolumeController.mute

        return muteToCore.logD { message = "-> $it" }
    }

    @JavascriptInterface
    override fun onSetMute(shouldMute: Boolean) {
        Log.d("mute=$shouldMute")
        mediaVolumeController.mute = shouldMute
    }

    @JavascriptInterface
    override fun onIsPaused(): Boolean = (!videoPlayerWrapper.playWhenReady).logD {
        message = "-> $it"
    }

    @JavascriptInterface
    override fun onPause() {
        Log.d()
        videoPlayerWrapper.playWhenReady = false
    }

    @JavascriptInterface
    override fun onPlay() {
        Log.d()
        videoPlayerWrapper.playWhenReady = true
    }

    @JavascriptInterface
    override fun onSeek(offset: Long) {
        // Like onLoadMedia, the seek is launched on the main scope and the callback returns
        // without waiting for it.
        mainScope.launchEx {
            Log.d("offset=$offset")
            adSlotDelegate.seek(offset)
        }.asUnit()
    }

    @Suppress("SpellCheckingInspection")
    @JavascriptInterface
    override fun onEventCallback(adInfoHeader: String?) {
        // Events arriving while loaded is false are dropped without caching their header.
        if (loaded) {
            mainScope.launchEx(mutex = mutex) {
                cachedAdInfoHeader = adInfoHeader.orEmpty()
                refreshMetaData()
                Log.d("type=${adInfo.header?.type} ($adInfoHeader)")
            }.asUnit()
        }
    }

    @Suppress("SpellCheckingInspection")
    @JavascriptInterface
    override fun onCoreRequestedUrl(url: String) {
        // Each URL the core requests is handed to the tracker recorder.
        trackerRecorder.onNewUrl(url)
    }

    @JavascriptInterface
    override fun onRequestUrlFailed(url: String, exception: String?) {
        // A failed request is only logged; nothing else reacts to it.
        Log.e("exception when requesting $url\n$exception")
    }

    override suspend fun refreshMetaData(): Boolean {
        var success = true

        // getPublicAd already merges the cached header, and it is merged again here before the
        // assignment that starts the adInfo cascade. A null from the proxy leaves publicAd
        // unchanged and marks the refresh as failed.
        getPublicAd()?.let { publicAd ->
            publicAd.info.header = cachedAdInfoHeader
                .replace("\\\"", "\"").removeSurrounding("\"").nullIfBlank()?.let { adInfoHeader ->
                    JsonConverter.moshi.adapter(SxAdInfoHeader::class.java).fromJson(adInfoHeader)
                } ?: publicAd.info.header
            this.publicAd = publicAd
        } ?: run { success = false }

        // Both fetches run even if the first one returned null. The result is true only when both
        // values were present.
        getPublicAdSlot()?.let { publicAdSlot ->
            this.publicAdSlot = publicAdSlot
        } ?: run { success = false }

        return success
    }

    override var eventType: SxEventType?
        get() = javaScriptProxy.eventType
        set(value) {
            // Once the type is ENDED, only PLAYER_PLAY may replace it. For example, ENDED followed
            // by PLAYER_PAUSE is ignored, and so is a repeated ENDED, while ENDED followed by
            // PLAYER_PLAY is stored.
            if (!(eventType == SxEventType.ENDED && value != SxEventType.PLAYER_PLAY)) {
                Log.i("setEventType($value)", GENERIC("eventType"))
                javaScriptProxy.eventType = value
            }
        }

    override var eventTypeUnfiltered: SxEventType?
        get() = javaScriptProxy.eventTypeUnfiltered
        set(value) {
            javaScriptProxy.eventTypeUnfiltered = value
        }

    @Suppress("RedundantNullableReturnType")
    @Throws(InterruptedException::class)
    @JavascriptInterface
    override fun getPlayerSize(): String? = runBlocking(Dispatchers.Main) {
        // Blocks on the main dispatcher, like the position query, and returns the size's toString
        // form, never null.
        return@runBlocking sizeProvider
            .playerSize
            .toString()
    }

    @Suppress("RedundantNullableReturnType")
    @Throws(InterruptedException::class)
    @JavascriptInterface
    override fun getViewportSize(): String? = runBlocking(Dispatchers.Main) {
        // Same approach as getPlayerSize, reading the viewport size instead.
        return@runBlocking sizeProvider
            .viewportSize
            .toString()
    }
}
