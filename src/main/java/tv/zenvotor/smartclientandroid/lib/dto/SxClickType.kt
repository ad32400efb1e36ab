package tv.zenvotor.smartclientandroid.lib.dto

/**
 * How a tap on the ad leads to its click-through page.
 */
enum class SxClickType {
    NOT_CLICKABLE,
    CLICKABLE_ON_FULL_AREA,
    CLICKABLE_WITH_CONFIRMATION_DIALOG
}
