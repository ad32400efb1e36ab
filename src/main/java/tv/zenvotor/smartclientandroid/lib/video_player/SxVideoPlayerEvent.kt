package tv.zenvotor.smartclientandroid.lib.video_player

/**
 * A snapshot of a video player: state, position and duration in ms (-1 while unknown) and the
 * media it plays.
 */
data class SxVideoPlayerEvent(
    val playbackState: PlaybackState = PlaybackState.IDLE,
    val position: Long = 0L,
    val duration: Long = -1L,
    val mediaUrl: String? = null
)
