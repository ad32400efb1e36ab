/*
 * Robolectric tests that start the demo app's outstream pages through AppRun and check what each
 * ad does: its playback, overlay controls, collapse at the end, click-through handling and pausing
 * with the page. The tests find the ad view, its overlay ConstraintLayout and its PlayerView by
 * walking the window's view tree. They read the PlaybackInfo panels as text lines from
 * app.texts(). Waiting always goes through app.runUntil, so the app's clock advances only while a
 * condition is polled. Settings are changed on the Settings page first, then the page under test
 * is opened with app.open, and the shared debug settings are cleared around every test.
 */
package tv.zenvotor.smartclientandroid.app.demo.outstream

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.exoplayer2.ui.PlayerView
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.zenvotor.smartclientandroid.app.demo.AppRun
import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.app.demo.TopLevel.MenuItemType
import tv.zenvotor.smartclientandroid.lib.SxAdView
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.utils.DebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings

/**
 * The outstream pages of the demo app, started as the launcher starts them; the ad core is the stand-in core.
 * The demo ads last 10 s in the stand-in player and become skippable after their skip offset.
 */
@RunWith(RobolectricTestRunner::class)
class OutstreamPagesTest {

    /**
     * Each test assigns this through the AppRun constructor or through settings(). Every helper
     * reads it, so calling a helper before that throws UninitializedPropertyAccessException.
     */
    private lateinit var app: AppRun

    /**
     * Runs both before and after each test. A value set by one test, such as the adTag in the
     * unreadable-tag test, therefore cannot reach the next test.
     */
    @Before
    @After
    fun resetSettings() {
        IDebugSettings.debugSettings = null
    }

    /**
     * Flattens the tree depth-first, with each view before its children and children in child
     * order. A group holding A (which holds A1) and then B gives group, A, A1, B. This order
     * decides which ad view comes first in adViews() and which ScrollView first() picks.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Starts from the decor view, so ad views inside fragments are found too, in layout order.
     */
    private fun adViews() = views(app.activity.window.decorView).filterIsInstance<SxAdView>()
    /**
     * single() throws when the ad view holds no ConstraintLayout or more than one, so a layout
     * change makes the test fail at once.
     */
    private fun overlay(adView: SxAdView) = views(adView).filterIsInstance<ConstraintLayout>().single()
    private fun playerView(adView: SxAdView) = views(adView).filterIsInstance<PlayerView>().single()
    /**
     * isShown is true only when the view and all its ancestors are visible and attached. This list
     * therefore holds only the controls on screen, not every control in the tree.
     */
    private fun shown(adView: SxAdView) = views(overlay(adView)).filter { it.isShown }

    /** The PlaybackInfo panel line starting with [label] (the first panel's, or the one given). */
    private fun panel(label: String, index: Int = 0) =
        app.texts().filter { it.startsWith(label) }.getOrNull(index)

    /**
     * Fails with the given label when app.runUntil returns false before the time limit, which is
     * 60 s unless one is given.
     */
    private fun await(what: String, seconds: Double = 60.0, condition: () -> Boolean) =
        assertTrue("timed out waiting for $what", app.runUntil(seconds, condition))

    /**
     * The index counts only lines that already read PLAYING. So awaitPlaying(1) needs two playing
     * panels; it does not mean that the second panel is playing.
     */
    private fun awaitPlaying(index: Int = 0) = await("playing") { panel("Player state: PLAYING", index) != null }

    /**
     * The header stays null until the first event arrives, and the safe call then makes the
     * condition false instead of throwing.
     */
    private fun awaitSlotComplete(adView: SxAdView) =
        await("slot complete") { adView.adInfo.header?.type == SxAdInfoEventType.ON_AD_SLOT_COMPLETE }

    /**
     * For "Player: 4.25 / 10.00 s" this keeps "4.25" and gives 4.25. It throws if no panel line
     * matches or the text has another form.
     */
    private fun position() = panel("Player: ")!!.substringAfter("Player: ").substringBefore(" /").toDouble()

