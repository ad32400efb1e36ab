/*
 * Converts SxAdInfoHeader objects to and from JSON objects with the keys "type", "issuer" and
 * "timestamp". Each value is handed to a nested Moshi adapter that is obtained once, at
 * construction. Reading records in a bitmask which keys appeared, then builds the object through
 * its defaults constructor, so absent keys keep the class's default values. Writing emits all
 * three keys in a fixed order.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class SxAdInfoHeaderJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SxAdInfoHeader>() {
  /**
   * The order of these names fixes the indexes that selectName returns: 0 for type, 1 for issuer,
   * 2 for timestamp, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "issuer", "timestamp")

  private val nullableSxAdInfoEventTypeAdapter: JsonAdapter<SxAdInfoEventType> =
      moshi.adapter(SxAdInfoEventType::class.java, emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "issuer")

  private val nullableDateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "timestamp")

  @Volatile
  private var constructorRef: Constructor<SxAdInfoHeader>? = null

  /**
   * The capacity of 36 matches the 21 + 14 + 1 characters appended below.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SxAdInfoHeader").append(')')
    }

  override fun fromJson(reader: JsonReader): SxAdInfoHeader {
    var type: SxAdInfoEventType? = null
    var issuer: String? = null
    var timestamp: Date? = null
    // All bits start set. Each key that is read clears its bit (1, 2 or 4), and any bit still set
    // tells the constructor to use that parameter's default. A key holding an explicit JSON null
    // still clears its bit, so null is passed instead of the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = nullableSxAdInfoEventTypeAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          issuer = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          timestamp = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The constructor is looked up on the first read and then cached. Concurrent first reads may
    // each look it up, but they store the same constructor.
    val localConstructor: Constructor<SxAdInfoHeader> = this.constructorRef ?:
        SxAdInfoHeader::class.java.getDeclaredConstructor(SxAdInfoEventType::class.java,
            String::class.java, Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      this.constructorRef = it
    }
    // The trailing null fills the marker parameter. For example, input with only "issuer" gives
    // mask0 = -1 and 2.inv(); bits 1 and 4 are still set, so type and timestamp get their
    // defaults.
    return localConstructor.newInstance(
      type,
      issuer,
      timestamp,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: SxAdInfoHeader?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in options order. Null field values are passed to the nested adapters
    // rather than skipped here.
    writer.beginObject()
    writer.name("type")
    nullableSxAdInfoEventTypeAdapter.toJson(writer, value.type)
    writer.name("issuer")
    nullableStringAdapter.toJson(writer, value.issuer)
    writer.name("timestamp")
    nullableDateAdapter.toJson(writer, value.timestamp)
    writer.endObject()
  }
}
