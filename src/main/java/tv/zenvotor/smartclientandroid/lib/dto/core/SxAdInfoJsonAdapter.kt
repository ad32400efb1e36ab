/*
 * Converts SxAdInfo objects to and from JSON objects with eight keys, including a nested "header"
 * object that is handled by the SxAdInfoHeader adapter Moshi resolves. Reading fills one local per
 * key and clears one bit of mask0 per key seen. It then calls the defaults constructor, so missing
 * keys take the class's defaults. Only "variant" is read through a non-null adapter, and it
 * rejects an explicit null. Writing emits all eight keys in the same order as the options list.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant

class SxAdInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SxAdInfo>() {
  /**
   * These indexes (0 to 7) drive the when branches below, and the same order gives the mask bits 1
   * through 128.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("header", "adId", "title",
      "variant", "skippable", "duration", "currentTime", "universalAdID")

  private val nullableSxAdInfoHeaderAdapter: JsonAdapter<SxAdInfoHeader> =
      moshi.adapter(SxAdInfoHeader::class.java, emptySet(), "header")

  /**
   * This adapter is shared by adId, title and universalAdID; only the first field name is passed
   * to Moshi.
   */
  private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "adId")

  private val sxVariantAdapter: JsonAdapter<SxVariant> = moshi.adapter(SxVariant::class.java,
      emptySet(), "variant")

  private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "skippable")

  /**
   * Also used for currentTime, so both fields accept an integer or null.
   */
  private val nullableIntAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "duration")

  @Volatile
  private var constructorRef: Constructor<SxAdInfo>? = null

  /**
   * The capacity of 30 is 21 + 8 + 1 characters.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("SxAdInfo").append(')')
    }

  override fun fromJson(reader: JsonReader): SxAdInfo {
    var header: SxAdInfoHeader? = null
    var adId: String? = null
    var title: String? = null
    var variant: SxVariant? = null
    var skippable: Boolean? = null
    var duration: Int? = null
    var currentTime: Int? = null
    var universalAdID: String? = null
    // For example, with only "adId" and "variant" read, mask0 = -1 and 2.inv() and 8.inv(). That
    // leaves six bits set, so header, title, skippable, duration, currentTime and universalAdID
    // take their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          header = nullableSxAdInfoHeaderAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          adId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          // An explicit null for variant throws a JsonDataException that names the key and the
          // reader path. An absent key instead leaves bit 8 set, so the default applies.
          variant = sxVariantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("variant",
              "variant", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          skippable = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          duration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          currentTime = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          universalAdID = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys clear no bit, so they never change which defaults apply.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Parameter types must match the constructor exactly: boxed Boolean and Int for the nullable
    // fields, then a primitive int for the mask and the marker type. Any mismatch makes
    // getDeclaredConstructor throw NoSuchMethodException.
    val localConstructor: Constructor<SxAdInfo> = this.constructorRef ?:
        SxAdInfo::class.java.getDeclaredConstructor(SxAdInfoHeader::class.java, String::class.java,
            String::class.java, SxVariant::class.java, Boolean::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Arguments follow the constructor's declared order. Values whose mask bit is still set are
    // replaced by defaults, and the final null fills the marker slot.
    return localConstructor.newInstance(
      header,
      adId,
      title,
      variant,
      skippable,
      duration,
      currentTime,
      universalAdID,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: SxAdInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, even when its value is null, leaving the nested adapters and the
    // writer to decide how null appears.
    writer.beginObject()
    writer.name("header")
    nullableSxAdInfoHeaderAdapter.toJson(writer, value.header)
    writer.name("adId")
    nullableStringAdapter.toJson(writer, value.adId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("variant")
    sxVariantAdapter.toJson(writer, value.variant)
    writer.name("skippable")
    nullableBooleanAdapter.toJson(writer, value.skippable)
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value.duration)
    writer.name("currentTime")
    nullableIntAdapter.toJson(writer, value.currentTime)
    writer.name("universalAdID")
    nullableStringAdapter.toJson(writer, value.universalAdID)
    writer.endObject()
  }
}
