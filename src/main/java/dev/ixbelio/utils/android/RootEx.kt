/*
 * Runs the su command and hands its stdout and stderr streams to block.
 */
package dev.ixbelio.utils.android

import dev.ixbelio.utils.coroutines.runCommand
import java.io.InputStream

suspend fun root(block: suspend (stdOut: InputStream, stdErr: InputStream)->Unit) {
    "su".runCommand { stdOut, stdErr -> block(stdOut, stdErr) }
}
