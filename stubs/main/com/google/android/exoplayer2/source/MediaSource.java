// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource (the library is not
// available here): the common type of the media sources; the stand-in player reads none of them.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
