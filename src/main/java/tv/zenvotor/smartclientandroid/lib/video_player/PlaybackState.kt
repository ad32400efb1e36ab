package tv.zenvotor.smartclientandroid.lib.video_player

/**
 * The state of a video player.
 */
sealed class PlaybackState {
    val name: String
        get() = javaClass.simpleName

    override fun toString() = name

    object IDLE : PlaybackState()
    object PLAYING : PlaybackState()
    object PAUSED : PlaybackState()
    object BUFFERING : PlaybackState()
    object ENDED : PlaybackState()

    /**
     * Playback failed, with [exception] when the player told one.
     */
    data class ERROR(val exception: Exception? = null) : PlaybackState() {
        override fun toString() = "$name($exception)"
    }
}
