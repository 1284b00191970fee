/* Stand-in for the Kuaishou ad SDK (not served here): every load answers "no ad". */
package com.kwad.sdk.api;

public final class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    private KsAdSDK() {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    public static void setPersonalRecommend(boolean personalRecommend) {
    }

    public static void setProgrammaticRecommend(boolean programmaticRecommend) {
    }
}
