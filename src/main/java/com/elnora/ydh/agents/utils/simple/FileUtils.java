package com.elnora.ydh.agents.utils.simple;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    private FileUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Size in bytes; -1 when the file is missing or a directory.
     */
    public static long getFileLength(File file) {
        if (file == null || !file.isFile()) {
            // -1 keeps a missing file apart from an empty one, which gives 0.
            return -1;
        }
        return file.length();
    }
}
