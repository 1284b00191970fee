/* Stand-in for WeChat's open SDK (not served here): the base of a request the app sends to the WeChat app. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
