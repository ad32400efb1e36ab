/*
 * Maps SxPublicAdSlot to and from a JSON object with six optional keys. fromJson reads the keys in
 * any order and records which ones appeared in a bit mask. It then builds the object through the
 * Kotlin defaults constructor, so absent keys keep the class's declared defaults. toJson writes
 * all six keys in a fixed order. The constructor is looked up once by reflection and cached for
 * later reads.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SxPublicAdSlotJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SxPublicAdSlot>() {
  /**
   * The position of each name here is the index selectName returns, so this list must stay aligned
   * with branches 0 to 5 in fromJson.
   */
  private val options = JsonReader.Options.of(
      "currentClip", "totalClips", "currentCommercial", "totalCommercials",
      "totalCommercialsDuration", "totalCommercialsCurrentTime")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "currentClip")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "totalCommercialsCurrentTime")

  @Volatile
  private var constructorRef: Constructor<SxPublicAdSlot>? = null

  override fun fromJson(reader: JsonReader): SxPublicAdSlot {
    var currentClip: Int? = null
    var totalClips: Int? = null
    var currentCommercial: Int? = null
    var totalCommercials: Int? = null
    var totalCommercialsDuration: Int? = null
    var totalCommercialsCurrentTime: Double? = null
    // Every bit starts set, which means "use the default"; each key that is read clears its own
    // bit, from bit 0 for currentClip up to bit 5 for totalCommercialsCurrentTime. For example, if
    // only currentClip and totalCommercials appear, the mask ends as 0xfffffff6.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null still clears the bit, so the property becomes null rather than
          // its default.
          currentClip = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          totalClips = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          currentCommercial = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          totalCommercials = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          totalCommercialsDuration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          totalCommercialsCurrentTime = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor
    var localConstructorRef = constructorRef
    // Two threads may both miss the cache and look up the constructor; either result works, and
    // the volatile field makes the stored one visible to later calls.
    if (localConstructorRef == null) {
      // The parameter types are the six properties, then the Int mask, then the marker type. They
      // must match the class's defaults constructor exactly, or the lookup throws
      // NoSuchMethodException.
      localConstructorRef = SxPublicAdSlot::class.java.getDeclaredConstructor(Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = localConstructorRef
    }
    return localConstructorRef.newInstance(
        currentClip,
        totalClips,
        currentCommercial,
        totalCommercials,
        totalCommercialsDuration,
        totalCommercialsCurrentTime,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value: SxPublicAdSlot?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("currentClip")
    nullableIntAdapter.toJson(writer, value.currentClip)
    writer.name("totalClips")
    nullableIntAdapter.toJson(writer, value.totalClips)
    writer.name("currentCommercial")
    nullableIntAdapter.toJson(writer, value.currentCommercial)
    writer.name("totalCommercials")
    nullableIntAdapter.toJson(writer, value.totalCommercials)
    writer.name("totalCommercialsDuration")
    nullableIntAdapter.toJson(writer, value.totalCommercialsDuration)
    writer.name("totalCommercialsCurrentTime")
    nullableDoubleAdapter.toJson(writer, value.totalCommercialsCurrentTime)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SxPublicAdSlot").append(')')
    }
}
