// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.util.MimeTypes (the library is not
// available here).
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    public static final String TEXT_VTT = "text/vtt";

    private MimeTypes() {
    }
}
