/*
 * Tests ProgressBarController against a horizontal ProgressBar with max 1000 and a slot whose
 * commercials last 10 in total. Koin supplies the position, duration, ad info, slot and core
 * values as plain observables, plus a PastDurationProvider built on the same di. Setting
 * position.value therefore updates the bar within the same call, without idling a looper. The
 * tests check that the bar never moves back, returns to 0 on slot completion, and is hidden and
 * ignores positions while the updater is inactive.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.os.Looper
import android.widget.ProgressBar
import org.robolectric.RuntimeEnvironment
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.zenvotor.smartclientandroid.lib.di.KoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoHeader
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings

@RunWith(RobolectricTestRunner::class)
class ProgressBarControllerTest {
    private val position = Observable2<Any, Long>(0L)
    private val adInfo = Observable2<Any, SxAdInfo>(SxAdInfo(variant = SxVariant.COMMERCIAL))
    private val di = KoinDi(koinApplication {})
    private lateinit var progressBar: ProgressBar
    private lateinit var controller: ProgressBarController

    @Before
    fun setUp() {
        // Clears the global debug settings so that no overrides from another test, such as those
        // DebugSettings.initialize installs, take part here.
        IDebugSettings.debugSettings = null
        // Loaded into the already created application so the PastDurationProvider definition can
        // be given this same di.
        di.koinApplication.modules(module {
            single { MainCoroutineScope() }
            single { SxConfiguration() }
            single { PastDurationProvider(di) }
            single<IObservable2<Any, Long>>(named("position")) { position }
            single<IObservable2<Any, Long>>(named("duration")) { Observable2<Any, Long>(-1L) }
            single<IObservable2<Any, SxAdInfo>>(TypeQualifier(SxAdInfo::class)) { adInfo }
            single<IObservable2<Any, SxPublicAdSlot>>(TypeQualifier(SxPublicAdSlot::class)) {
                // A total of 10 against max 1000: position 5000 ms is half of it and gives
                // progress 500.
                Observable2(SxPublicAdSlot(totalCommercialsDuration = 10))
            }
            single<IObservable2<Any, Double>>(named("positionFromCore")) { Observable2(0.0) }
            single<IObservable2<Any, Double>>(named("durationFromCore")) { Observable2(-1.0) }
        })
        progressBar = ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal)
        // With max 1000 and a total of 10, progress here is the position in milliseconds divided
        // by 10.
        progressBar.max = 1000
        // Set on the bar so the inactive test can read progressVisible through it.
        controller = ProgressBarController(progressBar, di).also { progressBar.controller = it }
        // Position updates reach the bar only while this is true.
        controller.progressUpdaterActive = true
    }

    @After
    fun tearDown() {
        controller.release()
        di.close()
    }

    @Test
    fun progressOnlyMovesForward() {
        position.value = 5000L
        assertEquals(500, progressBar.progress)
        position.value = 2000L
        // 2000 would be 200, below the 500 already shown, so the bar stays.
        assertEquals("a lower position keeps the bar", 500, progressBar.progress)
        position.value = 8000L
        assertEquals(800, progressBar.progress)
    }

    @Test
    fun slotCompleteResetsTheBarToZero() {
        position.value = 8000L
        // Slot completion sets 0 even though 800 was reached, unlike a lower position.
        adInfo.value = SxAdInfo(SxAdInfoHeader(SxAdInfoEventType.ON_AD_SLOT_COMPLETE), variant = SxVariant.COMMERCIAL)
        assertEquals(0, progressBar.progress)
    }

    @Test
    fun inactiveUpdaterHidesTheBarAndStopsUpdates() {
        controller.progressUpdaterActive = false
        // Runs whatever the controller posted to the main looper before visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, progressBar.controller?.progressVisible)
        position.value = 9000L
        // 9000 would give 900 while active.
        assertEquals("no updates while inactive", 0, progressBar.progress)
    }
}
