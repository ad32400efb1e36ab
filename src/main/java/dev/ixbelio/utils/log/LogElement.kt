package dev.ixbelio.utils.log

/**
 * One step of the log pipeline: gets each message and returns the message for the next element.
 */
interface LogElement {
    fun log(level: LogLevel?, msg: String): String
}

/**
 * Prints each message to standard output and returns it unchanged.
 */
object PrintLn : LogElement {
    override fun log(level: LogLevel?, msg: String): String = msg.also { println(it) }
}
