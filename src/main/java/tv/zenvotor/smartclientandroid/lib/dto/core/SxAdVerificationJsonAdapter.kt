/*
 * Converts SxAdVerification objects to and from JSON objects with the keys vendor,
 * verificationParameters, javascriptResource and tracking. The last two are nested types declared
 * in SxAdVerification's companion and are read by their own Moshi adapters. Reading tracks seen
 * keys in a bitmask and builds the result through the cached defaults constructor. Absent keys
 * fall back to the class's defaults, while unknown keys are skipped. Writing emits all four keys
 * in a fixed order.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SxAdVerificationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SxAdVerification>() {
  private val options: JsonReader.Options = JsonReader.Options.of("vendor",
      "verificationParameters", "javascriptResource", "tracking")

  /**
   * Used for both vendor and verificationParameters, so both are read as JSON strings or null.
   */
  private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "vendor")

  private val nullableSxJavaScriptResourceAdapter: JsonAdapter<SxAdVerification.Companion.SxJavaScriptResource>
      =
      moshi.adapter(SxAdVerification.Companion.SxJavaScriptResource::class.java, emptySet(),
      "javascriptResource")

  private val nullableSxTrackingAdapter: JsonAdapter<SxAdVerification.Companion.SxTracking> =
      moshi.adapter(SxAdVerification.Companion.SxTracking::class.java, emptySet(), "tracking")

  @Volatile
  private var constructorRef:
      Constructor<SxAdVerification>? =
      null

  /**
   * 38 = 21 + 16 + 1 characters.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SxAdVerification").append(')')
    }

  override fun fromJson(reader: JsonReader): SxAdVerification {
    var vendor: String? = null
    var verificationParameters: String? = null
    var javascriptResource: SxAdVerification.Companion.SxJavaScriptResource? = null
    var tracking: SxAdVerification.Companion.SxTracking? = null
    // Bits 1, 2, 4 and 8 follow the options order. Reading only "tracking" gives -1 and 8.inv(),
    // so vendor, verificationParameters and javascriptResource take their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          vendor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          verificationParameters = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          javascriptResource = nullableSxJavaScriptResourceAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          tracking = nullableSxTrackingAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader positioned at the next key,
          // whatever the skipped value's nesting.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Looked up once by exact parameter types, ending with the int mask and the marker type, and
    // reused by later reads.
    val localConstructor: Constructor<SxAdVerification> = this.constructorRef ?:
        SxAdVerification::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            SxAdVerification.Companion.SxJavaScriptResource::class.java,
            SxAdVerification.Companion.SxTracking::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The final null occupies the marker slot. The mask decides which of the four arguments are
    // replaced by defaults.
    return localConstructor.newInstance(
      vendor,
      verificationParameters,
      javascriptResource,
      tracking,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: SxAdVerification?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four keys are always written in options order. Null values go to the nested adapters,
    // and the writer decides how they appear.
    writer.beginObject()
    writer.name("vendor")
    nullableStringAdapter.toJson(writer, value.vendor)
    writer.name("verificationParameters")
    nullableStringAdapter.toJson(writer, value.verificationParameters)
    writer.name("javascriptResource")
    nullableSxJavaScriptResourceAdapter.toJson(writer, value.javascriptResource)
    writer.name("tracking")
    nullableSxTrackingAdapter.toJson(writer, value.tracking)
    writer.endObject()
  }
}
