package tv.zenvotor.smartclientandroid.lib.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Date

/**
 * A date is exchanged as its epoch milliseconds, a JSON number.
 */
class DateAdapter {
    @ToJson
    fun toJson(date: Date): Long = date.time

    @FromJson
    fun fromJson(millis: Long): Date = Date(millis)
}
