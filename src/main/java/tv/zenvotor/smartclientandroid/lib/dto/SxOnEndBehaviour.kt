package tv.zenvotor.smartclientandroid.lib.dto

/**
 * What the outstream player view does once its ad slot is complete.
 */
enum class SxOnEndBehaviour {
    COLLAPSE,
    REPEAT_BUTTON,
    NONE
}
