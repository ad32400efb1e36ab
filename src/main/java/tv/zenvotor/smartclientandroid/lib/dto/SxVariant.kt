package tv.zenvotor.smartclientandroid.lib.dto

/**
 * The kind of the clip that plays. Its JSON form is the lower case name, e.g. "commercial".
 */
enum class SxVariant {
    UNKNOWN,
    OPENER,
    BUMPER,
    COMMERCIAL,
    CLOSER
}
