// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException (the library is
// not available here). The stand-in player decodes nothing and so never raises one itself.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    /** An error of the media source, such as a file that cannot be read. */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
