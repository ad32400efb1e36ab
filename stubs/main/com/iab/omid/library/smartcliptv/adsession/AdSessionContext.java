// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.AdSessionContext (the SDK
// is not available here): what a native ad session is created with.
package com.iab.omid.library.smartcliptv.adsession;

import java.util.List;

public final class AdSessionContext {

    private final Partner partner;
    private final String omidJsScriptContent;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String contentUrl;
    private final String customReferenceData;

    private AdSessionContext(
            Partner partner,
            String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources,
            String contentUrl,
            String customReferenceData) {
        this.partner = partner;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = verificationScriptResources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(
            Partner partner,
            String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources,
            String contentUrl,
            String customReferenceData) {
        // The OMID SDK rejects a null partner, script content or verification list, and custom
        // reference data over 256 characters, with IllegalArgumentException; this stub checks none
        // of them.
        return new AdSessionContext(
                partner, omidJsScriptContent, verificationScriptResources, contentUrl, customReferenceData);
    }

    @Override
    public String toString() {
        return "partner=" + partner
                + " script=" + (omidJsScriptContent == null ? "none" : omidJsScriptContent.length() + " chars")
                + " verifications=" + verificationScriptResources
                + " contentUrl=" + contentUrl
                + " customReferenceData=" + customReferenceData;
    }
}
