/*
 * Reads a whole file or stream into a byte array by copying 4 KB chunks into a growing buffer. The
 * stream is closed whether the read succeeds or throws.
 */
package com.ixvevik.recognThings.app.tools;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件和输入流读取工具。
 */
public class FileUtil {

    /**
     * 读取整个文件为字节数组。
     */
    public static byte[] readFileByBytes(String filePath) throws IOException {
        // The stream opened here is closed inside readBytes.
        return readBytes(new FileInputStream(filePath));
    }

    /**
     * 读取输入流直到结束，并关闭它。
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at end of stream, and a short read just appends fewer bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
