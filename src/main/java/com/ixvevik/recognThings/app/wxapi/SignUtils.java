/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters.
 */
package com.ixvevik.recognThings.app.wxapi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 微信支付签名工具。
 */
public class SignUtils {

    /**
     * 字符串 UTF-8 字节的 MD5，返回小写十六进制。
     */
    public static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a negative byte such as -1 into 255, printed as ff, and %02x pads
                // 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this only wraps an exception that should
            // not arise.
            throw new RuntimeException(e);
        }
    }
}
