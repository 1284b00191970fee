package com.ixvevik.recognThings.app.tools;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 穿山甲广告管理器。
 */
public class AdManager {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /** Destroys every ad of the list but the one kept to be shown. */
    public static void destroyAllBut(List<TTNativeExpressAd> ads, TTNativeExpressAd kept) {
        for (TTNativeExpressAd ad : ads) {
            if (ad != kept) {
                ad.destroy();
            }
        }
    }
}
