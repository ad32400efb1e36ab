/*
 * Checks that VisibilityObserver reports VISIBLE only while more than half of a view's width and
 * more than half of its height lie inside a 100 x 100 frame. It must report INVISIBLE otherwise or
 * while the window has no focus, and INACTIVE once observing is no longer requested. The view sits
 * in a clipping frame inside the activity's content, and the observer gets the view and a main
 * coroutine scope from a small Koin module. Each size change idles the main looper for 300 ms so
 * layout and any pending observer work run before the state is read.
 */
package tv.zenvotor.smartclientandroid.lib.outstream

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.zenvotor.smartclientandroid.lib.di.KoinDi
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserverState.INACTIVE
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserverState.INVISIBLE
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserverState.VISIBLE

@RunWith(RobolectricTestRunner::class)
class VisibilityObserverTest {

    @Test
    fun `the view is visible only while more than half of its height and of its width are on screen`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        // The frame shows the top left 100 x 100 pixels of the view.
        val frame = FrameLayout(activity).apply { addView(view) }
        activity.setContentView(FrameLayout(activity).apply { addView(frame, FrameLayout.LayoutParams(100, 100)) })
        val di = KoinDi(koinApplication { modules(module { single { MainCoroutineScope() }; single<View> { view } }) })
        val observer = VisibilityObserver(di)
        // Both flags are set so the observer reports VISIBLE or INVISIBLE instead of INACTIVE.
        observer.parentResumed = true
        observer.observingRequested = true

        fun stateAt(width: Int, height: Int): VisibilityObserverState {
            view.layoutParams = FrameLayout.LayoutParams(width, height)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            return observer.visibilityStateObs.value
        }
        // 100 of 150 rows are shown, about 67 percent, more than half.
        assertEquals(VISIBLE, stateAt(100, 150))
        // 100 of 200 rows is exactly half, which does not count as more than half.
        assertEquals(INVISIBLE, stateAt(100, 200))
        // 100 of 190 columns is about 53 percent; the next case, 100 of 200, is exactly half and
        // so INVISIBLE.
        assertEquals(VISIBLE, stateAt(190, 100))
        assertEquals(INVISIBLE, stateAt(200, 100))
        assertEquals(VISIBLE, stateAt(100, 100))

        // Losing window focus switches to INVISIBLE at once, without idling the looper.
        observer.onMainViewChangedWindowFocus(false)
        assertEquals(INVISIBLE, observer.visibilityStateObs.value)
        observer.onMainViewChangedWindowFocus(true)
        assertEquals(VISIBLE, stateAt(100, 100))
        observer.observingRequested = false
        // Clearing observingRequested gives INACTIVE even at a size that was VISIBLE before.
        assertEquals(INACTIVE, stateAt(100, 100))
        di.close()
    }
}
