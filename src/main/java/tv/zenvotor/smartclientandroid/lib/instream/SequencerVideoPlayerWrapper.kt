package tv.zenvotor.smartclientandroid.lib.instream

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption
import tv.zenvotor.smartclientandroid.lib.utils.Constants
import tv.zenvotor.smartclientandroid.lib.utils.IntervalExecutor
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.video_player.AbsVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

/**
 * Runs the deprecated SxInstreamPlayerDelegate as an SxInstreamVideoPlayerWrapper. The delegate
 * reports its playback states through SxSequencer.latestPlaybackState; it has no callbacks for
 * time, so position and duration are polled from it while media is shown.
 */
class SequencerVideoPlayerWrapper(
    private val delegate: SxInstreamPlayerDelegate,
    di: IKoinDi
) : AbsVideoPlayerWrapper(), SxInstreamVideoPlayerWrapper, IKoinDi by di {

    private val mainScope: MainCoroutineScope by inject()

    private val config: SxConfiguration by inject()

    private val updateJob = IntervalExecutor(Constants.TIME_UPDATE_INTERVAL, mainScope, true) {
        readTimes()
    }

    init {
        playWhenReadyControllable.observe { active ->
            mainScope.launchEx {
                delegate.setPlaybackActive(active)
            }
        }
        mainScope.launchEx {
            delegate.applyLayoutConfiguration(config.layoutConfiguration)
        }
    }

    override suspend fun loadContent() {
        updateJob.active = true
        delegate.showContent()
        readTimes()
    }

    override fun loadAd(url: String, closedCaptions: List<SxClosedCaption>) {
        super.loadAd(url, closedCaptions)
        updateJob.active = true
        mainScope.launchEx {
            delegate.showAd(url)
            readTimes()
        }.asUnit()
    }

    override suspend fun sequenceFinished() {
        updateJob.active = false
        delegate.sequenceFinished()
    }

    /**
     * Read right after a media switch too, so the times of the previous media do not linger. An
     * unknown duration (null or negative) reads as -1, as before any media is shown.
     */
    private fun readTimes() {
        position = delegate.getCurrentVideoPosition() ?: 0L
        duration = (delegate.getCurrentVideoDuration() ?: -1L).coerceAtLeast(-1L)
    }

    override suspend fun seek(offset: Long) = delegate.seek(offset)

    override suspend fun onContentVideoSought(
        remainingAdSlots: List<SxSequencerAdSlot>,
        removedAdSlots: List<SxSequencerAdSlot>
    ): List<SxSequencerAdSlot> = delegate.onContentVideoSought(remainingAdSlots, removedAdSlots)
}
