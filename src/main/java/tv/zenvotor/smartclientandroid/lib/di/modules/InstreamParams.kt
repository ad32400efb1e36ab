/*
 * Holds what an instream ad instance is built from, in one of two forms. One is a player wrapper
 * alone, the other a player delegate with its own surface and overlay views. Each secondary
 * constructor nulls the fields of the other form. surface and overlay fall back to the wrapper's
 * player view whenever their own view is null, and that fallback throws unless the wrapper is an
 * IExoHolder whose player view has those children.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.view.View
import android.view.ViewGroup
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.instream.SxInstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.video_player.IExoHolder
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

/**
 * Either playerWrapper or playerDelegate (with its surface and overlay) is set.
 */
data class InstreamParams(
    val playerWrapper: SxInstreamVideoPlayerWrapper?,
    val playerDelegate: SxInstreamPlayerDelegate?,
    val surfaceView: View?,
    val overlayContainer: ViewGroup?,
    override val config: SxConfiguration,
    val adSlots: List<SxSequencerAdSlot>,
) : IParams {

    /**
     * Wrapper form: the surface and overlay both come from the wrapper's player view.
     */
    constructor(
        wrapper: SxInstreamVideoPlayerWrapper,
        config: SxConfiguration,
        adSlots: List<SxSequencerAdSlot>
    ) : this(wrapper, null, null, null, config, adSlots)

    /**
     * Delegate form: the getters return the given views and never touch the cast.
     */
    constructor(
        playerDelegate: SxInstreamPlayerDelegate,
        surfaceView: View,
        overlayContainer: ViewGroup,
        config: SxConfiguration,
        adSlots: List<SxSequencerAdSlot>
    ) : this(null, playerDelegate, surfaceView, overlayContainer, config, adSlots)

    /**
     * Without a surface of its own, the wrapper's player view supplies it.
     */
    val surface: View
        get() = surfaceView ?: (playerWrapper as IExoHolder).playerView.videoSurfaceView!!

    /**
     * Uses the same fallback as surface. With neither overlayContainer nor a wrapper set, the cast
     * throws.
     */
    val overlay: ViewGroup
        get() = overlayContainer ?: (playerWrapper as IExoHolder).playerView.overlayFrameLayout!!
}
