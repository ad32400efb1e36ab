// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.SingleSampleMediaSource (the
// library is not available here): a single sample (a subtitle file) at a Uri, which the stand-in
// player does not read.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SingleSampleMediaSource extends BaseMediaSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource();
        }
    }
}
