/*
 * Tests the debug-override helpers. DebugSettings.initialize installs a global IDebugSettings, and
 * applyDebugSettings on OutstreamParams or SxAdSlot stores the input as the settings'
 * configuration or adSlot. It returns a copy in which each set override replaces the matching
 * field and unset ones keep the input. reset clears the overrides again. applyContextAndConfig
 * fills what a slot leaves unset from the app context and a configuration.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import android.content.Context
import android.view.View
import com.iab.omid.library.smartcliptv.adsession.ImpressionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.zenvotor.smartclientandroid.lib.di.modules.OutstreamParams
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables
import tv.zenvotor.smartclientandroid.lib.dto.SxMacros

@RunWith(RobolectricTestRunner::class)
class ApplyDebugSettingsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private lateinit var settings: IDebugSettings

    @Before
    fun setUp() {
        settings = DebugSettings.initialize()
    }

    @Test
    fun `unset overrides keep the configuration, set ones replace it`() {
        // initialize publishes the new settings as the global IDebugSettings.debugSettings.
        assertSame(settings, IDebugSettings.debugSettings)
        val config = SxConfiguration(skipAdDuration = 3, ifa = "ifa-0", titleRaw = "old")
        val params = OutstreamParams(View(context), config)
        val same = params.applyDebugSettings().config
        // Even with no overrides set, titleRaw comes back null, so the result equals the input
        // only with that field cleared.
        assertEquals(config.copy(titleRaw = null), same)
        // The settings keep the original configuration object, not a copy.
        assertSame(config, settings.configuration)

        settings.apply {
            skipOffset = 7; desiredBitrate = 800; clickType = SxClickType.NOT_CLICKABLE; advertiserId = "ifa-1"
            // A blank adTitle yields titleRaw null in the result.
            adTitle = " "; omidPartnerName = "P"; omidImpressionType = ImpressionType.UNSPECIFIED
        }
        val changed = params.applyDebugSettings().config
        // Each set override lands on its field: skipOffset on skipAdDuration and advertiserId on
        // ifa, for example.
        assertEquals(listOf<Any?>(7, 800, SxClickType.NOT_CLICKABLE, "ifa-1", null),
            listOf(changed.skipAdDuration, changed.desiredBitrate, changed.clickType, changed.ifa, changed.titleRaw))
        // The expected omidConfig differs from the original only in partnerName.
        assertEquals(config.omidConfig.copy(partnerName = "P"), changed.omidConfig)

        // reset returns the same settings object and clears every override, as skipOffset shows.
        assertSame(settings, settings.reset())
        assertNull(settings.skipOffset)
        // After reset the result matches the no-override result again.
        assertEquals(config.copy(titleRaw = null), params.applyDebugSettings().config)
    }

    @Test
    fun `slot overrides take separator clips only with separationForOutstream and the environment as is`() {
        val slot = SxAdSlot(
            "tag", opener = "o1", forceOpener = false, skipAdDuration = 4,
            envVars = SxEnvironmentVariables(deviceType = SxDeviceType.PHONE, screenHeight = 100, macro = SxMacros(ifa = "x"))
        )
        // Overrides for tag, opener, forceOpener, display height and advertiser id;
        // separationForOutstream is still off.
        settings.apply { adTag = "tag2"; opener = "o2"; forceOpener = true; displayHeight = 640; advertiserId = "ifa-1" }
        val applied = slot.applyDebugSettings()
        assertSame(slot, settings.adSlot)
        // adTag and forceOpener are replaced, the opener is not while separationForOutstream is
        // off, and the unset skip duration keeps the slot's 4.
        assertEquals(listOf<Any?>("tag2", "o1", true, 4), listOf(applied.adTag, applied.opener, applied.forceOpener, applied.skipAdDuration))
        // The slot's PHONE device type is not carried into the result.
        assertNull(applied.envVars.deviceType)
        assertEquals(640, applied.envVars.screenHeight)
        // The override 640 becomes screenHeight, while the slot's own 100 is kept as
        // deviceScreenSize height.
        assertEquals(100, applied.envVars.deviceScreenSize!!.height)
        // advertiserId replaces the macro ifa "x".
        assertEquals("ifa-1", applied.envVars.macro!!.ifa)

        settings.separationForOutstream = true
        // With separationForOutstream set, the opener override o2 applies.
        assertEquals("o2", slot.applyDebugSettings().opener)
    }

    @Test
    fun `context and configuration fill what the slot leaves unset`() {
        val slot = SxAdSlot("tag", envVars = SxEnvironmentVariables(desiredBitrate = 500))
        // The slot sets only the bitrate, 500, which wins over the configuration's 900;
        // skipAdDuration 5 comes from the configuration and appBundle from the context.
        val applied = slot.applyContextAndConfig(context, SxConfiguration(skipAdDuration = 5, desiredBitrate = 900))
        assertEquals(listOf<Any?>(5, 500, context.packageName), listOf(applied.skipAdDuration,
            applied.envVars.desiredBitrate, applied.envVars.macro!!.appBundle))
        assertEquals(context.screenWidth(), applied.envVars.screenWidth)
    }
}
