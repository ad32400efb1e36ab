/*
 * Adapts an ExoPlayer to the SDK's player wrapper. The player listener turns ExoPlayer state codes
 * into PlaybackState and records errors. Once an ad is loaded, a repeating main-scope executor
 * polls position and duration every TIME_UPDATE_INTERVAL. Changes to the wrapper's playWhenReady
 * are pushed to the player, and media loading goes through the delegated IExoVideoLoader.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption
import tv.zenvotor.smartclientandroid.lib.utils.AbsIntervalExecutor
import tv.zenvotor.smartclientandroid.lib.utils.Constants
import tv.zenvotor.smartclientandroid.lib.utils.IntervalExecutor

/**
 * An [SxVideoPlayerWrapper] over an ExoPlayer: the player's state comes from its listener, its
 * position and duration from [updateJob], and playWhenReady goes to the player.
 */
open class ExoWrapper(
    playerHolder: IExoHolder,
    videoLoader: IExoVideoLoader,
) : AbsVideoPlayerWrapper(), IExoVideoLoader by videoLoader {

    /**
     * Copies the player's position and duration while active.
     */
    val updateJob: AbsIntervalExecutor =
        IntervalExecutor(Constants.TIME_UPDATE_INTERVAL, MainCoroutineScope(), true) {
            updatePosition()
        }

    init {
        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                updatePosition()
                // Position and duration are refreshed before the state is set, so they match the
                // player at the moment of the change.
                this@ExoWrapper.playbackState = when (playbackState) {
                    Player.STATE_BUFFERING -> PlaybackState.BUFFERING
                    // READY splits on playWhenReady; for example, READY with playWhenReady false
                    // gives PAUSED. Any other code gives IDLE.
                    Player.STATE_READY -> if (playWhenReady) PlaybackState.PLAYING else PlaybackState.PAUSED
                    Player.STATE_ENDED -> PlaybackState.ENDED
                    else -> PlaybackState.IDLE
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                this@ExoWrapper.playbackState = PlaybackState.ERROR(error)
            }
        })
        playWhenReadyControllable.observe { player.playWhenReady = it }
    }

    private fun updatePosition() {
        // A negative position becomes 0, and an unset duration (C.TIME_UNSET) becomes -1, the
        // wrapper's value for unknown.
        position = player.currentPosition.coerceAtLeast(0L)
        duration = player.duration.takeUnless { it == C.TIME_UNSET } ?: -1L
    }

    /**
     * Plays the clip without seeking; it starts when playWhenReady is set.
     */
    override fun loadAd(url: String, closedCaptions: List<SxClosedCaption>) {
        super.loadAd(url, closedCaptions)
        // Polling starts with an ad load; before that, position changes only when the player's
        // state changes.
        updateJob.active = true
        loadMedia(url, autoPlay = playWhenReady, disableSeeking = true, closedCaptions = closedCaptions)
    }

    /**
     * Runs on the main thread, where the player is driven.
     */
    open suspend fun seek(offset: Long) = withContext(Dispatchers.Main) {
        player.seekTo(offset)
    }
}
