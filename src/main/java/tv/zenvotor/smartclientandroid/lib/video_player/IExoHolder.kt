/*
 * Pairs a PlayerView with an ExoPlayer; creating an ExoHolder attaches the player to the view at
 * once.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

interface IExoHolder {
    val playerView: PlayerView
    val player: ExoPlayer
}

/**
 * Shows [player] in [playerView].
 */
class ExoHolder(
    override val playerView: PlayerView,
    override val player: ExoPlayer
) : IExoHolder {
    init {
        playerView.player = player
    }
}
