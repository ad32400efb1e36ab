// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.AdSessionConfiguration
// (the SDK is not available here): the creative type and the owners of the session's events.
package com.iab.omid.library.smartcliptv.adsession;

public final class AdSessionConfiguration {

    private final CreativeType creativeType;
    private final ImpressionType impressionType;
    private final Owner impressionOwner;
    private final Owner mediaEventsOwner;
    private final boolean isolateVerificationScripts;

    private AdSessionConfiguration(
            CreativeType creativeType,
            ImpressionType impressionType,
            Owner impressionOwner,
            Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(
            CreativeType creativeType,
            ImpressionType impressionType,
            Owner impressionOwner,
            Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        // The OMID SDK rejects a null creative type, impression type or impression owner with
        // IllegalArgumentException; this stub stores whatever it is given.
        return new AdSessionConfiguration(
                creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts);
    }

    @Override
    public String toString() {
        return "creativeType=" + creativeType
                + " impressionType=" + impressionType
                + " impressionOwner=" + impressionOwner
                + " mediaEventsOwner=" + mediaEventsOwner
                + " isolateVerificationScripts=" + isolateVerificationScripts;
    }
}
