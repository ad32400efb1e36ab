/*
 * Loads a video URL into the shared player. It builds a progressive source for the URL and, when a
 * caption matches the device language, merges in a WebVTT subtitle source. It prepares the player
 * with that source and, if given, seeks to a start point. Last, it sets autoplay and whether the
 * controller is shown. The player and view come from the holder passed in. One data source
 * factory, built when the loader is created, serves both content and subtitles.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.MimeTypes
import dev.ixbelio.utils.log.Log
import java.util.Locale
import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption
import tv.zenvotor.smartclientandroid.lib.utils.Constants
import tv.zenvotor.smartclientandroid.lib.utils.getExoUserAgentRawAndAppendOwn

interface IExoVideoLoader : IExoHolder {

    /**
     * By default playback starts at the default position, plays at once, hides the controller and
     * has no captions.
     */
    fun loadMedia(
        mediaUrl: String,
        initPosition: Long? = null,
        initWindowIndex: Int? = null,
        autoPlay: Boolean = true,
        disableSeeking: Boolean = true,
        closedCaptions: List<SxClosedCaption> = emptyList(),
    )

    class ExoVideoLoader(playerHolder: IExoHolder) : IExoVideoLoader, IExoHolder by playerHolder {

        companion object {
            private fun createDataSourceFactory(
                context: Context,
                userAgent: String,
            ) = DefaultDataSourceFactory(
                context,
                userAgent,
                DefaultBandwidthMeter.Builder(context).build())
        }

        // The user agent is read once here, from the surface view if it has one, else from
        // Constants.USER_AGENT. Later changes to the view's agent do not reach this factory.
        private val dataSourceFactory: DataSource.Factory =
            createDataSourceFactory(
                context = playerHolder.playerView.context,
                userAgent = (playerView.videoSurfaceView?.getUserAgent()
                    ?: Constants.USER_AGENT).getExoUserAgentRawAndAppendOwn()
            )

        private fun buildMediaSource(
            uri: String,
            closedCaptions: List<SxClosedCaption>,
        ): BaseMediaSource {
            val contentSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(uri))

            // This is the bare language code, such as "en" for an English locale. It must equal a
            // caption's language exactly to match.
            val language = Locale.getDefault().language

            // Only the first matching caption is used. An empty list or no match gives null, so
            // the content plays without subtitles.
            val subtitleSource = closedCaptions.firstOrNull { it.language == language }?.let {
                SingleSampleMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(
                        Uri.parse(it.fileURL.withProtocol),
                        Format.createTextSampleFormat(
                            null,
                            MimeTypes.TEXT_VTT,
                            Format.NO_VALUE,
                            language
                        ),
                        C.TIME_UNSET
                    )
            }

            // Merging plays the subtitle track beside the video in one source, so the player can
            // render both.
            return if (subtitleSource != null)
                MergingMediaSource(contentSource, subtitleSource)
            else
                contentSource
        }

        override fun loadMedia(
            mediaUrl: String,
            initPosition: Long?,
            initWindowIndex: Int?,
            autoPlay: Boolean,
            disableSeeking: Boolean,
            closedCaptions: List<SxClosedCaption>,
        ) {
            Log.i(
                "videoUri=$mediaUrl; disableSeeking=$disableSeeking; " +
                        "initPosition=$initPosition; initWindowIndex=$initWindowIndex; " +
                        "userAgent=${playerView.videoSurfaceView?.getUserAgent()}; " +
                        "closedCaptions=$closedCaptions, " +
                        "player#=${player.hashCode()}"
            )

            // resetPosition is true only when no start position is given, so the player starts
            // from its default. resetState true drops the state of whatever was loaded before.
            player.prepare(
                buildMediaSource(mediaUrl, closedCaptions),
                initPosition == null,
                true,
            )
            // Seeking comes after prepare, so it acts on the new source. A window index given
            // without a position is ignored.
            if (initPosition != null) {
                if (initWindowIndex != null) {
                    player.seekTo(initWindowIndex, initPosition)
                } else
                    player.seekTo(initPosition)
            }
            player.playWhenReady = autoPlay
            // With seeking disabled, the controller is hidden, so the user has no on-screen way to
            // seek.
            playerView.useController = !disableSeeking
        }
    }

}
