// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Format (the library is not available
// here): the format of a text track, which the stand-in player does not read.
package com.google.android.exoplayer2;

public final class Format {

    public static final int NO_VALUE = -1;

    private Format() {
    }

    public static Format createTextSampleFormat(
            String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format();
    }
}
