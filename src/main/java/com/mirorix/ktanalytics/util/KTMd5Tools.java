/*
 * Computes MD5 digests as hex strings in three ways. toMD5UTF8 hashes UTF-8 bytes through the
 * synchronized encrypt. java_php_md5 hashes the platform-default bytes and formats them through
 * BigInteger. toMd5 hashes raw bytes and can upper-case the result through toHexString. On failure
 * each prints the stack trace: encrypt and toMD5UTF8 give null, java_php_md5 gives its input back,
 * and toMd5 gives "".
 */
package com.mirorix.ktanalytics.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class KTMd5Tools {

    private KTMd5Tools() {
    }

    /**
     * Being static synchronized, every call locks on the class, so concurrent hashes run one at a
     * time.
     */
    private static synchronized String encrypt(byte[] bytes) {
        String strDes = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] bt = md5.digest();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < bt.length; ++i) {
                // & binds before |, so the unsigned byte is set in 0xFFFFFF00 and always prints as
                // 8 digits. For byte 0x0A: 0xFFFFFF0A → "ffffff0a" → substring(6) → "0a", which
                // keeps the leading zero.
                sb.append(Integer.toHexString(255 & bt[i] | -256).substring(6));
            }

            strDes = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strDes;
    }

    /**
     * A null input is returned as null without hashing. getBytes() uses the platform default
     * charset, so non-ASCII text can hash differently here than in toMD5UTF8.
     */
    public static String java_php_md5(String oldString) {
        try {
            if (oldString != null) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(oldString.getBytes());
                // Signum 1 reads the digest as positive. toString(16) drops leading zeros, and the
                // padding puts them back to 32 hex digits.
                BigInteger bigInt = new BigInteger(1, md5.digest());
                oldString = bigInt.toString(16);
                while (oldString.length() < 32) {
                    oldString = '0' + oldString;
                }
            }
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return oldString;
    }

    /**
     * The separator is appended after every byte, including the last. For example, {0x0A, 0xFF}
     * with ":" gives "0a:ff:", or "0A:FF:" when upper-casing.
     */
    public static String toHexString(byte[] b, String separator,
                                     boolean toUpperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            // Masking with 255 reads the byte as unsigned: byte -1 becomes 255, which is "ff".
            String s = Integer.toHexString(aB & 255);
            if (toUpperCase) {
                s = s.toUpperCase();
            }
            // Single-digit values such as "a" are padded to "0a", so each byte takes two
            // characters.
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s).append(separator);
        }
        return sb.toString();
    }

    public static String toMD5UTF8(String origString) {
        try {
            if (origString != null) {
                return encrypt(origString.getBytes("UTF-8"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String toMd5(byte[] b, boolean toUpperCase) {
        String result = "";

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(b);
            result = toHexString(md5.digest(), "", toUpperCase);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
