package dev.ixbelio.utils.coroutines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream

/**
 * Starts this command line (split at spaces) as a process on the IO dispatcher, hands its stdout and stderr to
 * block and destroys the process when block returns.
 */
suspend fun String.runCommand(block: suspend (stdOut: InputStream, stdErr: InputStream) -> Unit) =
    withContext(Dispatchers.IO) {
        val process = ProcessBuilder(split(' ')).start()
        try {
            block(process.inputStream, process.errorStream)
        } finally {
            process.destroy()
        }
    }
