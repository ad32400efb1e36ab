package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

/**
 * Clears the media started flag.
 */
internal fun OutstreamStateMachine.clearAdMediaStarted(scope: IMatchScope) {
    // With the flag cleared, pausePlayback and pauseAdPlayback no longer set PLAYER_PAUSE.
    adMediaStarted = false
}
