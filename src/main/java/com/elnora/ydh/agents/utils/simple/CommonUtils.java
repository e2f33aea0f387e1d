package com.elnora.ydh.agents.utils.simple;

import android.content.Intent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具类
 */
public class CommonUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private CommonUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The suffix with its dot, e.g. "a.pdf" gives ".pdf"; null when the name has no dot or ends
     * with one.
     */
    public static String getFileSuffixName(String fileName) {
        String suffix = getFileSuffixNameNoDot(fileName);
        return suffix == null ? null : "." + suffix;
    }

    /**
     * The suffix without its dot, e.g. "a.tar.gz" gives "gz"; null when there is none.
     */
    public static String getFileSuffixNameNoDot(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dotIndex = fileName.lastIndexOf('.');
        // A trailing dot, as in "a.", means no suffix. A leading one counts: ".gitignore" gives
        // "gitignore".
        if (dotIndex < 0 || dotIndex == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(dotIndex + 1);
    }

    /**
     * MD5 of the UTF-8 bytes as upper-case hex; "" for null.
     */
    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two digits, high nibble first. & 0x0f drops the sign bits the
                // shift carries in for a negative byte, so (byte) 0xAB gives "AB".
                hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A chooser over the apps that can pick any openable file.
     */
    public static Intent getSelectFileIntent(String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // OPENABLE limits the choice to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(intent, title);
    }
}
