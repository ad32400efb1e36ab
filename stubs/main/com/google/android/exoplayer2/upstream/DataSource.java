// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource (the library is not
// available here): only the Factory type; the stand-in player reads no data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
