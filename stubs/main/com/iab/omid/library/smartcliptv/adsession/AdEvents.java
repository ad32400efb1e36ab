// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.AdEvents (the SDK is not
// available here): it logs the events it is told, under its session.
package com.iab.omid.library.smartcliptv.adsession;

import android.util.Log;

public final class AdEvents {

    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void loaded() {
        Log.d("OMID", adSession + ": loaded");
    }

    public void impressionOccurred() {
        Log.d("OMID", adSession + ": impressionOccurred");
    }
}
