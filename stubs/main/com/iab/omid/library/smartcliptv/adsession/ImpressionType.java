// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.ImpressionType (the SDK
// is not available here). All types, in the SDK's order: the settings spinner indexes them by
// ordinal.
package com.iab.omid.library.smartcliptv.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT,
    UNSPECIFIED,
    LOADED,
    BEGIN_TO_RENDER,
    ONE_PIXEL,
    VIEWABLE,
    AUDIBLE,
    OTHER
}
