/*
 * Builds the parameter map for an app payment order and turns it into two strings.
 * buildOrderParamMap fills fixed order fields plus a fresh trade number and timestamp.
 * buildOrderParam and getSign both pass that same map to join: the first uses map order with
 * URL-encoded values, the second sorts the keys and leaves the values raw. getSign then signs the
 * raw string with an RSA private key and returns the Base64 signature, URL-encoded, as a sign
 * parameter.
 */
package com.ixvevik.recognThings.app.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝订单参数的构造和签名（客户端签名）。
 */
public class PayUtils {

    private static final String CHARSET = "UTF-8";

    /**
     * 构造支付订单参数列表。
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2) {
        // This is a HashMap, so buildOrderParam emits keys in no fixed order, and only the string
        // that is signed is sorted.
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", appId);

        // The JSON body is built by string concatenation, and its amount and subject are fixed, so
        // only out_trade_no changes between calls.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"12.00\",\"subject\":\"拍照识物VIP会员\",\"body\":\"拍照识物VIP会员\",\"out_trade_no\":\"" + getOutTradeNo() + "\"}");

        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");

        // The timestamp uses the device's default time zone and is formatted as year-month-day
        // hour:minute:second.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

        keyValues.put("version", "1.0");

        return keyValues;
    }

    /**
     * 构造支付订单参数信息，值经过 URL 编码。
     */
    public static String buildOrderParam(Map<String, String> map) {
        // The keys are copied into a list for join, which encodes the values but never the keys.
        return join(map, new ArrayList<String>(map.keySet()), true);
    }

    /**
     * 对支付参数签名，返回 "sign=..."。私钥无效时签名为空。
     */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // 参与签名的参数按键名排序，值不编码
        Collections.sort(keys);
        // A Base64 signature may contain +, / and =, which encode turns into %2B, %2F and %3D.
        return "sign=" + encode(sign(join(map, keys, false), privateKey, rsa2));
    }

    /*按 keys 的顺序拼接 key=value，以 & 分隔*/
    private static String join(Map<String, String> map, List<String> keys, boolean encodeValues) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // The ampersand goes only between pairs, so a=1 and b=2 join as a=1&b=2 with no
            // leading separator.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(encodeValues ? encode(map.get(key)) : map.get(key));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // The raw value is the fallback, though UTF-8 is a charset every Java platform must
            // support.
            return value;
        }
    }

    /**
     * RSA2 用 SHA256WithRSA，RSA 用 SHA1WithRSA；私钥为 PKCS8 格式的 Base64 字符串。
     */
    private static String sign(String content, String privateKey, boolean rsa2) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes(CHARSET));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a malformed key or an unavailable algorithm, yields
            // an empty signature, so getSign returns just sign=.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 商户订单号，与微信支付同样的格式：PZSW-设备标识-毫秒时间。
     */
    private static String getOutTradeNo() {
        // The uppercased install ID and the millisecond clock make up the number, e.g. ID 3f9a at
        // time 1000 gives PZSW-3F9A-1000.
        return "PZSW-" + DeviceUtils.getUniqueId().toUpperCase() + "-" + System.currentTimeMillis();
    }
}
