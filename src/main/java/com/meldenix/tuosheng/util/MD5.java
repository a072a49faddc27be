/*
 * Computes MD5 digests and returns them as 32-character lowercase hex, hashing strings as their
 * UTF-8 bytes; any failure yields an empty string.
 */
package com.meldenix.tuosheng.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {
    /**
     * 计算字符串的MD5值
     */
    public static String getMD5(String val) {
        String re = "";
        try {
            re = getMD5(val.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return re;
    }

    public static String getMD5(byte[] val) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(val);
            byte[] m = md.digest();
            StringBuilder sb = new StringBuilder(m.length * 2);
            for (byte b : m) {
                // Pads bytes below 0x10 to two digits, e.g. 0x0a gives "0a" rather than "a", so
                // the length stays fixed.
                if ((b & 0xFF) < 0x10) sb.append("0");
                sb.append(Integer.toHexString(b & 0xFF));
            }
            result = sb.toString();
        } catch (Exception e) {
        }
        return result;
    }
}