    /** Changes settings through the Settings page; they apply to the ads of the next page opened. */
    private fun settings(block: View.() -> Unit) {
        // Replaces app with a fresh run of the Settings page. Running block on the decor view lets
        // findViewById search the whole window. The half second lets the change take effect before
        // the caller opens the next page.
        app = AppRun(MenuItemType.SETTINGS)
        app.activity.window.decorView.block()
        app.run(0.5)
    }

    @Test
    fun `SinglePage plays the ad when visible to its end and collapses, and panel, OMID and listeners follow it`() {
        app = AppRun(MenuItemType.SINGLE)
        val adView = app.activity.findViewById<SxAdView>(R.id.advertisement)
        // Copy-on-write lists keep iteration by the assertions consistent even when listeners
        // append to them at the same time.
        val adInfos = CopyOnWriteArrayList<SxAdInfo>()
        val publicAds = CopyOnWriteArrayList<SxPublicAd>()
        val slots = CopyOnWriteArrayList<SxPublicAdSlot>()
        adView.addAdInfoListener { _, it -> adInfos += it }
        adView.addPublicAdListener { _, it -> publicAds += it }
        adView.addPublicAdSlotListener { _, it -> slots += it }

        awaitPlaying()
        assertEquals("V: VISIBLE", panel("V: "))
        val overlayShown = shown(adView)
        assertTrue("progress shown", overlayShown.any { it is ProgressBar })
        // The skip button is hidden at first and appears only once the skip offset has passed.
        assertFalse("no skip button yet", overlayShown.any { it is Button })

        await("skip button") { shown(adView).any { it is Button } }
        // The skip button should not appear before 5 s of playback.
        assertTrue(position() >= 5.0)
        awaitSlotComplete(adView)
        // Gives the collapse that follows slot completion time to reach the player view before its
        // visibility is checked.
        app.run(0.5)
        assertEquals(View.GONE, playerView(adView).visibility)
        assertEquals("Player: 10.00 / 10.00 s", panel("Player: "))
        assertTrue(panel("To core: ")!!.endsWith("from core: 10.00 / 10.00 s"))
        assertEquals("Player state: ENDED", panel("Player state: "))
        assertEquals("Event from core: ON_AD_SLOT_COMPLETE", panel("Event from core: "))
        // The panel's T value must parse as a positive integer.
        assertTrue(panel("T: ")!!.removePrefix("T: ").toInt() > 0)

        assertTrue(adInfos.any { it.title == "Demo ad" })
        assertTrue(publicAds.any { it.isSkippable && it.hasClickThrough && it.duration == 10.0 })
        assertTrue(slots.any { it.totalCommercials == 1 && it.currentCommercial == 1 })

        // The session id is the text before the first colon of the last "finish" line; "s1:
        // finish" gives "s1". Each expected event must be logged with that same prefix, so events
        // from other sessions do not count.
        val omid = ShadowLog.getLogsForTag("OMID").map { it.msg }
        val session = omid.last { it.endsWith(": finish") }.substringBefore(":")
        listOf("start", "impressionOccurred", "firstQuartile", "midpoint", "thirdQuartile", "complete", "finish").forEach { event ->
            assertTrue("OMID $event", omid.any { it.startsWith("$session: $event") })
        }
    }

