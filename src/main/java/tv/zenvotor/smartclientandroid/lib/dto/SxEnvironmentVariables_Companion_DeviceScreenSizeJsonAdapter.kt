/*
 * Reads and writes the screen-size holder as a JSON object with height and width keys, both
 * through one nullable Int adapter. The holder has only a no-argument constructor and mutable
 * fields. So fromJson first builds it and then assigns only the keys that appeared, using a flag
 * per key instead of a bitmask.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class SxEnvironmentVariables_Companion_DeviceScreenSizeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SxEnvironmentVariables.Companion.DeviceScreenSize>() {
  private val options: JsonReader.Options = JsonReader.Options.of("height", "width")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "height")

  override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("SxEnvironmentVariables.Companion.DeviceScreenSize").append(')') }

  override
      /**
       * Unknown keys are skipped after their names are consumed, and a repeated key keeps its last
       * value.
       */
      fun fromJson(reader: JsonReader): SxEnvironmentVariables.Companion.DeviceScreenSize {
    var height: Int? = null
    var heightSet: Boolean = false
    var width: Int? = null
    var widthSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          height = nullableIntAdapter.fromJson(reader)
          heightSet = true
        }
        1 -> {
          width = nullableIntAdapter.fromJson(reader)
          widthSet = true
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result =
        SxEnvironmentVariables.Companion.DeviceScreenSize()
    // An absent key keeps the value the constructor set, which is null here. A present key
    // overwrites it, even with JSON null. Example: {"width":1080} gives height null and width
    // 1080.
    result.height = if (heightSet) height else result.height
    result.width = if (widthSet) width else result.width
    return result
  }

  override
      /**
       * Writes height then width, whose nulls follow the writer's null setting, and rejects a
       * top-level null just as the outer adapter does.
       */
      fun toJson(writer: JsonWriter, value: SxEnvironmentVariables.Companion.DeviceScreenSize?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("height")
    nullableIntAdapter.toJson(writer, value.height)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value.width)
    writer.endObject()
  }
}
