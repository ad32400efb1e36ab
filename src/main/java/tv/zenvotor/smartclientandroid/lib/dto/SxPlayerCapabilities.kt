/*
 * Player features that the request macros can list as playerCapabilities.
 */
package tv.zenvotor.smartclientandroid.lib.dto

enum class SxPlayerCapabilities {
    SKIP,
    MUTE,
    AUTOPLAY,
    FULLSCREEN,
    ICON
}
