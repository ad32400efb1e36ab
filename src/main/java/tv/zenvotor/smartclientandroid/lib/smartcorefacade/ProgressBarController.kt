/*
 * Keeps an Android ProgressBar's fill and visibility in step with ad playback, using observables
 * injected through Koin. While the updater is active, the past-duration provider's callback and
 * the player-position observable both trigger a recompute of the fraction. That fraction is either
 * the core's position over its duration (debug setting) or elapsed milliseconds over the slot's
 * total commercials duration in seconds. Writes normally only move the bar forward, unless a
 * single write is flagged to pass through. Call release to drop the ad-info subscription and stop
 * updates.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.widget.ProgressBar
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.observable.IObservable2
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.utils.isVisible
import tv.zenvotor.smartclientandroid.lib.utils.setVisible

class ProgressBarController(
    val progressBar: ProgressBar,
    koinDi: IKoinDi
) : IKoinDi by koinDi, Releasable {

    private val mainScope by inject<MainCoroutineScope>()
    private val config by inject<SxConfiguration>()
    private val pastDurationProvider by inject<PastDurationProvider>()

    private val positionFromPlayerObservable = get<IObservable2<Any?, Long>>(named("position"))
    private val positionFromPlayer by positionFromPlayerObservable
    private var positionFromPlayerUnObserve: () -> Unit = {}

    private val publicAdSlot by get<IObservable2<Any?, SxPublicAdSlot>>(TypeQualifier(SxPublicAdSlot::class))

    private val durationFromCore by get<IObservable2<Any?, Double>>(named("durationFromCore"))
    private val positionFromCore by get<IObservable2<Any?, Double>>(named("positionFromCore"))

    private val adInfoObservable = get<IObservable2<Any?, SxAdInfo>>(TypeQualifier(SxAdInfo::class))
    private val adInfo by adInfoObservable

    private var pastDuration: Long = 0

    /**
     * Subscribed at construction, so slot completion resets the bar to zero even while the updater
     * is inactive; it is removed only in release.
     */
    private var adInfoUnObserve = adInfoObservable.observe {
        if (it.header?.type == SxAdInfoEventType.ON_AD_SLOT_COMPLETE) {
            ignoreRelation = true
            progress = 0F
        }
    }


    /**
     * Activity is derived from whether the provider observer is set, so assigning the current
     * value again changes nothing and never subscribes twice.
     */
    var progressUpdaterActive: Boolean
        set(value) {
            if (value && !progressUpdaterActive) {
                progressVisible = true

                pastDurationProvider.observer = {
                    pastDuration = it
                    updateProgress()
                }
                positionFromPlayerUnObserve = positionFromPlayerObservable.observe { updateProgress() }
            } else if (!value && progressUpdaterActive) {
                progressVisible = false

                pastDurationProvider.observer = null
                positionFromPlayerUnObserve()
                // Replaced with a no-op so the finished subscription's unobserve cannot run again.
                positionFromPlayerUnObserve = {}
            }
        }
        get() = pastDurationProvider.observer != null

    private fun updateProgress() {
        if (IDebugSettings.debugSettings?.useCoreAsProgressSource == true) {
            ignoreRelation = true
            // The flag lets the core ratio move the bar backward as well as forward.
            progress = positionFromCore.toFloat() / durationFromCore.toFloat()
        } else if (
            config.variantsWithProgress.contains(adInfo.variant) &&
            positionFromPlayer > 0
        ) {
            // No update happens when the total is null, or when the variant is unlisted or the
            // player position is not above zero; for example, 10000 ms past plus 5000 ms position
            // over 30 s gives 15000 / 1000 / 30 = 0.5.
            publicAdSlot.totalCommercialsDuration?.let { totalInSecs ->
                progress = (pastDuration + positionFromPlayer) / 1000F / totalInSecs
            }
        }
    }

    // Lets the next progress value through even if it is lower than the current one.
    private var ignoreRelation: Boolean = false
    /**
     * Read back from the bar as a fraction of max; the setter scales it, so max 1000 and value 0.5
     * store 500, and a successful write clears the one-shot flag.
     */
    private var progress: Float
        get() = progressBar.progress.toFloat() / progressBar.max.toFloat()
        set(value) {
            if (value > progress || ignoreRelation) {
                progressBar.progress = (progressBar.max * value).toInt()
                ignoreRelation = false
            }
        }
    var progressVisible: Boolean
        get() = progressBar.isVisible()
        set(value) {
            // The change runs in a coroutine launched on the injected main scope, not directly
            // inside the setter.
            mainScope.launchEx {
                progressBar.setVisible(value)
            }.asUnit()
        }

    /**
     * Unsubscribes from ad info, then deactivates the updater, which hides the bar and drops both
     * progress sources.
     */
    override fun release() {
        adInfoUnObserve()
        progressUpdaterActive = false
    }
}
