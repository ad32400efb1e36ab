package tv.zenvotor.smartclientandroid.lib.video_player

import android.content.Context
import android.view.View
import android.webkit.WebSettings
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory

fun createDefaultPlayer(context: Context): ExoPlayer = ExoPlayerFactory.newSimpleInstance(context)

/**
 * A protocol-relative url ("//host/path") gets https; any other url stays as it is.
 */
val String.withProtocol: String
    get() = if (startsWith("//")) "https:$this" else this

/**
 * The system's user agent, as its web views send it.
 */
fun View.getUserAgent(): String? = WebSettings.getDefaultUserAgent(context)
