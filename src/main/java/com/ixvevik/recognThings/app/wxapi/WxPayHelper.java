/*
 * Places a WeChat Pay order and opens the payment in the WeChat app. startWxPay signs and posts an
 * XML unified order on a worker thread, reads return_code, return_msg and prepay_id from the
 * reply, and on SUCCESS calls sendPayRequest. sendPayRequest fills the shared payReq field and
 * must set every field before buildPaySign reads them back to compute the client signature. The
 * payment result comes back through WXPayEntryActivity, not through this class.
 */
package com.ixvevik.recognThings.app.wxapi;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.tools.DeviceUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class WxPayHelper {
    private Context context;
    /**
     * Created with signature checking off, and registered with the app id just before each pay
     * request.
     */
    public IWXAPI wxApi;
    /**
     * Written by sendPayRequest and read by buildPaySign, so a signature is only valid once the
     * request fields are set.
     */
    private PayReq payReq;

    public WxPayHelper(Context ctx) {
        this.context = ctx;
        wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WX_APP_ID", false);
    }

    /**
     * 获取当前ip地址
     */
    public static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * 随机生成数字
     */
    public static String generateNonceStr() {
        Random random = new Random();
        // A random int from 0 to 9999 in decimal, so one to four digits, such as "7" or "4096".
        String s = new StringBuilder().append(random.nextInt(10000))
                .toString();
        return s;
    }

    /**
     * 生成签名
     */
    @NonNull
    private String buildPaySign() {
        // Only these six request values are signed, and the sign field itself is left out.
        Map<String, String> param = new HashMap<>();
        param.put("appid", payReq.appId);
        param.put("partnerid", payReq.partnerId);
        param.put("prepayid", payReq.prepayId);
        param.put("package", payReq.packageValue);
        param.put("noncestr", payReq.nonceStr);
        param.put("timestamp", payReq.timeStamp);
        //生成签名
        ArrayList<String> keys = new ArrayList<>();
        keys.add("appid");
        keys.add("partnerid");
        keys.add("prepayid");
        keys.add("package");
        keys.add("noncestr");
        keys.add("timestamp");
        // Sorting yields appid, noncestr, package, partnerid, prepayid, timestamp, so the pairs
        // are joined in that order whatever order they were added in.
        sortParamKeys(keys);
        int keyCount = keys.size();
        String paramParam = "";
        // Pairs are joined as key=value with & between them and none before the first, for example
        // appid=A&noncestr=42&package=Sign=WXPay&partnerid=M&prepayid=P&timestamp=T.
        for (int i = 0; i < keyCount; i++) {
            if (i == 0) {
                paramParam += keys.get(i) + "=" + param.get(keys.get(i));
            } else {
                paramParam += "&" + keys.get(i) + "=" + param.get(keys.get(i));
            }
        }
        // The API key is appended after the sorted pairs, before hashing, and the hash is then
        // upper-cased.
        paramParam += "&key=YOUR_API_KEY";
        String sign = SignUtils.md5(paramParam);
        sign = sign.toUpperCase();
        return sign;
    }

    /**
     * 获取时间戳
     */
    private String generateTimestamp() {
        Date d = new Date();
        // Milliseconds are divided by 1000 with truncation, so 1234567 ms gives "1234".
        long time = d.getTime() / 1000;
        String s = new StringBuilder().append(time).toString();
        return s;
    }

    /**
     * 发送支付信息
     */
    private void sendPayRequest(String appId, String partnerId, String prepayId) {
        payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        // A fresh nonce and timestamp are made here, separate from the ones used for the unified
        // order.
        payReq.nonceStr = generateNonceStr();
        payReq.timeStamp = generateTimestamp();
        payReq.packageValue = "Sign=WXPay";
        // Signing must come after the assignments above because buildPaySign reads them from
        // payReq.
        payReq.sign = buildPaySign();
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.sendReq(payReq);
    }

    /**
     * 对应用设置的参数名排序
     */
    private static void sortParamKeys(ArrayList<String> list) {
        Collections.sort(list);
    }

    // start WeChat Pay
    public void startWxPay() {
        String thirdPlatform = "PZSW";
        String deviceUniqueId = DeviceUtils.getUniqueId().toUpperCase();
        final String nonceStr = generateNonceStr();
        // Joins a fixed prefix, the upper-cased device id and the current milliseconds with
        // dashes, for example PZSW-ABC123-1234567.
        String outTradeNo = thirdPlatform + "-" + deviceUniqueId + "-" + System.currentTimeMillis(); // 商户订单号
        String clientIp = getLocalIp();
        // The pairs are written by hand in ascending key order, and every value must match the XML
        // below. A new or changed field has to be edited in both places, in the same position.
        String initPaySign = "appid=YOUR_WX_APP_ID&body=拍照识物VIP会员&mch_id=YOUR_MCH_ID&nonce_str=" + nonceStr + "&notify_url=http://www.notify.example/&out_trade_no=" + outTradeNo + "&spbill_create_ip=" + clientIp + "&total_fee=1200&trade_type=APP";
        // The API key goes last, and the MD5 hash is upper-cased before it is sent as the sign
        // element.
        String sign = SignUtils.md5(initPaySign + "&key=YOUR_API_KEY");
        sign = sign.toUpperCase();
        final StringBuilder xmlData = new StringBuilder();
        xmlData.append("<xml>");
        xmlData.append("<appid>YOUR_WX_APP_ID</appid>");
        xmlData.append("<body>拍照识物VIP会员</body>");
        xmlData.append("<mch_id>YOUR_MCH_ID</mch_id>");
        xmlData.append("<nonce_str>" + nonceStr + "</nonce_str>");
        xmlData.append("<notify_url>" + "http://www.notify.example/" + "</notify_url>");
        xmlData.append("<out_trade_no>" + outTradeNo + "</out_trade_no>");
        xmlData.append("<sign>" + sign + "</sign>");
        xmlData.append("<spbill_create_ip>" + clientIp + "</spbill_create_ip>");
        // The amount 1200 repeats the value in the signed string, and the two must stay equal.
        xmlData.append("<total_fee>1200</total_fee>");
        xmlData.append("<trade_type>APP</trade_type>");
        xmlData.append("</xml>");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is encoded as UTF-8, and Content-Length uses the byte count, which
                    // is larger than the character count because the body text holds multibyte
                    // characters.
                    byte[] xmlByte = xmlData.toString().getBytes(StandardCharsets.UTF_8);
                    URL url = new URL(HttpHelper.resolve("https://api.mch.weixin.qq.com/pay/unifiedorder"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Content-Length", String.valueOf(xmlByte.length));
                    connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                    OutputStream oStream = connection.getOutputStream();
                    oStream.write(xmlByte);
                    oStream.flush();
                    oStream.close();
                    int responseCode = connection.getResponseCode();    // 接收服务器响应状态
                    // Any status other than 200 throws, and the outer catch only prints it, so no
                    // pay request is sent.
                    if (responseCode != 200) {
                        throw new RuntimeException("请求url失败");
                    }
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(bytes)) != -1) {
                        byteOS.write(bytes, 0, length);
                    }
                    String data = byteOS.toString("UTF-8");
                    byteOS.close();

                    XmlPullParser pullParser = Xml.newPullParser();
                    try {
                        pullParser.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
                        int eventCode = pullParser.getEventType();

                        String returnCode = "";
                        String prepayId = "";
                        String returnMsg = "";

                        // 遍历每个节点
                        while (eventCode != XmlPullParser.END_DOCUMENT) {
                            switch (eventCode) {
                                case XmlPullParser.START_TAG:
                                    // For each of the three wanted tags, next() moves to its text
                                    // event and getText takes the value; other tags are passed
                                    // over.
                                    if (pullParser.getName().equals("return_code")) {
                                        pullParser.next();
                                        returnCode = pullParser.getText();
                                    } else if (pullParser.getName().equals("return_msg")) {
                                        pullParser.next();
                                        returnMsg = pullParser.getText();
                                    } else if (pullParser.getName().equals("prepay_id")) {
                                        pullParser.next();
                                        prepayId = pullParser.getText();
                                    }
                                    break;
                            }
                            eventCode = pullParser.next();
                        }

                        // Only a return_code of SUCCESS leads to the pay request; otherwise
                        // return_msg is logged and nothing else happens.
                        if (returnCode.equals("SUCCESS")) {
                            sendPayRequest("YOUR_WX_APP_ID", "YOUR_MCH_ID", prepayId);
                        } else {
                            Log.e("WX_Pay", "return_msg is " + returnMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }).start();
    }
}
