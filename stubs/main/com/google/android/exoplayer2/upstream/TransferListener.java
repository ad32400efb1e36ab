// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.TransferListener (the library
// is not available here): only the type DefaultDataSourceFactory takes.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
