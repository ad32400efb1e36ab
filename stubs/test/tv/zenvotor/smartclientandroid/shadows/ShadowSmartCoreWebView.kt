/*
 * Stand-in for the WebView's JavaScript engine, which Robolectric's WebView lacks: a Robolectric
 * shadow of android.webkit.WebView (registered in src/test/resources/robolectric.properties). It
 * runs each evaluated call on StandInCore, the stand-in of the ad core SmartCore, on a bridge
 * thread of its own, hands the JSON-encoded result to the callback on the main looper, and lets the
 * core call the added JavaScript interface from that thread, as a WebView's JavaScript bridge does.
 */
package tv.zenvotor.smartclientandroid.shadows

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import com.squareup.moshi.Moshi
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/**
 * JSON as JSON.stringify and the WebView's result encoding write it.
 */
internal val json = Moshi.Builder().build().adapter(Any::class.java)

@Implements(WebView::class)
class ShadowSmartCoreWebView : ShadowWebView() {

    @field:RealObject
    private lateinit var realView: WebView

    private val mainHandler = Handler(Looper.getMainLooper())

    // One thread at most, ending when idle; calls run one after the other in their order.
    private val bridge = ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue()) {
        Thread(it, "JavaBridge").apply { isDaemon = true }
    }

    private val core by lazy { StandInCore(realView.context.applicationContext, ::callInterface) }

    @Implementation
    override fun loadUrl(url: String?) {
        super.loadUrl(url)
        finishPage(url)
    }

    @Implementation
    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String?,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        finishPage(historyUrl ?: baseUrl)
    }

    @Implementation
    override fun evaluateJavascript(script: String?, resultCallback: ValueCallback<String>?) {
        super.evaluateJavascript(script, resultCallback)
        // A destroyed WebView runs nothing and never calls back.
        if (wasDestroyCalled()) return
        bridge.execute {
            val result = try {
                core.call(script.orEmpty().substringBefore('(').trim(), parseArgs(script.orEmpty()))
                    ?.let { json.toJson(it) } ?: "null"
            } catch (e: Exception) {
                // A script that throws gives null, as in a WebView.
                System.err.println("stand-in core: $script failed: $e")
                "null"
            }
            mainHandler.post { resultCallback?.onReceiveValue(result) }
        }
    }

    @Implementation
    override fun destroy() {
        super.destroy()
        bridge.shutdownNow()
    }

    private fun finishPage(url: String?) {
        mainHandler.post { webViewClient?.onPageFinished(realView, url) }
    }

    /**
     * Calls a @JavascriptInterface method of the interface the core knows by name, on the calling
     * (bridge) thread.
     */
    private fun callInterface(name: String, args: List<Any?>): Any? =
        getJavascriptInterface(INTERFACE_NAME)?.let { target ->
            target.javaClass.methods
                .first { it.name == name && it.parameterCount == args.size && it.isAnnotationPresent(JavascriptInterface::class.java) }
                .invoke(target, *args.toTypedArray())
        }

    /**
     * The literal arguments of a call as the SDK writes it, e.g. f('a', true, 'null', 2);
     * quoted strings, booleans, null and numbers.
     */
    private fun parseArgs(script: String): List<Any?> {
        val text = script.substringAfter('(', "").substringBeforeLast(')')
        val args = mutableListOf<Any?>()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                c == ',' || c.isWhitespace() -> i++
                c == '\'' || c == '"' -> {
                    val value = StringBuilder()
                    i++
                    while (text[i] != c) {
                        if (text[i] == '\\') i++
                        value.append(text[i++])
                    }
                    args += value.toString()
                    i++
                }
                else -> {
                    val end = text.indexOf(',', i).takeIf { it >= 0 } ?: text.length
                    args += when (val token = text.substring(i, end).trim()) {
                        "true" -> true
                        "false" -> false
                        "null", "undefined" -> null
                        else -> token.toDouble()
                    }
                    i = end
                }
            }
        }
        return args
    }

    private companion object {
        const val INTERFACE_NAME = "SmartCoreJsInterface"
    }
}
