package com.ixvevik.recognThings.app.tools;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告管理器。
 */
public class AdManager {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
