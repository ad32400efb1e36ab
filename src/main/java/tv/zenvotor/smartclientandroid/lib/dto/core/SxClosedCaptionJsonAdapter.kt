/*
 * Converts SxClosedCaption to and from a JSON object with three required strings: fileURL, type
 * and language. One String adapter, looked up under the name fileURL, serves all three fields in
 * both directions. There is no mask or reflection here: the class is built with its normal
 * constructor once every key is known to be present and non-null.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class SxClosedCaptionJsonAdapter(moshi: Moshi) : JsonAdapter<SxClosedCaption>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fileURL", "type", "language")

    /**
     * The "fileURL" argument only labels the lookup; the same adapter also reads and writes type
     * and language.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fileURL")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SxClosedCaption")
        append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SxClosedCaption {
        var fileURL: String? = null
        var type: String? = null
        var language: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order, because selectName maps each one to its index in
            // options.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A null for any of the three keys throws immediately with the property name, so a
                // caption never holds null strings.
                0 -> fileURL = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "fileURL", "fileURL", reader
                )
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type", reader
                )
                2 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "language", "language", reader
                )
            }
        }
        reader.endObject()
        // Each missing key throws a missing-property error. They are checked in argument order, so
        // if several keys are absent the error names fileURL before type and type before language.
        return SxClosedCaption(
            fileURL = fileURL ?: throw Util.missingProperty("fileURL", "fileURL", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            language = language ?: throw Util.missingProperty("language", "language", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SxClosedCaption?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the fixed order fileURL, type, language, whatever order they had in
        // the input.
        writer.beginObject()
        writer.name("fileURL")
        stringAdapter.toJson(writer, value.fileURL)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.endObject()
    }
}
