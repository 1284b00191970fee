package com.ixvevik.recognThings.app.net;

import com.ixvevik.recognThings.app.tools.FileUtil;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP GET, and the recognthings.server setting: when it is set, every outside address of
 * the app goes to it.
 */
public class HttpHelper {

    /** JVM system property: when set, every outside HTTP request of the app goes to this address. */
    private static final String SERVER_PROPERTY = "recognthings.server";

    /**
     * Returns url with scheme, host and port replaced by the recognthings.server setting, path
     * and query kept. Unset (or unparsable), url is returned as it is.
     */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        try {
            URL target = new URL(url);
            URL base = new URL(server);
            return new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile()).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * Blocking GET (call it off the main thread); callers pass null headers. Returns the body, or
     * an empty string on any failure or a status other than 2xx.
     */
    public static String get(String url, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(escape(resolve(url))).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            return new String(FileUtil.readBytes(connection.getInputStream()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Callers put raw text (spaces, Chinese) into query strings; percent-encode what a URL may
    // not carry, as Android's own HTTP stack does, and leave everything else (and existing %XX).
    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append((char) c);
            } else {
                out.append(String.format("%%%02X", c));
            }
        }
        return out.toString();
    }
}
