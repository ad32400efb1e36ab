/*
 * Runs an instream ad clip on top of the shared ad-slot behaviour. load reports the clip request
 * to the sequencer's state machine, delegates to the base class, then stores the URL. When the ad
 * tag loads, the class subscribes to the ad-info and public-ad streams; onContentRequested ends
 * both subscriptions. Ad-info events set the overlay's progress and skip controls, start OMID on
 * verification and decide when the slot completes. A public-ad start event loads the stored clip
 * into the player, so load must have run first because requestedClip is lateinit and reading it
 * unset throws.
 */
package tv.zenvotor.smartclientandroid.lib.instream

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.observable.IObservable2
import org.koin.core.inject
import org.koin.core.qualifier.TypeQualifier
import tv.zenvotor.smartclientandroid.lib.SxSequencer
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamEvent
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdSlotDelegate
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

internal class InstreamPlayerDelegate(
    koinDi: IKoinDi,
) : SxAdSlotDelegate(koinDi) {

    internal val sequencer : SxSequencer by inject()

    override val playerWrapper: SxInstreamVideoPlayerWrapper by inject()

    private val adInfoObserver: IObservable2<Any?, SxAdInfo> by inject(TypeQualifier(SxAdInfo::class))

    private val publicAdObserver: IObservable2<Any?, SxPublicAd> by inject(TypeQualifier(SxPublicAd::class))

    private lateinit var requestedClip: String

    override suspend fun load(url: String, autoPlay: Boolean, disableSeeking: Boolean) {
        sequencer.stateMachine.event = InstreamEvent.AdClipRequested(url, autoPlay, disableSeeking)
        super.load(url, autoPlay, disableSeeking)
        // Assigned only after super.load returns, so if that call throws, the previous URL, or
        // none, stays stored.
        requestedClip = url
    }

    /**
     * Reverses what onAdTagLoaded and ad start set up before content plays: both stream
     * subscriptions end, the overlay hides and media is unmuted.
     */
    internal fun onContentRequested() {
        adInfoUnObserve()
        publicAdUnObserve()
        adOverlayContainer.isVisible = false
        mediaVolumeController.mute = false
    }

    override fun onAdTagLoaded(usesAutoPlay: Boolean) {
        super.onAdTagLoaded(usesAutoPlay)
        Log.i("autoPlay=$usesAutoPlay")
        adInfoUnObserve = adInfoObserver.observe {
            onNewEvent(it)
        }

        publicAdUnObserve = publicAdObserver.observe {
            onNewPublicAd(it)
        }

        // Only in auto-play mode does this method start the slot, launched on the main scope.
        if (usesAutoPlay) {
            mainScope.launchEx {
                facade.startAdSlot()
            }
        }
    }

    override fun onAdSlotComplete() {
        super.onAdSlotComplete()
        adOverlayContainer.isVisible = false
    }

    override suspend fun seek(offset: Long) {
        playerWrapper.seek(offset)
    }

    private fun IOnChangedScope2<out Any?, SxAdInfo>.onNewEvent(adInfo: SxAdInfo) {
        Log.i("adInfo=$adInfo")

        // Recomputed on every event, so the progress bar follows whichever variant the latest ad
        // info reports.
        adOverlayContainer.progressVisible = adInfo.variant in config.variantsWithProgress

        when (adInfo.header?.type) {
            SxAdInfoEventType.ON_AD_PLAYBACK_FINISHED -> {
                adOverlayContainer.skipVisible = false
            }
            SxAdInfoEventType.ON_AD_VERIFICATION_DETECTED -> {
                mainScope.launchEx {
                    omidInitialize(this@InstreamPlayerDelegate)
                }
            }
            SxAdInfoEventType.ON_AD_SKIPPABLE_STATE_CHANGE -> {
                // Reads the skippable flag from the latest public ad, not from this adInfo.
                adOverlayContainer.skipVisible = publicAdObserver.value.isSkippable
            }
            SxAdInfoEventType.ON_AD_SKIPPED -> {
                adOverlayContainer.skipVisible = false
                wasSkipped = true

                // ON_AD_SLOT_COMPLETE may have held completion back while wasSkipped was false. If
                // such an event is already in this stream's history, the slot is completed now.
                val hasSlotCompleteEvent = previousValues.any {
                    it?.header?.type == SxAdInfoEventType.ON_AD_SLOT_COMPLETE
                }
                if (hasSlotCompleteEvent) {
                    onAdSlotComplete()
                }
            }
            SxAdInfoEventType.ON_AD_SLOT_COMPLETE -> {
                val previous = previousValue?.header?.type
                // For example, ON_AD_TAG_PARSED followed directly by slot-complete completes the
                // slot. A slot-complete whose last non-time-update event was not ENDED, with no
                // skip, does not.
                val shouldCompleteSlot =
                    lastNonTimeUpdateEventType == SxEventType.ENDED || wasSkipped ||
                            previous == SxAdInfoEventType.ON_AD_TAG_PARSED
                if (shouldCompleteSlot) {
                    onAdSlotComplete()
                }
            }
            else -> {}
        }

        // Every event, including one with a null header type, goes to OMID after the overlay
        // handling.
        omidNewEvent(adInfo.header?.type)
    }

    private fun onNewPublicAd(publicAd: SxPublicAd) {
        Log.d("publicAd=$publicAd")
        when (publicAd.info.header?.type) {
            SxAdInfoEventType.ON_AD_START -> {
                // The clip URL stored by load is passed with the ad's closed captions.
                playerWrapper.loadAd(requestedClip, publicAd.closedCaptions)
                adOverlayContainer.isVisible = true
            }
            else -> {}
        }
    }

}
