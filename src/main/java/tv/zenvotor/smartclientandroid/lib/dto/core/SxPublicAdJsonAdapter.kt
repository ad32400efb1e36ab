/*
 * Converts SxPublicAd to and from a JSON object with Moshi. fromJson matches each key against one
 * name table and hands the value to a sub-adapter for its type. It also clears one bit in a 32-bit
 * mask for each key it reads. It then calls, by reflection, the SxPublicAd constructor that takes
 * that mask, so any property the JSON leaves out gets its declared default. That constructor is
 * looked up on first use and kept in a volatile field for later calls. toJson writes all 20
 * properties back in the table's order.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the fields are built, to fetch the sub-adapters; it is not
 * kept.
 */
class SxPublicAdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SxPublicAd>() {

    /**
     * The position of each name here is the index selectName returns, and fromJson's when branches
     * and mask bits rely on it, so inserting or reordering a name shifts every branch below it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "isExpanded", "isInteractive",
        "isLinear", "isSkippable",
        "skipOffset", "hasClickThrough",
        "width", "height",
        "remainingTime", "currentTime",
        "duration", "volume",
        "companions", "extensions",
        "icons", "closedCaptions",
        "verifications", "info",
        "error", "wrappers"
    )

    /**
     * A single adapter per value type serves every property of that type; the name given is only
     * the label passed to Moshi.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isExpanded")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "skipOffset")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "remainingTime")

    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter(Float::class.java, emptySet(), "volume")

    /**
     * Used for companions, extensions and wrappers; list elements are read as untyped values.
     */
    private val anyListAdapter: JsonAdapter<List<Any>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(), "companions")

    /**
     * Unlike the list adapters, a JSON null here is accepted and stored in icons rather than
     * rejected.
     */
    private val anyNullableAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "icons")

    private val sxCaptionListAdapter: JsonAdapter<List<SxClosedCaption>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SxClosedCaption::class.java), emptySet(), "closedCaptions")

    private val sxVerificationListAdapter: JsonAdapter<List<SxAdVerification>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SxAdVerification::class.java), emptySet(), "verifications")

    private val sxAdInfoAdapter: JsonAdapter<SxAdInfo> =
        moshi.adapter(SxAdInfo::class.java, emptySet(), "info")

    /**
     * Typed as nullable so that an explicit JSON null for error is stored instead of raising.
     */
    private val sxPluginErrorAdapter: JsonAdapter<SxPluginError?> =
        moshi.adapter(SxPluginError::class.java, emptySet(), "error")

    /**
     * Null until the first fromJson call and then reused; the field is volatile so the stored
     * value is seen across threads.
     */
    @Volatile private var cached: Constructor<SxPublicAd>? = null

    /**
     * Keys may come in any order. A key that appears twice keeps its last value, since its bit is
     * simply cleared again.
     */
    override fun fromJson(reader: JsonReader): SxPublicAd {
        // These primitive starting values are placeholders only: while a property's mask bit stays
        // set, the constructor ignores the passed value and uses its own default.
        var isExpanded = false
        var isInteractive = false
        var isLinear = false
        var isSkippable = false
        var skipOffset = 0
        var hasClickThrough = false
        var width = 0
        var height = 0
        var remainingTime = 0.0
        var currentTime = 0.0
        var duration = 0.0
        var volume = 0f
        // Reference properties start as null and are passed through as null when absent; their set
        // bit makes the constructor substitute its default.
        var companions: List<Any>? = null
        var extensions: List<Any>? = null
        var icons: Any? = null
        var closedCaptions: List<SxClosedCaption>? = null
        var verifications: List<SxAdVerification>? = null
        var info: SxAdInfo? = null
        var error: SxPluginError? = null
        var wrappers: List<Any>? = null
        // Each cleared bit marks a property read from JSON; set bits fall back to the constructor defaults
        var mask0 = -1

        // Throws if the next token is not an object start, so a JSON array or scalar fails here.
        reader.beginObject()
        while (reader.hasNext()) {
            // Example: for {"width":640,"foo":1}, "width" gives index 6 and clears bit 6, so mask0
            // becomes 0xffffffbf. "foo" gives -1, and its name and value are skipped.
            when (reader.selectName(options)) {
                // An explicit JSON null for any non-nullable property raises through
                // Util.unexpectedNull, with the property name and reader path, instead of falling
                // back to the default.
                0 -> { isExpanded = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isExpanded", "isExpanded", reader); mask0 = mask0 and 0xfffffffe.toInt() }
                1 -> { isInteractive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isInteractive", "isInteractive", reader); mask0 = mask0 and 0xfffffffd.toInt() }
                2 -> { isLinear = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLinear", "isLinear", reader); mask0 = mask0 and 0xfffffffb.toInt() }
                3 -> { isSkippable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSkippable", "isSkippable", reader); mask0 = mask0 and 0xfffffff7.toInt() }
                // Integer reads go through Moshi's int handling, which rejects values that are not
                // exact ints in range.
                4 -> { skipOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("skipOffset", "skipOffset", reader); mask0 = mask0 and 0xffffffef.toInt() }
                5 -> { hasClickThrough = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasClickThrough", "hasClickThrough", reader); mask0 = mask0 and 0xffffffdf.toInt() }
                6 -> { width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader); mask0 = mask0 and 0xffffffbf.toInt() }
                7 -> { height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader); mask0 = mask0 and 0xffffff7f.toInt() }
                8 -> { remainingTime = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remainingTime", "remainingTime", reader); mask0 = mask0 and 0xfffffeff.toInt() }
                9 -> { currentTime = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currentTime", "currentTime", reader); mask0 = mask0 and 0xfffffdff.toInt() }
                10 -> { duration = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader); mask0 = mask0 and 0xfffffbff.toInt() }
                // volume goes through the float adapter, so a value read from JSON as a double is
                // narrowed to float.
                11 -> { volume = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("volume", "volume", reader); mask0 = mask0 and 0xfffff7ff.toInt() }
                12 -> { companions = anyListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("companions", "companions", reader); mask0 = mask0 and 0xffffefff.toInt() }
                13 -> { extensions = anyListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("extensions", "extensions", reader); mask0 = mask0 and 0xffffdfff.toInt() }
                // No null check: icons may be null, a list, a map or any other JSON value.
                14 -> { icons = anyNullableAdapter.fromJson(reader); mask0 = mask0 and 0xffffbfff.toInt() }
                15 -> { closedCaptions = sxCaptionListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("closedCaptions", "closedCaptions", reader); mask0 = mask0 and 0xffff7fff.toInt() }
                16 -> { verifications = sxVerificationListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("verifications", "verifications", reader); mask0 = mask0 and 0xfffeffff.toInt() }
                17 -> { info = sxAdInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info", "info", reader); mask0 = mask0 and 0xfffdffff.toInt() }
                // error is the second property, with icons, that may be set to null from JSON.
                18 -> { error = sxPluginErrorAdapter.fromJson(reader); mask0 = mask0 and 0xfffbffff.toInt() }
                19 -> { wrappers = anyListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wrappers", "wrappers", reader); mask0 = mask0 and 0xfff7ffff.toInt() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        // Ends the object; called only once hasNext reports no more names.
        reader.endObject()

        // The first call to reach this point with no cached constructor does the lookup and stores
        // it, and later calls skip it.
        var ctor = cached
        if (ctor == null) {
            // The parameter list must match SxPublicAd's constructor order exactly, followed by
            // the Int mask and the marker type. Any mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException at the first decode.
            ctor = SxPublicAd::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, // isExpanded
                Boolean::class.javaPrimitiveType, // isInteractive
                Boolean::class.javaPrimitiveType, // isLinear
                Boolean::class.javaPrimitiveType, // isSkippable
                Int::class.javaPrimitiveType, // skipOffset
                Boolean::class.javaPrimitiveType, // hasClickThrough
                Int::class.javaPrimitiveType, // width
                Int::class.javaPrimitiveType, // height
                Double::class.javaPrimitiveType, // remainingTime
                Double::class.javaPrimitiveType, // currentTime
                Double::class.javaPrimitiveType, // duration
                Float::class.javaPrimitiveType, // volume
                List::class.java, // companions
                List::class.java, // extensions
                Any::class.java, // icons
                List::class.java, // closedCaptions
                List::class.java, // verifications
                SxAdInfo::class.java, // info
                SxPluginError::class.java, // error
                List::class.java, // wrappers
                Int::class.javaPrimitiveType, // mask0
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { cached = it }
        }
        // Arguments follow the same order as the reflected parameters. The trailing null fills the
        // marker slot, and exceptions from the constructor arrive wrapped by reflection.
        return ctor!!.newInstance(
            isExpanded, isInteractive, isLinear, isSkippable,
            skipOffset, hasClickThrough,
            width, height,
            remainingTime, currentTime, duration, volume,
            companions, extensions, icons,
            closedCaptions, verifications,
            info, error,
            wrappers,
            mask0,
            null
        )
    }

    /**
     * The object always gets all 20 names, whatever values the instance holds, in the same order
     * as the options table.
     */
    override fun toJson(writer: JsonWriter, value: SxPublicAd?) {
        // Null values are rejected here; nullable handling has to be added by wrapping this
        // adapter with nullSafe.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Each name call must come right before its value write, or the writer's name/value
        // pairing breaks.
        writer.name("isExpanded"); booleanAdapter.toJson(writer, value.isExpanded)
        writer.name("isInteractive"); booleanAdapter.toJson(writer, value.isInteractive)
        writer.name("isLinear"); booleanAdapter.toJson(writer, value.isLinear)
        writer.name("isSkippable"); booleanAdapter.toJson(writer, value.isSkippable)
        writer.name("skipOffset"); intAdapter.toJson(writer, value.skipOffset)
        writer.name("hasClickThrough"); booleanAdapter.toJson(writer, value.hasClickThrough)
        writer.name("width"); intAdapter.toJson(writer, value.width)
        writer.name("height"); intAdapter.toJson(writer, value.height)
        writer.name("remainingTime"); doubleAdapter.toJson(writer, value.remainingTime)
        writer.name("currentTime"); doubleAdapter.toJson(writer, value.currentTime)
        writer.name("duration"); doubleAdapter.toJson(writer, value.duration)
        writer.name("volume"); floatAdapter.toJson(writer, value.volume)
        writer.name("companions"); anyListAdapter.toJson(writer, value.companions)
        writer.name("extensions"); anyListAdapter.toJson(writer, value.extensions)
        writer.name("icons"); anyNullableAdapter.toJson(writer, value.icons)
        writer.name("closedCaptions"); sxCaptionListAdapter.toJson(writer, value.closedCaptions)
        writer.name("verifications"); sxVerificationListAdapter.toJson(writer, value.verifications)
        writer.name("info"); sxAdInfoAdapter.toJson(writer, value.info)
        writer.name("error"); sxPluginErrorAdapter.toJson(writer, value.error)
        writer.name("wrappers"); anyListAdapter.toJson(writer, value.wrappers)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type, built with an initial buffer capacity of 32.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("SxPublicAd").append(')')
    }
}
