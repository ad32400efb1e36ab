/*
 * Robolectric tests of the Settings page against the global IDebugSettings. Opening the page
 * stores nothing, and edits are stored and reach the next ad request. Every field shows its
 * override or falls back to the configuration, and Reset clears all overrides. The ad-tag field
 * and its spinner keep each other in step. setUp and tearDown wrap each test in a fresh settings
 * object and real spinner selection, and stored() reduces the settings to the overrides that are
 * set.
 */
package tv.zenvotor.smartclientandroid.app.demo

import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import com.iab.omid.library.smartcliptv.adsession.ImpressionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.zenvotor.smartclientandroid.lib.SxAdView
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxConnectionType
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.utils.DebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings

@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {

    private lateinit var settings: IDebugSettings

    @Before
    fun setUp() {
        // The app reads this object, so values set on it here show on the page. tearDown resets
        // it.
        settings = DebugSettings.initialize()
        // As on a device, a spinner tells its listener of a new selection once, when it is laid out.
        System.setProperty(REAL_SPINNER_SELECTION, "true")
    }

    /**
     * The settings are global, so no override is left for the tests that run after these.
     */
    @After
    fun tearDown() {
        settings.reset()
        System.clearProperty(REAL_SPINNER_SELECTION)
    }

    /**
     * The overrides that are set; the two flags that cannot be null count as set when true.
     */
    private fun stored() = with(settings) {
        // Only nulls are filtered out. Every other Boolean here counts as set even when false, so
        // forceOpener = false would appear in the map.
        mapOf(
            "adTag" to adTag, "adTitle" to adTitle, "advertiserId" to advertiserId, "skipOffset" to skipOffset,
            "deviceType" to deviceType, "networkReachability" to networkReachability, "displayWidth" to displayWidth,
            "displayHeight" to displayHeight, "desiredBitrate" to desiredBitrate, "desiredMimeTypes" to desiredMimeTypes,
            "opener" to opener, "forceOpener" to forceOpener, "closer" to closer, "forceCloser" to forceCloser,
            "bumper" to bumper, "forceBumper" to forceBumper, "separationForOutstream" to separationForOutstream.takeIf { it },
            "useCoreAsProgressSource" to useCoreAsProgressSource.takeIf { it }, "contentVideo" to contentVideo, "clickType" to clickType,
            "showMuteButton" to showMuteButton, "userAgent" to userAgent, "omidPartnerName" to omidPartnerName,
            "omidPartnerSdkOrAppVersion" to omidPartnerSdkOrAppVersion, "omidContentUri" to omidContentUri,
            "omidImpressionType" to omidImpressionType
        ).filterValues { it != null }
    }

    /**
     * These helpers read a field as the user sees it: an EditText's text, a Spinner's selected
     * item as a string, or a toggle's checked state.
     */
    private fun AppRun.text(id: Int) = activity.findViewById<EditText>(id).text.toString()
    private fun AppRun.item(id: Int) = activity.findViewById<Spinner>(id).selectedItem.toString()
    private fun AppRun.checked(id: Int) = activity.findViewById<CompoundButton>(id).isChecked

    @Test
    fun `opening the page stores nothing, a change is stored and the next ad request carries it`() {
        // Opening Settings and leaving it for Info without touching a field must leave the map
        // empty.
        val app = AppRun(TopLevel.MenuItemType.SETTINGS)
        app.open(TopLevel.MenuItemType.INFO)
        assertEquals(emptyMap<String, Any>(), stored())

        app.open(TopLevel.MenuItemType.SETTINGS)
        // Position 2 of the ad-tag spinner is the entry whose tag is R.string.ad_tag_5sec, as the
        // stored value shows.
        app.activity.findViewById<Spinner>(R.id.customAdTagsSpinner).setSelection(2)
        app.activity.findViewById<EditText>(R.id.adSkipOffsetEditText).setText("2")
        // The device-type spinner has one entry ahead of the SxDeviceType values, so TV sits at
        // its ordinal plus one.
        app.activity.findViewById<Spinner>(R.id.customDeviceType).setSelection(SxDeviceType.TV.ordinal + 1)
        app.run(0.5)
        // Leaves Settings for a page that requests an ad.
        app.open(TopLevel.MenuItemType.SINGLE)
        val adTag = app.activity.getString(R.string.ad_tag_5sec)
        // The skip offset is stored as the Int 2 parsed from the text "2", and the device type as
        // the enum value.
        assertEquals(mapOf("adTag" to adTag, "skipOffset" to 2, "deviceType" to SxDeviceType.TV), stored())

        // The stand-in core reads the ad from the tag it gets and skips after the skip offset it gets.
        var ad: SxPublicAd? = null
        // The listener may fire more than once, and only the latest ad it reports is checked.
        app.activity.findViewById<SxAdView>(R.id.advertisement).addPublicAdListener { _, it -> ad = it }
        // runUntil checks the condition every 50 ms of app time for up to 10 s, which is 200
        // checks.
        assertTrue(app.runUntil(10.0) { ad?.info?.title == "Demo ad 5 s" && ad?.skipOffset == 2 })
    }

    @Test
    fun `every field shows the override or the configuration, leaving keeps them and Reset brings the defaults back`() {
        val custom = "file:///android_asset/vast/custom.xml"
        val vertical = RuntimeEnvironment.getApplication().getString(R.string.demo_video_vertical)
        // The configuration supplies the values shown where no override is set: advertiser id from
        // ifa, skip offset 4, bitrate 900 and the user agent.
        settings.configuration = SxConfiguration(ifa = "ifa-1", userAgent = "UA-1", desiredBitrate = 900, skipAdDuration = 4)
        // No override sets forceOpener, so the opener force box shows this slot's true.
        settings.adSlot = SxAdSlot("file:///android_asset/vast/ad_vertical.xml", forceOpener = true)
        settings.apply {
            adTag = custom; adTitle = "Title"; deviceType = SxDeviceType.TV; networkReachability = SxConnectionType.CELLULAR
            displayWidth = 100; opener = "o"; forceBumper = true; contentVideo = vertical
            omidContentUri = "uri"; omidImpressionType = ImpressionType.VIEWABLE
        }
        // Captured before the page opens, so the check after leaving shows that displaying the
        // page changed no override.
        val overrides = stored()
        val app = AppRun(TopLevel.MenuItemType.SETTINGS)
        val fields = { with(app) {
            listOf(text(R.id.customAdTagUrlEditText), text(R.id.customAdTitleEditText), text(R.id.customAdvertiserIdEditText),
                text(R.id.adSkipOffsetEditText), item(R.id.customDeviceType), item(R.id.customNetworkReachability),
                text(R.id.customDisplayWidthEditText), text(R.id.customDesiredBitrateEditText), text(R.id.userAgentEditText),
                text(R.id.settingsOpenerEditTextEditText), checked(R.id.settingsOpenerForce), checked(R.id.settingsCloserForce),
                checked(R.id.settingsBumperForce), item(R.id.contentVideoSpinner),
                text(R.id.omidContentUriEditText), item(R.id.omidImpressionTypeSpinner))
        } }
        val impressionTypes = app.activity.resources.getStringArray(R.array.settings_omid_impression_types)
        // The impression-type spinner lists the string-array entries in ImpressionType order. The
        // content-video entry reads "Vertical: " followed by the video's string.
        assertEquals(listOf(custom, "Title", "ifa-1", "4", "TV", "CELLULAR", "100", "900", "UA-1", "o", true, false, true,
            "Vertical: $vertical", "uri", impressionTypes[ImpressionType.VIEWABLE.ordinal]), fields())
        app.open(TopLevel.MenuItemType.INFO)
        assertEquals(overrides, stored())

        app.open(TopLevel.MenuItemType.SETTINGS)
        // Reset is an options-menu item of the activity, clicked by its id.
        shadowOf(app.activity).clickMenuItem(TopLevel.RESET)
        app.run(0.5)
        assertEquals(emptyMap<String, Any>(), stored())
        val noChange = app.activity.getString(R.string.settings_no_change_entry)
        val width = app.activity.resources.displayMetrics.widthPixels.toString()
        // After Reset the configuration values show again (ifa-1, 4, 900, UA-1) and the width
        // falls back to the display's pixel width. Spinners without an override show the no-change
        // entry. The ad tag, content video and impression type show their defaults.
        assertEquals(listOf(app.activity.getString(R.string.ad_tag0), "", "ifa-1", "4", noChange, noChange, width, "900",
            "UA-1", "", false, false, false, "Bunny: ${app.activity.getString(R.string.bunny_mid)}", "",
            impressionTypes[ImpressionType.BEGIN_TO_RENDER.ordinal]), fields())
        app.open(TopLevel.MenuItemType.INFO)
        // Leaving after Reset must not write the displayed defaults back as overrides.
        assertEquals(emptyMap<String, Any>(), stored())
    }

    @Test
    fun `typed tags select Custom, an entry picked after them fills the field, a bitrate that is no number is not stored`() {
        val app = AppRun(TopLevel.MenuItemType.SETTINGS)
        val field = app.activity.findViewById<EditText>(R.id.customAdTagUrlEditText)
        val spinner = app.activity.findViewById<Spinner>(R.id.customAdTagsSpinner)
        // A tag that matches no entry moves the spinner to position 0, the Custom entry.
        field.setText("file:///android_asset/vast/custom")
        app.run(0.5)
        // Typed on while the Custom entry is already selected.
        field.append(".xml")
        app.run(0.5)
        // Typing on kept both the Custom selection and the whole typed text.
        assertEquals(listOf(0, "file:///android_asset/vast/custom.xml"), listOf(spinner.selectedItemPosition, field.text.toString()))
        // Picking an entry after typing replaces the typed text with that entry's tag.
        spinner.setSelection(2)
        app.run(0.5)
        val adTag = app.activity.getString(R.string.ad_tag_5sec)
        assertEquals(adTag, field.text.toString())

        app.activity.findViewById<EditText>(R.id.customDesiredBitrateEditText).setText("12x")
        app.run(0.5)
        app.open(TopLevel.MenuItemType.INFO)
        // "12x" does not parse as a bitrate, so only the ad-tag override is stored.
        assertEquals(mapOf("adTag" to adTag), stored())
    }

    private companion object {
        /**
         * Set in setUp and cleared in tearDown, so it holds only while these tests run.
         */
        const val REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection"
    }
}
