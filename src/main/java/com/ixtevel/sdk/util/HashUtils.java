/*
 * Turns a string into the lowercase hex SHA-256 of its UTF-8 bytes, always 64 characters long.
 */
package com.ixtevel.sdk.util;

import java.security.MessageDigest;

public class HashUtils {
    public static String sha256(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(string.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff
                // rather than as a sign-extended int.
                String hex = Integer.toHexString(0xff & aHash);
                // toHexString drops leading zeros, so a byte 0x0a gives a and is padded to 0a.
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
