/*
 * Turns JSON strings into objects and back through one shared Moshi instance with the project's
 * adapters added. fromJson first unescapes and unquotes its input, while fromJsonList and toJson
 * use the text as is.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import tv.zenvotor.smartclientandroid.lib.dto.SxVariantAdapter
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType

object JsonConverter {
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(DateAdapter())
        .add(SxVariantAdapter())
        .add(SxAdInfoEventType.JsonAdapter())
        .add(PairAdapter())
        .build()

    inline fun <reified T> fromJson(rawData: String): T? =
        rawData.replace("\\\"", "\"").removeSurrounding("\"").nullIfBlank()?.let {
            val adapter = moshi.adapter(T::class.java)
            adapter.fromJson(it)
        }

    inline fun <reified T> fromJsonList(rawData: String): List<T>? =
        rawData.nullIfBlank()?.let { json ->
            val adapter = moshi.adapter<List<T>>(
                Types.newParameterizedType(
                    MutableList::class.java,
                    T::class.java
                )
            )
            adapter.fromJson(json)
        }

    inline fun <reified T> toJson(data: T): String = moshi.adapter(T::class.java).toJson(data)
}
