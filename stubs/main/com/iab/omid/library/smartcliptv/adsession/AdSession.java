// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.AdSession (the SDK is not
// available here): it keeps the session's state (ad view, friendly obstructions, started,
// finished) and logs what it is told. It measures nothing.
package com.iab.omid.library.smartcliptv.adsession;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdSession {

    private static final AtomicInteger lastId = new AtomicInteger();

    private final int id = lastId.incrementAndGet();
    private final List<View> friendlyObstructions = new ArrayList<>();
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession() {
    }

    public static AdSession createAdSession(
            AdSessionConfiguration adSessionConfiguration, AdSessionContext adSessionContext) {
        // Unlike the OMID SDK, which throws IllegalStateException when called before Omid.activate
        // and rejects a null configuration or context, this stub creates a session in every case
        // and only logs both.
        AdSession adSession = new AdSession();
        Log.d("OMID", adSession + ": created with " + adSessionConfiguration + "; " + adSessionContext);
        return adSession;
    }

    public void registerAdView(View adView) {
        if (finished) {
            return;
        }
        this.adView = adView;
        Log.d("OMID", this + ": registerAdView " + adView);
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (finished) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("FriendlyObstruction is null");
        }
        if (!friendlyObstructions.contains(view)) {
            friendlyObstructions.add(view);
        }
        Log.d("OMID", this + ": addFriendlyObstruction " + view + " " + purpose + " " + detailedReason);
    }

    public void start() {
        if (started || finished) {
            return;
        }
        started = true;
        Log.d("OMID", this + ": start; adView=" + adView + " friendlyObstructions=" + friendlyObstructions.size());
    }

    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        adView = null;
        friendlyObstructions.clear();
        Log.d("OMID", this + ": finish");
    }

    @Override
    public String toString() {
        return "AdSession " + id;
    }
}
