package tv.zenvotor.smartclientandroid.lib.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * A pair of numbers (e.g. a size) is exchanged as the JSON array [first, second].
 */
class PairAdapter {
    @ToJson
    fun toJson(pair: Pair<Int, Int>): List<Int> = listOf(pair.first, pair.second)

    @FromJson
    fun fromJson(list: List<Int>): Pair<Int, Int> = list[0] to list[1]
}
