/*
 * Reads an input stream to its end in 1 KB chunks and decodes the bytes as UTF-8 text. It gives a
 * fixed failure message when reading fails and null when decoding fails.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.help;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class NetUtils {

    public static String parseStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len;
        byte[] b = new byte[1024];
        try {
            // read returns -1 only at end of stream, and each pass copies just the len bytes
            // actually read.
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            in.close();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            return "获取失败";
        }
        try {
            return new String(out.toByteArray(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return
                null;
    }

}
