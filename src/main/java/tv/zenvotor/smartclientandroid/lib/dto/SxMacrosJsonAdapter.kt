/*
 * Converts SxMacros to and from JSON objects with Moshi, using one JSON key per constructor
 * property. Reading walks the object once. Each key is dispatched by its index in the options
 * table to a delegate adapter that Moshi supplied when this adapter was built, and each key seen
 * clears one bit in an int mask. When the object ends, the values and the mask go to the SxMacros
 * default-arguments constructor, which is found once by reflection and then cached, so only
 * properties whose keys never appeared take their declared defaults. Writing emits every property
 * in a fixed order through the same delegates.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [SxMacros].
 *
 * Only `pageUrl` is required; all other properties are nullable and fall back to the
 * defaults of [SxMacros] when absent.
 */
class SxMacrosJsonAdapter(moshi: Moshi): JsonAdapter<SxMacros>() {

    /**
     * Order matters here: selectName returns the position of the matched name, and that position
     * is both the branch number in fromJson and the bit cleared in the mask. For example, appName
     * sits at position 1, so it takes branch 1 and clears bit 1. Inserting or reordering a name
     * shifts every later index, and the constructor argument order must follow.
     */
    private val options = JsonReader.Options.of(
            "adCategories",
            "appName",
            "appBundle",
            "apiFrameworks",
            "blockedCategories",
            "breakPosition",
            "clickType",
            "contentId",
            "contentPlayhead",
            "contentUri",
            "deviceIp",
            "domain",
            "extension",
            "ifa",
            "ifaType",
            "inventoryState",
            "latLong",
            "limitAdTracking",
            "mediaMime",
            "mediaPlayhead",
            "pageUrl",
            "placementType",
            "playerCapabilities",
            "regulations",
            "verificationVendors"
    )

    /**
     * Shared by every List<String> property, not only adCategories. The last argument is the name
     * Moshi uses in its error messages, so a failure while reading regulations or mediaMime still
     * reports adCategories. The empty set means no qualifier annotations.
     */
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(Types.newParameterizedType(
            List::class.java, String::class.java), setOf(), "adCategories")

    /**
     * Shared by all optional String properties. A JSON null comes back as null here and is stored
     * as is.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java,
            setOf(), "appName")

    /**
     * Int::class.javaObjectType requests boxed Integer elements, which is the element type a
     * generic List holds.
     */
    private val nullableListOfIntAdapter = moshi.adapter<List<Int>?>(Types.newParameterizedType(
            List::class.java, Int::class.javaObjectType), setOf(), "apiFrameworks")

    private val nullableSxBreakPositionAdapter = moshi.adapter<SxBreakPosition?>(SxBreakPosition::class.java,
            setOf(), "breakPosition")

    private val nullableSxClickTypeAdapter = moshi.adapter<SxClickType?>(SxClickType::class.java,
            setOf(), "clickType")

    /**
     * Boxed Integer, so a JSON null can come back as null. It is shared by limitAdTracking and
     * placementType.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType,
            setOf(), "limitAdTracking")

    /**
     * A separate instance for the one property whose null is rejected, so that its errors carry
     * the pageUrl name.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java,
            setOf(), "pageUrl")

    /**
     * Each element is parsed by whatever adapter this Moshi instance resolves for
     * SxPlayerCapabilities, looked up once when this adapter is constructed.
     */
    private val nullableListOfSxPlayerCapabilitiesAdapter = moshi.adapter<List<SxPlayerCapabilities>?>(Types.newParameterizedType(
            List::class.java, SxPlayerCapabilities::class.java), setOf(), "playerCapabilities")

