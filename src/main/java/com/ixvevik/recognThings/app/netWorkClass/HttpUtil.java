package com.ixvevik.recognThings.app.netWorkClass;

import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.tools.FileUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The form POST of the Baidu AI calls.
 */
public class HttpUtil {

    /**
     * POSTs params (form-urlencoded, UTF-8) to url?access_token=accessToken and returns the body.
     * Blocking; throws on a network error or an error status.
     */
    public static String post(String url, String accessToken, String params) throws Exception {
        URL realUrl = new URL(HttpHelper.resolve(url + "?access_token=" + accessToken));
        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream out = connection.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.flush();
            out.close();
            return new String(FileUtil.readBytes(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
