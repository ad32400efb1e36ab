package tv.zenvotor.smartclientandroid.app.demo

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts TopLevel as Android would and opens pages through its own options menu; used by the tests and by Launcher.
 */
class AppRun(page: TopLevel.MenuItemType? = null) {

    val controller: ActivityController<TopLevel> = Robolectric.buildActivity(TopLevel::class.java).setup()

    val activity: TopLevel get() = controller.get()

    /**
     * Real milliseconds slept after each step. The SDK's jobs on Dispatchers.Default wait in real time (time updates
     * to the core, an instream sequencer's check of the content's position every 500 ms), so on the pages with ads
     * app time must not outrun real time.
     */
    var sleepMs: () -> Long = { 2L }

    init {
        page?.let { open(it) }
    }

    fun open(page: TopLevel.MenuItemType) {
        shadowOf(activity).clickMenuItem(page.ordinal)
        if (page !in listOf(TopLevel.MenuItemType.LOG, TopLevel.MenuItemType.INFO, TopLevel.MenuItemType.SETTINGS)) sleepMs = { STEP_MS }
        run(0.5)
    }

    /**
     * Lets the app run for the given seconds of app time: the main looper advances in small steps while real time
     * passes too, for the work on other threads.
     */
    fun run(seconds: Double) {
        repeat((seconds * 1000 / STEP_MS).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            Thread.sleep(sleepMs())
        }
    }

    /**
     * Runs until the condition holds, for at most the given seconds of app time; returns whether it held.
     */
    fun runUntil(seconds: Double, condition: () -> Boolean): Boolean {
        repeat((seconds * 1000 / STEP_MS).toInt()) {
            if (condition()) return true
            run(STEP_MS / 1000.0)
        }
        return condition()
    }

    /**
     * The texts of the shown text views, buttons included, in layout order.
     */
    fun texts(view: View = activity.window.decorView): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val STEP_MS = 50L
    }
}
