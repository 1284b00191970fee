/* Stand-in for the Kuaishou ad SDK (not served here): every load answers "no ad". */
package com.kwad.sdk.api;

import android.app.Activity;

public interface KsInterstitialAd {
    void showInterstitialAd(Activity activity, KsVideoPlayConfig videoPlayConfig);
}
