/*
 * Converts SxTracking to and from a JSON object whose single optional key verificationNotExecuted
 * holds a list of SxTrackingItem. The list adapter comes from Moshi for List<SxTrackingItem>, so
 * each element goes through whichever adapter Moshi provides for that item type. Presence of the
 * key is tracked in a bit mask, and the object is built through a reflectively found constructor
 * cached in constructorRef.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification.Companion.SxTracking
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification.Companion.SxTrackingItem

class SxAdVerification_Companion_SxTrackingJsonAdapter(moshi: Moshi) : JsonAdapter<SxTracking>() {
    private val options: JsonReader.Options = JsonReader.Options.of("verificationNotExecuted")

    /**
     * Types.newParameterizedType keeps the element type, so Moshi returns an adapter for a list of
     * items rather than for a raw List.
     */
    private val nullableListOfSxTrackingItemAdapter: JsonAdapter<List<SxTrackingItem>?> = moshi.adapter(Types.newParameterizedType(
            List::class.java, SxTrackingItem::class.java
        ), emptySet(), "verificationNotExecuted")

    @Volatile
    private var constructorRef: Constructor<SxTracking>? = null

    override fun toString(): String = buildString(59) {
        append("GeneratedJsonAdapter(").append("SxAdVerification.Companion.SxTracking")
        append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SxTracking {
        var verificationNotExecuted: List<SxTrackingItem>? = null
        // Each cleared bit marks a property present in the JSON; set bits fall back to defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null yields a null list and still clears bit 0; if the key is absent,
                    // mask0 stays -1 and the constructor supplies the default.
                    verificationNotExecuted = nullableListOfSxTrackingItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // List::class.java is the erased parameter type, because the element type is not part of
        // the constructor signature.
        val localConstructor: Constructor<SxTracking> = constructorRef ?: SxTracking::class.java
            .getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }
        // mask0 is -2 when the key was read and -1 when it was not; the final null fills the
        // marker parameter.
        return localConstructor.newInstance(verificationNotExecuted, mask0, null)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SxTracking?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("verificationNotExecuted")
        // A null list is passed to the list adapter unchanged.
        nullableListOfSxTrackingItemAdapter.toJson(writer, value.verificationNotExecuted)
        writer.endObject()
    }
}
