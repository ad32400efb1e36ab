// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.BaseMediaSource (the library is
// not available here).
package com.google.android.exoplayer2.source;

public abstract class BaseMediaSource implements MediaSource {
}
