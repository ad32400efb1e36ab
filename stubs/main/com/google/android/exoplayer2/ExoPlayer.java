// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayer (the library is not available
// here): the members the project calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
