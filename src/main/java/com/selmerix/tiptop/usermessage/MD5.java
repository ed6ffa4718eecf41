/*
 * Returns the MD5 digest of the string's UTF-8 bytes as lowercase hex, two digits per byte.
 */
package com.selmerix.tiptop.usermessage;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要：UTF-8编码后计算，返回32位小写十六进制字符串。
 */
public class MD5 {

    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns the signed byte into 0–255, so -1 becomes "ff"; a single digit,
                // such as "a" for 10, gets a leading zero to keep the result at 32 characters.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
