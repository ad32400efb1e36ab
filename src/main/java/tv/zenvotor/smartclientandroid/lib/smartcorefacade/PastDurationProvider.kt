package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.observable.IObservable2
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType

/**
 * Provider for past duration.
 * Every duration gets calculated by lately observed media file duration.
 * Previous ended media file is past duration in next calculation process.
 */
internal class PastDurationProvider(koinDi: IKoinDi) : IKoinDi by koinDi {

    var currentDuration: Long = 0
        private set
    var pastDuration: Long = 0
        private set

    private var expectNewDuration = false
    private var expectDurationReset = false

    private val positionFromPlayerObservable: IObservable2<Any, Long> = getKoin().get(named("position"))
    private val positionFromPlayer: Long by positionFromPlayerObservable
    private var positionFromPlayerUnObserve: () -> Unit = {}

    private val durationFromPlayerObservable: IObservable2<Any, Long> = getKoin().get(named("duration"))
    private val durationFromPlayer: Long by durationFromPlayerObservable
    private var durationFromPlayerUnObserve: () -> Unit = {}

    private val adInfoObservable: IObservable2<Any, SxAdInfo> = getKoin().get(TypeQualifier(SxAdInfo::class))
    private val adInfo: SxAdInfo by adInfoObservable
    private var adInfoUnObserve: () -> Unit = {}

    /**
     * Gets notified with the past duration whenever it changes.
     */
    var observer: ((Long) -> Unit)? by OnChanged2(null) { newObserver ->
        positionFromPlayerUnObserve()
        // Old subscriptions are always dropped first, so replacing the observer never leaves
        // duplicate update() calls. Setting null only detaches.
        durationFromPlayerUnObserve()
        adInfoUnObserve()
        if (newObserver != null) {
            positionFromPlayerUnObserve = positionFromPlayerObservable.observe { update() }
            durationFromPlayerUnObserve = durationFromPlayerObservable.observe { update() }
            adInfoUnObserve = adInfoObservable.observe { update() }
        }
    }

    /**
     * Notifies that a media file will start to be loaded in player.
     * Should be called when the current ad slot is finished and
     * a new media file has to be loaded.
     */
    fun onMediaFileLoadInitiated() {
        expectNewDuration = false
        // Drops any pending new-duration wait. The next update must first see duration and
        // position both at or below 0, so the previous file's duration is not taken as the new
        // one.
        expectDurationReset = true
    }

    /**
     * Updates the duration of all the ad slots.
     *
     * When the ad slot is complete or the ad is not commercial, both durations are reset to 0.
     *
     * When a duration reset is expected and received, a new duration is expected afterwards.
     *
     * When a new duration is received, the current duration is added to pastDuration and the new one becomes the current duration.
     */
    private fun update():Unit? {
        // The reset is only checked while a duration is tracked. With currentDuration at 0,
        // slot-complete or non-commercial events do nothing.
        if(currentDuration > 0L) {
            if(adInfo.header?.type == SxAdInfoEventType.ON_AD_SLOT_COMPLETE || adInfo.variant != SxVariant.COMMERCIAL) {
                pastDuration = 0
                currentDuration = 0
                return observer?.invoke(pastDuration)
            }
        }

        // This is a two-phase handshake: first a reset, with duration and position both at or
        // below 0, then a positive duration. Positive values arriving before the reset are
        // ignored.
        if (expectDurationReset && durationFromPlayer <= 0L && positionFromPlayer <= 0L) {
            expectDurationReset = false
            expectNewDuration = true
        } else if (expectNewDuration && durationFromPlayer > 0L) {
            expectDurationReset = false
            expectNewDuration = false
            // Example: the first file reports 15000, giving past 0 and current 15000. The second
            // reports 20000, giving past 15000 and current 20000.
            pastDuration += currentDuration
            currentDuration = durationFromPlayer
            return observer?.invoke(pastDuration)
        }

        // Nothing changed, so the observer is not invoked.
        return Unit
    }
}