    @Test
    fun `the overlay shows the title from the settings, mutes and unmutes, and a tap on skip completes the slot`() {
        settings { findViewById<EditText>(R.id.customAdTitleEditText).setText("My title") }
        app.open(MenuItemType.SINGLE)
        val adView = app.activity.findViewById<SxAdView>(R.id.advertisement)
        awaitPlaying()
        // Compares the exact class so that Button and EditText, both subclasses of TextView,
        // cannot match.
        assertTrue(shown(adView).any { it.javaClass == TextView::class.java && (it as TextView).text == "My title" })

        // The stand-in system volume starts at 0, so the ad starts muted and the unmute button comes first.
        val audio = app.activity.getSystemService(AudioManager::class.java)
        // The ad starts muted, so the first click unmutes (muted false) and the second mutes. The
        // clicked toggle hides and a new one replaces it, so the toggle is looked up again on each
        // pass.
        listOf(false, true).forEach { muted ->
            val toggle = shown(adView).filterIsInstance<ImageButton>().single()
            toggle.performClick()
            await("muted: $muted") { panel("Volume: ")?.endsWith("muted: $muted") == true && !toggle.isShown }
            // Muted must coincide with a music stream volume of zero.
            assertEquals(muted, audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
        }
        assertEquals("Event to core: VOLUME_CHANGED", panel("Event to core: "))

        await("skip button") { shown(adView).any { it is Button } }
        shown(adView).filterIsInstance<Button>().single().performClick()
        awaitSlotComplete(adView)
        app.run(0.5)
        // A position below 10 s shows that the slot ended through the skip and not through the end
        // of the clip.
        assertTrue(position() < 10.0)
        assertEquals(View.GONE, playerView(adView).visibility)
    }

    @Test
    fun `SinglePageWithConfig pauses with the page, shows the repeat button at the end and repeat plays the ad again`() {
        // The callbacks are registered before app.open so they see the view of the fragment the
        // page creates. Passing false limits them to fragments of this manager and leaves out
        // child fragments. getDeclaredField throws if the field is renamed.
        app = AppRun()
        // The app offers no setting for the end behaviour: the test sets it in the configuration of the view the page
        // builds, before its ad starts.
        app.activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: android.os.Bundle?) {
                views(v).filterIsInstance<SxAdView>().forEach {
                    SxConfiguration::class.java.getDeclaredField("onEndBehaviour").apply { isAccessible = true }
                        .set(it.getConfiguration(), SxOnEndBehaviour.REPEAT_BUTTON)
                }
            }
        }, false)
        app.open(MenuItemType.SINGLE_WITH_CONFIG)
        val adView = adViews().single()
        awaitPlaying()

        app.controller.pause()
        await("paused") { panel("Player state: PAUSED") != null }
        val pausedAt = position()
        app.run(1.0)
        // A delta of 0.0 demands exactly the same position after one second spent paused.
        assertEquals(pausedAt, position(), 0.0)
        app.controller.resume()
        awaitPlaying()

        awaitSlotComplete(adView)
        // Waits until exactly one image button is shown in the overlay. Unlike the default
        // collapse, the player view then stays visible.
        await("repeat button") { shown(adView).filterIsInstance<ImageButton>().size == 1 }
        assertEquals(View.VISIBLE, playerView(adView).visibility)
        val repeat = shown(adView).filterIsInstance<ImageButton>().single()
        repeat.performClick()
        // A position between 0.5 and 9.0 shows that the ad restarted instead of staying at its 10
        // s end.
        await("played again") { panel("Player state: PLAYING") != null && position() in 0.5..9.0 }
        assertFalse(repeat.isShown)
    }

    @Test
    fun `ScrollPage loads both ads and the ad scrolled out of view pauses until it is back`() {
        app = AppRun(MenuItemType.SCROLL)
        // Destructuring takes the first two ad views in tree order and throws when there are fewer
        // than two.
        val (first, second) = adViews()
        awaitPlaying(0)
        await("both loaded") { listOf(first, second).all { it.adInfo.header != null } }
        // Index 1 is the second panel, which has no player state line until its ad starts.
        assertNull("the second ad waits until it is seen", panel("Player state: ", 1))

        val scrollView = views(app.activity.window.decorView).filterIsInstance<ScrollView>().first()
        // Scrolls the second ad to the top of the viewport, which moves the first ad out of view.
        scrollView.scrollTo(0, second.top)
        await("second plays, first pauses") {
            panel("Player state: ", 0) == "Player state: PAUSED" && panel("Player state: ", 1) == "Player state: PLAYING"
        }
        scrollView.scrollTo(0, 0)
        await("first plays again, second pauses") {
            panel("Player state: ", 0) == "Player state: PLAYING" && panel("Player state: ", 1) == "Player state: PAUSED"
        }
    }

    @Test
    fun `VerticalAdPage plays the vertical ad to its end`() {
        app = AppRun(MenuItemType.VERTICAL)
        val adView = adViews().single()
        await("vertical ad") { adView.publicAd.height == 1280 && adView.publicAd.width == 720 }
        assertEquals("Demo ad vertical", adView.adInfo.title)
        awaitSlotComplete(adView)
        app.run(0.5)
        assertEquals(View.GONE, playerView(adView).visibility)
    }

    @Test
    fun `a tag that can't be read ends the slot without playing`() {
        // Set before AppRun so the page reads this tag when it starts; resetSettings clears it
        // afterwards.
        DebugSettings.initialize().adTag = "file:///android_asset/vast/none.xml"
        app = AppRun(MenuItemType.SINGLE)
        await("slot complete") { panel("Event from core: ") == "Event from core: ON_AD_SLOT_COMPLETE" }
        // Runs two more seconds so that a late start of playback would still show up.
        app.run(2.0)
        assertNull(panel("Player state: "))
        assertTrue(views(adViews().single()).none { it is PlayerView && it.isShown })
    }

    @Test
    fun `a tap on the ad opens the click-through URL and the ad resumes when the user comes back`() {
        app = AppRun(MenuItemType.SINGLE)
        val adView = adViews().single()
        awaitPlaying()
        overlay(adView).performClick()
        // peek leaves the intent queued, and the next line then takes it off the queue with
        // nextStartedActivity.
        await("browser") { shadowOf(app.activity.application).peekNextStartedActivity() != null }
        assertEquals("https://www.example.com/ad0", shadowOf(app.activity.application).nextStartedActivity.dataString)
        await("paused") { panel("Player state: PAUSED") != null }
        // Leaving for the browser and coming back is simulated by pausing and resuming the
        // activity.
        app.controller.pause()
        app.run(1.0)
        app.controller.resume()
        awaitPlaying()
    }

    @Test
    fun `dialog clicks ask first, cancel resumes, a clickThroughListener replaces the dialog, and OK opens the browser`() {
        settings {
            // Selecting by ordinal works only while the spinner's entries are listed in the same
            // order as SxClickType.
            findViewById<Spinner>(R.id.customClickType).setSelection(SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG.ordinal)
        }
        app.open(MenuItemType.SINGLE)
        val adView = adViews().single()
        val fragments = app.activity.supportFragmentManager
        // Returns null when the dialog fragment is absent or holds no dialog yet.
        fun dialog() = (fragments.findFragmentByTag("ClickThroughDialog") as DialogFragment?)?.dialog as AlertDialog?
        fun tapAndAwaitPause() {
            overlay(adView).performClick()
            await("paused") { panel("Player state: PAUSED") != null }
        }
        awaitPlaying()

        tapAndAwaitPause()
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        awaitPlaying()
        // Cancelling must start no activity.
        assertNull(shadowOf(app.activity.application).nextStartedActivity)

        var decide: ((Boolean) -> Unit)? = null
        // Returning true keeps the dialog from showing and stores the callback. Calling
        // decide(false) then declines the click-through and playback resumes.
        adView.getConfiguration().clickThroughListener = { decide = it; true }
        tapAndAwaitPause()
        assertNull(dialog())
        decide!!(false)
        awaitPlaying()

        // Clearing the listener brings the confirmation dialog back.
        adView.getConfiguration().clickThroughListener = null
        tapAndAwaitPause()
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("browser") { shadowOf(app.activity.application).peekNextStartedActivity() != null }
        assertEquals("https://www.example.com/ad0", shadowOf(app.activity.application).nextStartedActivity.dataString)
        // The window gets its focus back when the dialog closes, loses it to the browser and gets it back on return.
        repeat(2) {
            app.controller.windowFocusChanged(false)
            app.run(0.5)
            app.controller.windowFocusChanged(true)
            app.run(0.5)
        }
        awaitPlaying()
    }
}
