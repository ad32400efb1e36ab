/*
 * Converts SxTrackingItem to and from a JSON object holding one required url string. Reading fails
 * if url is absent or null, and unknown keys are skipped; writing always emits url.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification.Companion.SxTrackingItem

class SxAdVerification_Companion_SxTrackingItemJsonAdapter(moshi: Moshi) : JsonAdapter<SxTrackingItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

    override fun toString(): String = buildString(63) {
        append("GeneratedJsonAdapter(").append("SxAdVerification.Companion.SxTrackingItem")
        append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SxTrackingItem {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null here throws at once, naming the property and the reader path,
                // instead of storing null. If url appears twice, the later value wins.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "url", "url", reader
                )
            }
        }
        reader.endObject()
        // Reaching here with url still null means the key never appeared, which throws a
        // missing-property error instead of building the item.
        return SxTrackingItem(
            url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SxTrackingItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
