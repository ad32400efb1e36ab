/*
 * Tests PastDurationProvider, which keeps the duration of the current media file and the total of
 * files already played, and reports that past total to its observer. Position, duration and ad
 * info are plain observables supplied through Koin, so each assignment is seen synchronously and
 * reported can be checked right after it. The tests show that a file is counted only after
 * onMediaFileLoadInitiated, once position and duration have been reset and a positive duration
 * follows. The previous file's duration then moves into the past total. A slot-complete ad info
 * clears both values.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.di.KoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoHeader

class PastDurationProviderTest {
    /**
     * Starts at 0, so the first file in a test already has its position reset.
     */
    private val position = Observable2<Any, Long>(0L)
    /**
     * Starts at -1, a non-positive duration like the player's reset value.
     */
    private val duration = Observable2<Any, Long>(-1L)
    private val adInfo = Observable2<Any, SxAdInfo>(SxAdInfo(variant = SxVariant.COMMERCIAL))
    private val di = KoinDi(koinApplication {
        modules(module {
            single<IObservable2<Any, Long>>(named("position")) { position }
            single<IObservable2<Any, Long>>(named("duration")) { duration }
            single<IObservable2<Any, SxAdInfo>>(TypeQualifier(SxAdInfo::class)) { adInfo }
        })
    })
    private val reported = mutableListOf<Long>()
    /**
     * Keeps every past total the provider reports, in order.
     */
    private val provider = PastDurationProvider(di).also { it.observer = { past -> reported += past } }

    @After
    fun tearDown() = di.close()

    /** Plays one file: the player resets position and duration to 0, then reports the file's duration. */
    private fun playFile(fileDuration: Long) {
        provider.onMediaFileLoadInitiated()
        position.value = 0L
        // 0 works as the reset duration here, as -1 does in the first test.
        duration.value = 0L
        duration.value = fileDuration
        // Moves the position off 0 so the next file's reset sets it back again.
        position.value = 1000L
    }

    @Test
    fun aNewDurationCountsOnlyAfterTheReset() {
        provider.onMediaFileLoadInitiated()
        duration.value = 15000L
        // A positive duration right after load initiation still belongs to the old file.
        assertEquals("a positive duration before the reset is ignored", emptyList<Long>(), reported)
        duration.value = -1L
        duration.value = 15000L
        // The first file reports a past total of 0, since nothing was played before it.
        assertEquals(listOf(0L), reported)
        assertEquals(15000L, provider.currentDuration)

        provider.onMediaFileLoadInitiated()
        duration.value = 20000L
        // Unlike the first file, a new duration is not enough here; the position has to be set to
        // 0 again first.
        assertEquals("still the old file while the position is not reset", listOf(0L), reported)
        position.value = 0L
        duration.value = -1L
        duration.value = 20000L
        // The first file's 15000 ms now counts as past, and the new 20000 ms is current.
        assertEquals(listOf(0L, 15000L), reported)
        assertEquals(15000L, provider.pastDuration)
        assertEquals(20000L, provider.currentDuration)
    }

    @Test
    fun withoutLoadInitiatedNothingIsCounted() {
        duration.value = -1L
        duration.value = 15000L
        position.value = 500L
        assertEquals(emptyList<Long>(), reported)
        // Without load initiation even a full reset is ignored and no current duration is taken.
        assertEquals(0L, provider.currentDuration)
    }

    @Test
    fun slotCompleteResetsBothDurations() {
        playFile(15000L)
        playFile(20000L)
        adInfo.value = SxAdInfo(SxAdInfoHeader(SxAdInfoEventType.ON_AD_SLOT_COMPLETE), variant = SxVariant.COMMERCIAL)
        // playFile(15000) reports 0, playFile(20000) reports 15000, and slot completion reports 0.
        assertEquals(listOf(0L, 15000L, 0L), reported)
        assertEquals(0L, provider.pastDuration)
        assertEquals(0L, provider.currentDuration)
    }
}
