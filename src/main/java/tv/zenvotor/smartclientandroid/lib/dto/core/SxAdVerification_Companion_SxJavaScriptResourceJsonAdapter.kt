/*
 * Converts SxJavaScriptResource to and from a JSON object with the keys url, apiFramework and
 * browserOptional, all read and written through one nullable String adapter. fromJson records
 * which keys appeared in a bit mask and passes that mask, with the values, to a constructor found
 * by reflection, so absent keys take the class's defaults. That constructor is looked up on first
 * use and kept in constructorRef for later calls. toJson writes all three keys on every call.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification.Companion.SxJavaScriptResource

class SxAdVerification_Companion_SxJavaScriptResourceJsonAdapter(moshi: Moshi) : JsonAdapter<SxJavaScriptResource>() {
    /**
     * Positions here are the indices selectName returns, so their order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "apiFramework", "browserOptional")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

    /**
     * Volatile so a constructor stored by one thread is seen by others; two threads may both do
     * the lookup before either stores it.
     */
    @Volatile
    private var constructorRef: Constructor<SxJavaScriptResource>? = null

    /**
     * Capacity 69 is the exact output length: 21 for the prefix, 47 for the class name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(69) {
        append("GeneratedJsonAdapter(").append("SxAdVerification.Companion.SxJavaScriptResource")
        append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SxJavaScriptResource {
        var url: String? = null
        var apiFramework: String? = null
        var browserOptional: String? = null
        // Each cleared bit marks a property present in the JSON; set bits fall back to defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means a name outside options; skipping its value lets unknown keys pass without
            // failing the parse.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so the property becomes null
                    // rather than its default. For example, with only url present mask0 is -1 and
                    // 0xfffffffe, which is -2; bits 1 and 2 stay set, so apiFramework and
                    // browserOptional take their defaults.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    apiFramework = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    browserOptional = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter list is three Strings, the mask as a primitive int and the marker type; it
        // must match the class's synthetic defaults constructor, or getDeclaredConstructor throws
        // NoSuchMethodException.
        val localConstructor: Constructor<SxJavaScriptResource> = constructorRef ?: SxJavaScriptResource::class.java
            .getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }
        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(url, apiFramework, browserOptional, mask0, null)
    }

    @Throws(IOException::class)
    override fun toJson(
        writer: JsonWriter,
        value: SxJavaScriptResource?
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("apiFramework")
        nullableStringAdapter.toJson(writer, value.apiFramework)
        writer.name("browserOptional")
        nullableStringAdapter.toJson(writer, value.browserOptional)
        writer.endObject()
    }
}
