/*
 * Wraps the raw result map of a payment call, keeping its resultStatus and result entries. A
 * missing key leaves its field null.
 */
package com.ixvevik.recognThings.app.tools;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus、result。
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /*9000 代表支付成功*/
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return result;
    }
}
