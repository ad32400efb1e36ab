package tv.zenvotor.smartclientandroid.lib.dto

/**
 * A player event as the SDK reports it to the core; [jsType] is the name the core knows it by.
 */
enum class SxEventType(val jsType: String) {
    PLAYER_PLAY("play"),
    PLAYER_PAUSE("pause"),
    TIME_UPDATE("timeupdate"),
    ENDED("ended"),
    ERROR("error"),
    VOLUME_CHANGED("volumechange"),
    UNKNOWN("unknown")
}
