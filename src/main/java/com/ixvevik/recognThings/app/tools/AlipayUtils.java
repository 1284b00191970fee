/*
 * Checks whether the package named by ALIPAY_PACKAGE_NAME is installed, and opens a payment QR
 * link in it through a deep-link intent. The two methods share only that constant and call each
 * other nowhere, so startAlipayClient makes no installation check of its own.
 */
package com.ixvevik.recognThings.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝客户端：检查是否安装，打开扫码付款（打赏）。
 */
public class AlipayUtils {

    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    /**
     * 是否安装了支付宝客户端。
     */
    public static boolean isAlipayInstalled(Context context) {
        try {
            // NameNotFoundException is the only signal used for absence, and the flag value 0
            // requests no extra package details.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开支付宝，向收款码 payCode 付款。
     */
    public static void startAlipayClient(Activity activity, String payCode) {
        try {
            // The whole QR URL is percent-encoded so it fits as one query value, e.g. payCode abc
            // becomes https%3A%2F%2Fqr.alipay.com%2Fabc.
            String qrcode = URLEncoder.encode("https://qr.alipay.com/" + payCode, "UTF-8");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + qrcode));
            activity.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
