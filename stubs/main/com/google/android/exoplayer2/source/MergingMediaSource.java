// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MergingMediaSource (the library
// is not available here): media sources played as one; the stand-in player reads none of them.
package com.google.android.exoplayer2.source;

public final class MergingMediaSource extends BaseMediaSource {

    public MergingMediaSource(MediaSource... mediaSources) {
    }
}
