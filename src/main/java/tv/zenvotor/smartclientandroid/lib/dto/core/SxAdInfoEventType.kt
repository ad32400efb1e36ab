package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import dev.ixbelio.utils.statemachine.conditionelements.IEvent

/**
 * The events the core reports. In JSON each is the lower camel case of its name, e.g.
 * ON_AD_TAG_PARSED is "onAdTagParsed". They are events of the outstream state machine too.
 */
enum class SxAdInfoEventType : IEvent {
    ON_AD_TAG_PARSED,
    ON_AD_VERIFICATION_DETECTED,
    ON_AD_START,
    ON_AD_PLAYBACK_START,
    ON_AD_PLAYING,
    ON_AD_PAUSED,
    ON_AD_IMPRESSION,
    ON_AD_FIRST_QUARTILE,
    ON_AD_MID_POINT,
    ON_AD_THIRD_QUARTILE,
    ON_AD_SKIPPABLE_STATE_CHANGE,
    ON_AD_SKIPPED,
    ON_AD_VOLUME_CHANGED,
    ON_AD_PLAYBACK_FINISHED,
    ON_AD_FINISHED,
    ON_AD_SLOT_COMPLETE,
    ON_AD_ERROR;

    /**
     * Moshi adapter; an unknown name reads as null.
     */
    class JsonAdapter {
        @ToJson
        fun toJson(type: SxAdInfoEventType): String =
            type.name.lowercase().split('_').let { words ->
                words.first() + words.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
            }

        @FromJson
        fun fromJson(name: String): SxAdInfoEventType? = values().firstOrNull { toJson(it) == name }
    }
}
