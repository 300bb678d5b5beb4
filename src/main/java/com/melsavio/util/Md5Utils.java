/*
 * Computes MD5 digests of strings, byte arrays and files and returns them as 32-character
 * lowercase hex strings, or null on invalid input or failure. The string form delegates to the
 * byte-array form, while the file form streams the content through the digest in chunks.
 */
package com.melsavio.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 utilities
 */
public class Md5Utils {

    static private String toHex(byte[] buf) {
        char[] hexdigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] text = new char[buf.length * 2];
        int pos = 0;
        for (int i = 0; i < buf.length; ++i) {
            // The byte is promoted to int with sign extension, so the mask after the unsigned
            // shift is still needed. For example, 0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA
            // and masks to 0xA, giving 'a'.
            text[pos++] = hexdigits[(buf[i] >>> 4) & 0x0F];
            text[pos++] = hexdigits[buf[i] & 0x0F];
        }
        return new String(text);
    }

    /**
     * @return null for error
     */
    static public String md5(String srcText) {
        // Null and empty strings both return null rather than the digest of no bytes. Other
        // strings are encoded with the platform default charset.
        return TextUtils.isEmpty(srcText) ? null : md5(srcText.getBytes());
    }

    /**
     * @return null for error
     */
    static public String md5(byte[] srcBuf) {
        if (srcBuf == null) {
            return null;
        }
        String sig = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        if (digest != null) {
            digest.update(srcBuf);
            sig = toHex(digest.digest());
        }
        return sig;
    }

    /**
     * @return null for error
     */
    static public String md5(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            int len;
            // Feeds the file in 4096-byte chunks until read stops returning data. Any exception,
            // including a failure to open the file, yields null.
            while ((len = input.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, len);
            }
            return toHex(messagedigest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
