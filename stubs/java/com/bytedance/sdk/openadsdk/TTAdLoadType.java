/* Stand-in for the Pangle ad SDK (not served here): every load answers "no ad". */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
