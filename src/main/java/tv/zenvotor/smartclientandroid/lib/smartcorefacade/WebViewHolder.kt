package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.utils.JsonConverter

/**
 * Runs SmartCore (the asset smartclientcore.min.js) in the page of a WebView, with the
 * SmartCoreJsInterface added as [JS_INTERFACE_NAME]. Scripts are evaluated only after the page has
 * finished loading.
 */
internal class WebViewHolder(koinDi: IKoinDi) : IWebViewHolder, IKoinDi by koinDi {

    private val context: Context by inject()
    private val mainScope: MainCoroutineScope by inject()
    private val jsInterface: SmartCoreJsInterface by inject()

    private var webView: WebView? = null

    /**
     * Gets true once the page has finished loading.
     */
    var onPageFinishedCalled: Channel<Boolean>? = null

    private val pageMutex = Mutex()
    private var pageFinished = false

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initialize() {
        onPageFinishedCalled = Channel(Channel.CONFLATED)
        // The WebView is created and used on the main thread only.
        mainScope.launchEx {
            webView = WebView(context).apply {
                settings.javaScriptEnabled = true
                addJavascriptInterface(jsInterface, JS_INTERFACE_NAME)
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        mainScope.launchEx { this@WebViewHolder.onPageFinished(true) }
                    }
                }
                loadDataWithBaseURL(ASSET_BASE_URL, PAGE, "text/html", "utf-8", null)
            }
        }
    }

    override suspend fun evaluateJavaScript(script: String): String? {
        // Only the first call waits for the page; the calls after it go on at once.
        pageMutex.withLock {
            if (!pageFinished) {
                pageFinished = suspendUntilOnPageFinishedGetsCalled(onPageFinishedCalled ?: return null)
            }
        }
        val result = Channel<String?>(1)
        withContext(Dispatchers.Main) {
            webView?.evaluateJavascript(script) { result.trySend(it) } ?: result.trySend(null)
        }
        return result.receive()
    }

    override fun release() {
        onPageFinishedCalled?.close()
        mainScope.launchEx {
            webView?.destroy()
            webView = null
        }
    }

    companion object {
        const val JS_INTERFACE_NAME = "SmartCoreJsInterface"

        private const val ASSET_BASE_URL = "file:///android_asset/"
        private const val PAGE =
            "<html><head><script src=\"smartclientcore.min.js\"></script></head><body></body></html>"

        /**
         * Decodes a JSON-encoded JavaScript string, e.g. "\"abc\"" gives abc, and JavaScript null
         * gives null. Any other text comes back as it is.
         */
        fun parseJsString(s: String): String? =
            if (s.startsWith("\"")) JsonConverter.moshi.adapter(String::class.java).fromJson(s)
            else s.takeUnless { it == "null" }
    }
}
