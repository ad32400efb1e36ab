/*
 * Drives the ad player running inside a WebView by building JavaScript calls, evaluating them and
 * turning the returned strings into DTOs. loadAd injects a playAdWithURL call and marks the ad tag
 * as loading. Any startAdSlot request made during that window is postponed and replayed from
 * onAdTagLoaded on the main coroutine scope. Event types flow from eventTypeUnfiltered into
 * eventType, whose callback records the last dispatched event and its time before observers see
 * it. The getters unescape quotes in the evaluated result and decode it with Moshi.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.content.Context
import com.squareup.moshi.Types
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.log.LogContext
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import dev.ixbelio.utils.observable.ObservableParams2
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import org.koin.core.get
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPluginError
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.utils.applyDebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.utils.JsonConverter
import tv.zenvotor.smartclientandroid.lib.utils.nullIfBlank

/**
 * Communicates with the JavaScript instance to pass data and hold events and ad specific
 * parameters.
 */
internal class WebViewController(
    di: IKoinDi
) : JavaScriptProxy, IWebViewHolder by di.get<IWebViewHolder>(), IKoinDi by di {

    override val jsInterface: SmartCoreJsInterface by inject()

    internal val mainScope: MainCoroutineScope by inject()

    override val context: Context by inject()

    override val config: SxConfiguration by inject()

    init {
        // This init block runs before the later property initializers, so initialize() executes
        // while eventTypeMutex and both observables are still uninitialized.
        initialize()
    }

    internal val eventTypeMutex = Mutex()
    /**
     * Because notifyOnChangedValueOnly is false, setting the same event twice still runs the
     * callback, so prevDispatchedEventAt is refreshed on every set.
     */
    internal val eventTypeObservable: IObservable2<Any, SxEventType?> = Observable2(
        ObservableParams2<Any, SxEventType?>(null, notifyOnChangedValueOnly = false) {
            prevDispatchedEvent = it
            prevDispatchedEventAt = System.currentTimeMillis()
        }
    )
    override var eventType by eventTypeObservable
    /**
     * Each value written to eventTypeUnfiltered is copied into eventType, so one write triggers
     * both observables in turn.
     */
    internal val eventTypeUnfilteredObservable: IObservable2<Any, SxEventType?> = Observable2(
        ObservableParams2<Any, SxEventType?>(null, notifyOnChangedValueOnly = false) {
            eventType = it
        }
    )
    override var eventTypeUnfiltered by eventTypeUnfilteredObservable

    init {
        // Sends every event type to SmartCore; the unfiltered one arrives here through eventType.
        eventTypeObservable.observe(EventTypeObservable(this))
    }

    internal var firstPlayReceived: Boolean = false

    // whether the ad tag is still loading
    private var adTagIsLoading = false

    // whether startAdSlot was requested while the ad tag was still loading
    private var startAdSlotPostponed: Boolean = false

    private var prevDispatchedEvent: SxEventType? = null

    private var prevDispatchedEventAt: Long? = null

    override suspend fun <S : SAdSlot<S>> loadAd(adSlot: S) {
        // Set before the script runs so that a startAdSlot arriving before onAdTagLoaded is
        // postponed; it stays true until onAdTagLoaded clears it.
        adTagIsLoading = true
        adSlot.applyContextAndConfig(context, config)
            .applyDebugSettings()
            .run {
                // Arguments are positional and must match playAdWithURL's parameters. Strings and
                // skipAdDuration are single-quoted, booleans are inserted bare, and envVars is
                // serialised to JSON first.
                val javaScript = "playAdWithURL(" +
                    "'${adTag}', " +
                    "${autoPlay}, " +
                    "'${opener}', " +
                    "${forceOpener}, " +
                    "'${closer}', " +
                    "${forceCloser}, " +
                    "'${bumper}', " +
                    "${forceBumper}, " +
                    "'${envVars.toJson()}', " +
                    "'${skipAdDuration}');"

                // execute play ad == load ad tag
                evaluateJavaScript(javaScript)
            }
    }

    /**
     * Is called when the ad tag has been loaded.
     * Starts the ad slot if its start was postponed while the ad tag was loading.
     */
    override fun onAdTagLoaded(usesAutoPlay: Boolean) {
        Log.i("autoPlay=${usesAutoPlay}")
        // Cleared before the replay so the replayed startAdSlot evaluates its script instead of
        // postponing itself again.
        adTagIsLoading = false
        if (startAdSlotPostponed) {
            startAdSlotPostponed = false
            mainScope.launchEx {
                startAdSlot()
            }
        }
    }

    /**
     * Returns null when evaluation yields null or the parsed string is blank.
     */
    override suspend fun clickThrough(): String? =
        evaluateJavaScript("clickThrough();")
            ?.let { WebViewHolder.parseJsString(it) }
            .nullIfBlank()

    /**
     * Example: a result of "{\"id\":1}" with outer quotes becomes {"id":1} after unescaping and
     * stripping the quotes. Malformed JSON makes Moshi throw an IOException.
     */
    @Throws(IOException::class)
    override suspend fun getAdInfo(): SxAdInfo? =
        evaluateJavaScript("getAdInfo();")
            ?.replace("\\\"", "\"")
            ?.removeSurrounding("\"")
            ?.nullIfBlank()
            ?.let { JsonConverter.moshi.adapter(SxAdInfo::class.java).fromJson(it) }

    /**
     * The second replace unescapes one more level. For example, \\\" becomes \" after the first
     * pass and " after the second.
     */
    @Throws(IOException::class)
    override suspend fun getPublicAd(): SxPublicAd? =
        evaluateJavaScript("getPublicAd();")
            ?.replace("\\\"", "\"")
            ?.replace("\\\"", "\"")
            ?.removeSurrounding("\"")
            ?.nullIfBlank()
            ?.let { JsonConverter.moshi.adapter(SxPublicAd::class.java).fromJson(it) }

    @Throws(IOException::class)
    override suspend fun getPublicAdSlot(): SxPublicAdSlot? =
        evaluateJavaScript("getPublicAdSlot();")
            ?.replace("\\\"", "\"")
            ?.removeSurrounding("\"")
            ?.nullIfBlank()
            ?.let { JsonConverter.moshi.adapter(SxPublicAdSlot::class.java).fromJson(it) }

    /**
     * No surrounding quotes are stripped here, so the unescaped result must already be a bare JSON
     * array for decoding to succeed.
     */
    @Throws(IOException::class)
    override suspend fun getAdVerification(): List<SxAdVerification>? =
        evaluateJavaScript("getAdVerification();")
            ?.replace("\\\"", "\"")
            ?.nullIfBlank()
            ?.let {
                JsonConverter.moshi
                    .adapter<List<SxAdVerification>>(
                        Types.newParameterizedType(List::class.java, SxAdVerification::class.java)
                    )
                    .fromJson(it)
            }

    override suspend fun skipCurrentAd() {
        evaluateJavaScript("skipAd();").asUnit()
    }

    override suspend fun startAdSlot() {
        Log.i()
        // Only a flag is stored, so several calls during loading collapse into a single replay.
        if (adTagIsLoading) {
            startAdSlotPostponed = true
        } else {
            evaluateJavaScript("startAdSlot();")
        }
    }

    @Throws(IOException::class)
    override suspend fun getPluginError(): SxPluginError? {
        Log.i()
        // The raw result is logged before decoding; a result that is blank after unescaping
        // returns null.
        return evaluateJavaScript("getError();")?.run {
            LogContext().also { logContext ->
                logContext.message = "getPluginError returned $this"
                Log.i(logContext.m, logContext.f)
            }
            replace("\\\"", "\"")
                .removeSurrounding("\"")
                .nullIfBlank()
                ?.let { JsonConverter.moshi.adapter(SxPluginError::class.java).fromJson(it) }
        }
    }
}
