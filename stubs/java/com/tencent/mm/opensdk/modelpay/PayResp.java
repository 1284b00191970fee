/* Stand-in for WeChat's open SDK (not served here): the pay response the WeChat app sends back (its errCode). */
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public PayResp() {
    }

    public PayResp(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return 5; // COMMAND_PAY_BY_WX
    }
}
