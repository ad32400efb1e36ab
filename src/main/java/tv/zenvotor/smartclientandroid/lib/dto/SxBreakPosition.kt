/*
 * Where an ad break sits in the content, or standalone.
 */
package tv.zenvotor.smartclientandroid.lib.dto

enum class SxBreakPosition {
    PREROLL,
    MIDROLL,
    POSTROLL,
    STANDALONE
}
