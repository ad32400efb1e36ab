package dev.ixbelio.utils.log

/**
 * In ascending order of severity.
 */
enum class LogLevel(val short: String) {
    VERBOSE("V"), DEBUG("D"), INFO("I"), WARNING("W"), EXCEPTION("E")
}
