/*
 * Tests JSON reading and writing through JsonConverter's Moshi instance and the generated adapters
 * for public ads, ad info, ad slots, verifications and environment variables. A verification and
 * an ad info object are built once as strings and reused inside larger documents. Tests parse
 * them, check typed fields and, where the types allow, write them back and read them again. They
 * also check that a core message wrapped in a JSON string is read, that unknown enum names fall
 * back instead of failing, and that event types are written under the core's names.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables
import tv.zenvotor.smartclientandroid.lib.dto.SxMacros
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot

class JsonConverterTest {

    /**
     * Shared verification fixture; browserOptional is given as a string, and tracking holds a
     * nested list of URLs.
     */
    private val verification = """{"vendor":"v","verificationParameters":"p","javascriptResource":""" +
        """{"url":"https://v.test/s.js","apiFramework":"omid","browserOptional":"true"},""" +
        """"tracking":{"verificationNotExecuted":[{"url":"https://v.test/n"}]}}"""

    /**
     * Shared ad info fixture with a header whose timestamp is in epoch milliseconds and with
     * integer duration and currentTime.
     */
    private val info = """{"header":{"type":"onAdStart","issuer":"core","timestamp":1700000000000},""" +
        """"adId":"a1","title":"Ad","variant":"commercial","skippable":true,"duration":10,"currentTime":2}"""

    @Test
    fun `a public ad with its info, captions and verifications is read and written back`() {
        // Includes an unknown key, a null error, companions and nested objects so that each is
        // read and none breaks parsing.
        val json = """{"isSkippable":true,"skipOffset":5,"hasClickThrough":true,"width":640,"height":360,""" +
            """"remainingTime":7.5,"currentTime":2.5,"duration":10.0,"volume":0.5,"unknown":1,"error":null,""" +
            """"closedCaptions":[{"fileURL":"//c.test/x.vtt","type":"text/vtt","language":"en"}],""" +
            """"verifications":[$verification],"info":$info,"companions":[{"a":1}]}"""
        val adapter = JsonConverter.moshi.adapter(SxPublicAd::class.java)
        // the given adapters, not reflection
        assertTrue(adapter.toString(), adapter.toString().startsWith("GeneratedJsonAdapter(SxPublicAd)"))
        val ad = adapter.fromJson(json)!!
        // isLinear is absent from the JSON, so its true comes from the type itself.
        assertTrue(ad.isSkippable && ad.hasClickThrough && ad.isLinear)
        assertEquals(listOf(5, 640, 360), listOf(ad.skipOffset, ad.width, ad.height))
        // 0.5 in the JSON is read as a Float.
        assertEquals(0.5f, ad.volume)
        assertEquals("en", ad.closedCaptions.single().language)
        assertEquals("https://v.test/n", ad.verifications.single().tracking!!.verificationNotExecuted!!.single().url)
        assertEquals(SxAdInfoEventType.ON_AD_START, ad.info.header!!.type)
        // The header's millisecond number becomes a Date with the same epoch value.
        assertEquals(Date(1700000000000), ad.info.header!!.timestamp)
        assertEquals(SxVariant.COMMERCIAL, ad.info.variant)
        assertNull(ad.error)
        // Writing the object and reading it back gives an equal object, so toJson keeps every
        // field that equality compares.
        assertEquals(ad, adapter.fromJson(adapter.toJson(ad)))
    }

    @Test
    fun `ad info with header comes through the core's quoted form, unknown names included`() {
        // Escapes every quote and wraps the whole document in quotes, giving the string-literal
        // form the core sends.
        val quoted = "\"" + info.replace("\"", "\\\"") + "\""
        val adInfo = JsonConverter.fromJson<SxAdInfo>(quoted)!!
        assertEquals("core", adInfo.header!!.issuer)
        // duration and currentTime are read as Int? values 10 and 2.
        assertEquals(listOf<Int?>(10, 2), listOf(adInfo.duration, adInfo.currentTime))
        val other = JsonConverter.fromJson<SxAdInfo>("""{"variant":"trailer","header":{"type":"onSomething"}}""")!!
        // "trailer" is not a known variant and is read as UNKNOWN instead of failing.
        assertEquals(SxVariant.UNKNOWN, other.variant)
        // An unknown event type name becomes null rather than an error.
        assertNull(other.header!!.type)
        assertEquals("\"onAdTagParsed\"", JsonConverter.toJson(SxAdInfoEventType.ON_AD_TAG_PARSED))
        // Event types are written under the core's camelCase names, not the Kotlin constant names.
        assertEquals("\"onAdSkippableStateChange\"", JsonConverter.toJson(SxAdInfoEventType.ON_AD_SKIPPABLE_STATE_CHANGE))
    }

    @Test
    fun `a public ad slot and a list of verifications are read`() {
        val slot = JsonConverter.fromJson<SxPublicAdSlot>(
            """{"currentClip":2,"totalClips":3,"currentCommercial":1,"totalCommercials":1,""" +
                """"totalCommercialsDuration":30,"totalCommercialsCurrentTime":12.5}"""
        )
        // The positional constructor order is currentClip, totalClips, currentCommercial,
        // totalCommercials, totalCommercialsDuration, totalCommercialsCurrentTime.
        assertEquals(SxPublicAdSlot(2, 3, 1, 1, 30, 12.5), slot)
        val verifications = JsonConverter.fromJsonList<SxAdVerification>("[$verification,{}]")!!
        assertEquals("omid", verifications[0].javascriptResource!!.apiFramework)
        // An empty object reads as a verification with every field at its default.
        assertEquals(SxAdVerification(), verifications[1])
    }

    @Test
    fun `environment variables are written and read back, the pair included`() {
        val envVars = SxEnvironmentVariables(
            desiredBitrate = 800, desiredMimeTypes = listOf("video/mp4"), deviceType = SxDeviceType.TABLET,
            playerSize = 640 to 360, deviceScreenSize = SxEnvironmentVariables.Companion.DeviceScreenSize()
                .apply { height = 1920; width = 1080 },
            macro = SxMacros(appBundle = "b", clickType = SxClickType.CLICKABLE_ON_FULL_AREA)
        )
        val json = envVars.toJson()
        // The Pair playerSize is written as a two-element array.
        assertTrue(json, json.contains("\"playerSize\":[640,360]"))
        // The environment variables' own adapter is generated as well.
        assertTrue(SxEnvironmentVariables.moshiBuilder.toString().startsWith("GeneratedJsonAdapter(SxEnvironmentVariables)"))
        val read = SxEnvironmentVariables.moshiBuilder.fromJson(json)!!
        // deviceScreenSize is left out of this comparison and checked field by field on the next
        // line.
        assertEquals(envVars.copy(deviceScreenSize = null), read.copy(deviceScreenSize = null))
        assertEquals(listOf<Int?>(1920, 1080), listOf(read.deviceScreenSize!!.height, read.deviceScreenSize!!.width))
    }
}
