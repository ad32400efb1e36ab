/*
 * Which of the two ad use cases an instance is built for.
 */
package tv.zenvotor.smartclientandroid.lib.dto

enum class SxAdUseCase {
    INSTREAM,
    OUTSTREAM
}