    /**
     * Lazily filled cache of the reflective constructor lookup. Volatile makes a stored reference
     * visible to other threads. Two threads reading it empty at the same time each perform the
     * same lookup, and the later write simply replaces an equivalent constructor.
     */
    @Volatile private var constructorRef: Constructor<SxMacros>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter").append('(').append("SxMacros").append(')')
    }

    /**
     * Absent keys and keys sent as JSON null are handled differently. A key present with null
     * still clears its bit, so null is passed to the constructor and the default is not used. If a
     * key repeats, the later value overwrites the earlier one and its bit stays cleared.
     */
    override fun fromJson(reader: JsonReader): SxMacros {
        var adCategories: List<String>? = null
        var appName: String? = null
        var appBundle: String? = null
        var apiFrameworks: List<Int>? = null
        var blockedCategories: List<String?>? = null
        var breakPosition: SxBreakPosition? = null
        var clickType: SxClickType? = null
        var contentId: String? = null
        var contentPlayhead: String? = null
        var contentUri: String? = null
        var deviceIp: String? = null
        var domain: String? = null
        var extension: List<String?>? = null
        var ifa: String? = null
        var ifaType: String? = null
        var inventoryState: List<String?>? = null
        var latLong: String? = null
        var limitAdTracking: Int? = null
        var mediaMime: List<String>? = null
        var mediaPlayhead: String? = null
        var pageUrl: String? = null
        var placementType: Int? = null
        var playerCapabilities: List<SxPlayerCapabilities>? = null
        var regulations: List<String>? = null
        var verificationVendors: List<String?>? = null
        // Starts at -1 so all 32 bits are set, meaning every property takes its default. For
        // example, an object holding only appName and pageUrl clears bits 1 and 20, leaving
        // 0xFFEFFFFD. Bits 25 to 31 have no property and stay set.
        var mask0 = -1
        // Throws unless the next token opens an object, so a top-level JSON null or array is
        // rejected here.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes nested arrays and objects, so unknown keys of any
                    // shape are passed over.
                    reader.skipValue()
                }
                // Every branch follows the same pattern: read with the delegate, then clear the
                // bit equal to the branch number. The hex constant is the complemented single bit
                // named in the comment above it.
                0 -> {
                    adCategories = this.nullableListOfStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 0).inv()
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    appName = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 1).inv()
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    appBundle = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 2).inv()
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    apiFrameworks = this.nullableListOfIntAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 3).inv()
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    blockedCategories = this.nullableListOfStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 4).inv()
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    breakPosition = this.nullableSxBreakPositionAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 5).inv()
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    clickType = this.nullableSxClickTypeAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 6).inv()
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    contentId = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 7).inv()
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    contentPlayhead = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 8).inv()
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    contentUri = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 9).inv()
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    deviceIp = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 10).inv()
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    domain = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 11).inv()
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    extension = this.nullableListOfStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 12).inv()
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    ifa = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 13).inv()
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    ifaType = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 14).inv()
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    inventoryState = this.nullableListOfStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 15).inv()
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    latLong = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 16).inv()
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    // The Int delegate needs an exact integer, so a value such as 1.5 fails the
                    // read rather than being truncated.
                    limitAdTracking = this.nullableIntAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 17).inv()
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    mediaMime = this.nullableListOfStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 18).inv()
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    mediaPlayhead = this.nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 19).inv()
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    // This is the only branch that rejects null. A JSON null for pageUrl throws a
                    // JsonDataException that names the property and the reader's current path.
                    pageUrl = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("pageUrl", "pageUrl", reader)
                    // $mask = $mask and (1U shl 20).inv()
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    placementType = this.nullableIntAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 21).inv()
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    playerCapabilities = this.nullableListOfSxPlayerCapabilitiesAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 22).inv()
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    regulations = this.nullableListOfStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 23).inv()
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    verificationVendors = this.nullableListOfStringAdapter.fromJson(reader)
                    // $mask = $mask and (1U shl 24).inv()
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
            }
        }
        // Reached only after hasNext reports no further names. It consumes the closing brace so
        // the reader can continue with any enclosing structure.
        reader.endObject()
        // The lookup signature is the 25 property types in declaration order, then a primitive int
        // for the mask, then the marker class. It must match SxMacros exactly, or
        // getDeclaredConstructor throws NoSuchMethodException. Nullable Int properties are looked
        // up as Integer.
        val localConstructor: Constructor<SxMacros> = this.constructorRef ?:
        SxMacros::class.java.getDeclaredConstructor(
                List::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                SxBreakPosition::class.java,
                SxClickType::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                Int::class.javaObjectType,
                List::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                List::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                // Stores the constructor so that later calls skip reflection.
                this.constructorRef = it
        }
        // Arguments follow the lookup order exactly: the 25 values, then mask0, then null for the
        // marker parameter. newInstance wraps any exception thrown while SxMacros is constructed
        // in an InvocationTargetException.
        return localConstructor.newInstance(
                adCategories,
                appName,
                appBundle,
                apiFrameworks,
                blockedCategories,
                breakPosition,
                clickType,
                contentId,
                contentPlayhead,
                contentUri,
                deviceIp,
                domain,
                extension,
                ifa,
                ifaType,
                inventoryState,
                latLong,
                limitAdTracking,
                mediaMime,
                mediaPlayhead,
                pageUrl,
                placementType,
                playerCapabilities,
                regulations,
                verificationVendors,
                mask0,
                null
        )
    }

    /**
     * Writes all 25 names in options order, whether or not a value was a default. A null property
     * is written as a JSON null. Moshi's writer drops that name and value together unless
     * serializeNulls is enabled, so output by default omits null properties.
     */
    override fun toJson(writer: JsonWriter, value: SxMacros?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adCategories")
        // Each name must be followed by exactly one value. The writer rejects a value written
        // inside an object without a pending name, so the name and adapter calls must stay paired.
        this.nullableListOfStringAdapter.toJson(writer, value.adCategories)
        writer.name("appName")
        this.nullableStringAdapter.toJson(writer, value.appName)
        writer.name("appBundle")
        this.nullableStringAdapter.toJson(writer, value.appBundle)
        writer.name("apiFrameworks")
        this.nullableListOfIntAdapter.toJson(writer, value.apiFrameworks)
        writer.name("blockedCategories")
        this.nullableListOfStringAdapter.toJson(writer, value.blockedCategories)
        writer.name("breakPosition")
        this.nullableSxBreakPositionAdapter.toJson(writer, value.breakPosition)
        writer.name("clickType")
        this.nullableSxClickTypeAdapter.toJson(writer, value.clickType)
        writer.name("contentId")
        this.nullableStringAdapter.toJson(writer, value.contentId)
        writer.name("contentPlayhead")
        this.nullableStringAdapter.toJson(writer, value.contentPlayhead)
        writer.name("contentUri")
        this.nullableStringAdapter.toJson(writer, value.contentUri)
        writer.name("deviceIp")
        this.nullableStringAdapter.toJson(writer, value.deviceIp)
        writer.name("domain")
        this.nullableStringAdapter.toJson(writer, value.domain)
        writer.name("extension")
        this.nullableListOfStringAdapter.toJson(writer, value.extension)
        writer.name("ifa")
        this.nullableStringAdapter.toJson(writer, value.ifa)
        writer.name("ifaType")
        this.nullableStringAdapter.toJson(writer, value.ifaType)
        writer.name("inventoryState")
        this.nullableListOfStringAdapter.toJson(writer, value.inventoryState)
        writer.name("latLong")
        this.nullableStringAdapter.toJson(writer, value.latLong)
        writer.name("limitAdTracking")
        this.nullableIntAdapter.toJson(writer, value.limitAdTracking)
        writer.name("mediaMime")
        this.nullableListOfStringAdapter.toJson(writer, value.mediaMime)
        writer.name("mediaPlayhead")
        this.nullableStringAdapter.toJson(writer, value.mediaPlayhead)
        writer.name("pageUrl")
        // Written through the same delegate that reading uses, so writing and reading agree on the
        // string form.
        this.stringAdapter.toJson(writer, value.pageUrl)
        writer.name("placementType")
        this.nullableIntAdapter.toJson(writer, value.placementType)
        writer.name("playerCapabilities")
        this.nullableListOfSxPlayerCapabilitiesAdapter.toJson(writer, value.playerCapabilities)
        writer.name("regulations")
        this.nullableListOfStringAdapter.toJson(writer, value.regulations)
        writer.name("verificationVendors")
        this.nullableListOfStringAdapter.toJson(writer, value.verificationVendors)
        // Closes the object opened above. Because the writer tracks nesting, skipping this call
        // leaves the document incomplete and makes a later close fail.
        writer.endObject()
    }
}
