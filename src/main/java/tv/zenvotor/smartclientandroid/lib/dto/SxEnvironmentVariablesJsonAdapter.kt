/*
 * Reads and writes SxEnvironmentVariables as one JSON object keyed by its sixteen property names.
 * Each property type gets one nullable delegate adapter from Moshi at construction, and both
 * directions walk the properties in the order of the options table. fromJson collects values plus
 * a bitmask of which keys appeared. It then calls the class's default-arguments constructor by
 * reflection, caching that constructor in a volatile field.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SxEnvironmentVariablesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SxEnvironmentVariables>() {
  /**
   * Volatile, so a constructor stored by one thread is seen by others reading it later.
   */
  @Volatile
  private var constructorRef: Constructor<SxEnvironmentVariables>? = null

  /**
   * The order of these names fixes the index selectName returns, and the fromJson branches and
   * mask bits rely on it: key i clears bit i. Reordering the names without changing those branches
   * assigns values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("desiredBitrate",
      "desiredMimeTypes", "deviceType", "networkReachability", "playerHeight", "playerWidth",
      "playerSize", "screenHeight", "screenWidth", "deviceScreenSize", "pageTitle", "allowInswipe",
      "fif", "of", "blocked", "macro")

  /**
   * This one Int adapter serves desiredBitrate, playerHeight, playerWidth, screenHeight and
   * screenWidth.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "desiredBitrate")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "desiredMimeTypes")

  private val nullableSxDeviceTypeAdapter: JsonAdapter<SxDeviceType?> =
      moshi.adapter(SxDeviceType::class.java, emptySet(), "deviceType")

  private val nullableSxConnectionTypeAdapter: JsonAdapter<SxConnectionType?> =
      moshi.adapter(SxConnectionType::class.java, emptySet(), "networkReachability")

  private val nullablePairOfIntIntAdapter: JsonAdapter<Pair<Int, Int>?> =
      moshi.adapter(Types.newParameterizedType(Pair::class.java,
      Int::class.javaObjectType, Int::class.javaObjectType), emptySet(), "playerSize")

  private val nullableDeviceScreenSizeAdapter: JsonAdapter<SxEnvironmentVariables.Companion.DeviceScreenSize?> =
      moshi.adapter(SxEnvironmentVariables.Companion.DeviceScreenSize::class.java, emptySet(),
      "deviceScreenSize")

  /**
   * Also reads and writes fif and of.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "pageTitle")

  /**
   * Also serves blocked.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "allowInswipe")

  private val nullableSxMacrosAdapter: JsonAdapter<SxMacros?> =
      moshi.adapter(SxMacros::class.java, emptySet(), "macro")

  /**
   * Returns a fixed label naming the adapted type; 44 is only the builder's starting capacity.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("SxEnvironmentVariables").append(')') }

  /**
   * Unknown keys are skipped, and a key given twice keeps its last value. An explicit JSON null
   * stores null but still clears the key's bit. Example: {"pageTitle":"x","foo":1} sets pageTitle,
   * skips foo and leaves mask0 at 0xfffffbff, with only bit 10 cleared.
   */
  override fun fromJson(reader: JsonReader): SxEnvironmentVariables {
    var desiredBitrate: Int? = null
    var desiredMimeTypes: List<String>? = null
    var deviceType: SxDeviceType? = null
    var networkReachability: SxConnectionType? = null
    var playerHeight: Int? = null
    var playerWidth: Int? = null
    var playerSize: Pair<Int, Int>? = null
    var screenHeight: Int? = null
    var screenWidth: Int? = null
    var deviceScreenSize: SxEnvironmentVariables.Companion.DeviceScreenSize? = null
    var pageTitle: String? = null
    var allowInswipe: Boolean? = null
    var fif: String? = null
    var of: String? = null
    var blocked: Boolean? = null
    var macro: SxMacros? = null
    // A cleared bit marks a property that was present in the JSON; set bits fall back to defaults
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          desiredBitrate = nullableIntAdapter.fromJson(reader)
          // Clears bit 0. Each branch below clears the bit matching its option index, for example
          // index 9 uses 0xfffffdff.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          desiredMimeTypes = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          deviceType = nullableSxDeviceTypeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          networkReachability = nullableSxConnectionTypeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          playerHeight = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          playerWidth = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          playerSize = nullablePairOfIntIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          screenHeight = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          screenWidth = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          deviceScreenSize = nullableDeviceScreenSizeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          pageTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          allowInswipe = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          fif = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          of = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          blocked = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          macro = nullableSxMacrosAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        -1 -> {
          // selectName does not consume a name it fails to match, so the name is skipped before
          // its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Looks up, on first use only, the constructor that takes the sixteen property types followed
    // by an Int mask and the marker type, then stores it for later calls.
    val localConstructor: Constructor<SxEnvironmentVariables> = this.constructorRef
        ?: SxEnvironmentVariables::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        List::class.java, SxDeviceType::class.java, SxConnectionType::class.java,
        Int::class.javaObjectType, Int::class.javaObjectType, Pair::class.java,
        Int::class.javaObjectType, Int::class.javaObjectType,
        SxEnvironmentVariables.Companion.DeviceScreenSize::class.java, String::class.java,
        Boolean::class.javaObjectType, String::class.java, String::class.java,
        Boolean::class.javaObjectType, SxMacros::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Each set bit in mask0 makes the constructor use that property's default instead of the value
    // passed; bits 16 to 31 stay set and match no property. Since every default is null, a missing
    // key and an explicit null give the same result. The final null fills the marker parameter.
    return localConstructor.newInstance(desiredBitrate, desiredMimeTypes, deviceType,
        networkReachability, playerHeight, playerWidth, playerSize, screenHeight, screenWidth,
        deviceScreenSize, pageTitle, allowInswipe, fif, of, blocked, macro, mask0, null)
  }

  /**
   * Emits the sixteen names in options order. With Moshi's default writer settings, a property
   * whose value is null is dropped along with its name unless the writer serializes nulls.
   */
  override fun toJson(writer: JsonWriter, value: SxEnvironmentVariables?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("desiredBitrate")
    nullableIntAdapter.toJson(writer, value.desiredBitrate)
    writer.name("desiredMimeTypes")
    nullableListOfStringAdapter.toJson(writer, value.desiredMimeTypes)
    writer.name("deviceType")
    nullableSxDeviceTypeAdapter.toJson(writer, value.deviceType)
    writer.name("networkReachability")
    nullableSxConnectionTypeAdapter.toJson(writer, value.networkReachability)
    writer.name("playerHeight")
    nullableIntAdapter.toJson(writer, value.playerHeight)
    writer.name("playerWidth")
    nullableIntAdapter.toJson(writer, value.playerWidth)
    writer.name("playerSize")
    nullablePairOfIntIntAdapter.toJson(writer, value.playerSize)
    writer.name("screenHeight")
    nullableIntAdapter.toJson(writer, value.screenHeight)
    writer.name("screenWidth")
    nullableIntAdapter.toJson(writer, value.screenWidth)
    writer.name("deviceScreenSize")
    nullableDeviceScreenSizeAdapter.toJson(writer, value.deviceScreenSize)
    writer.name("pageTitle")
    nullableStringAdapter.toJson(writer, value.pageTitle)
    writer.name("allowInswipe")
    nullableBooleanAdapter.toJson(writer, value.allowInswipe)
    writer.name("fif")
    nullableStringAdapter.toJson(writer, value.fif)
    writer.name("of")
    nullableStringAdapter.toJson(writer, value.of)
    writer.name("blocked")
    nullableBooleanAdapter.toJson(writer, value.blocked)
    writer.name("macro")
    nullableSxMacrosAdapter.toJson(writer, value.macro)
    writer.endObject()
  }
}
