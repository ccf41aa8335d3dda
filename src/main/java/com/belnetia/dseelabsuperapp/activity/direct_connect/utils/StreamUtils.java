/*
 * Reads an input stream into a byte array, either to end of stream or up to a given content
 * length, and converts byte arrays to and from hexadecimal text. With a known length, the read
 * loop fills a buffer of at most 1024 bytes until the collected size passes one buffer short of
 * the length. It then reads only the missing bytes and stops once the length is reached.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public final static int READ_BUFFER_SIZE = 1024;

    public static byte[] readStreamAsByteArray(InputStream in, int contentLength) throws IOException {
        if (in == null) return new byte[0];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // A length below one buffer reads no more than that from the start; an unknown length
        // (negative) reads until end of stream.
        byte[] bytes = new byte[contentLength < 0 ? READ_BUFFER_SIZE : Math.min(READ_BUFFER_SIZE, contentLength)];
        int bytesRead;

        // Example with full reads: contentLength 3000 gives threshold 1976, and after two reads
        // the 2048 bytes exceed it, so one 952-byte buffer finishes at exactly 3000.
        int threshold = contentLength < 0 ? Integer.MAX_VALUE : contentLength - READ_BUFFER_SIZE;
        while ((bytesRead = in.read(bytes)) != -1) {
            bout.write(bytes, 0, bytesRead);

            if (bout.size() > threshold) {
                // read only the bytes still missing up to contentLength
                bytes = new byte[contentLength - bout.size()];
                while ((bytesRead = in.read(bytes)) != -1) {
                    bout.write(bytes, 0, bytesRead);
                    if (bout.size() == contentLength) break;
                    bytes = new byte[contentLength - bout.size()];
                }
                break;
            }
        }

        return bout.toByteArray();
    }





    /**
     * Lowercase hex with no zero padding, each byte followed by a space: bytes 0x0A and 0xFF give
     * "a ff ".
     */
    public static String byteArrayToString(byte[] data) {
        if (data == null) {
            return "none";
        }

        StringBuffer str = new StringBuffer();

        for (byte b : data) {
            str.append(Integer.toHexString(b & 0xFF)).append(" ");
        }

        return str.toString();

    }

    public static byte[] toByteArray(String hexString) {
        if (hexString == null) {
            return null;
        }
        if (hexString.length() == 0) {
            return new byte[]{};
        }
        // Each two characters form one byte, so an odd trailing character is ignored, and a
        // non-hex pair makes Integer.parseInt throw NumberFormatException.
        byte[] byteArray = new byte[hexString.length() / 2];
        for (int i = 0; i < byteArray.length; i++) {
            String subStr = hexString.substring(2 * i, 2 * i + 2);
            byteArray[i] = ((byte) Integer.parseInt(subStr, 16));
        }
        return byteArray;
    }

    public static String toHexString(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }

        // Uppercase and zero-padded with no separators, high nibble first: 0x0A becomes "0A".
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
