// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.media.MediaEvents (the SDK
// is not available here): it logs the media events it is told, under its session.
package com.iab.omid.library.smartcliptv.adsession.media;

import android.util.Log;

import com.iab.omid.library.smartcliptv.adsession.AdSession;

public final class MediaEvents {

    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    /**
     * The OMID SDK refuses a started session, a second MediaEvents or non-native media events with
     * IllegalStateException; this stub checks nothing.
     */
    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    public void firstQuartile() {
        log("firstQuartile");
    }

    public void midpoint() {
        log("midpoint");
    }

    public void thirdQuartile() {
        log("thirdQuartile");
    }

    public void complete() {
        log("complete");
    }

    public void pause() {
        log("pause");
    }

    public void resume() {
        log("resume");
    }

    public void bufferStart() {
        log("bufferStart");
    }

    public void bufferFinish() {
        log("bufferFinish");
    }

    public void skipped() {
        log("skipped");
    }

    public void volumeChange(float volume) {
        log("volumeChange " + volume);
    }

    public void playerStateChange(PlayerState playerState) {
        log("playerStateChange " + playerState);
    }

    private void log(String event) {
        Log.d("OMID", adSession + ": " + event);
    }
}
