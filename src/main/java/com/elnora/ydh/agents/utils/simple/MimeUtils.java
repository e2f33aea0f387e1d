/*
 * Detects a file's MIME types from its contents, using the magic-number detector of the mime-util
 * library, and checks the result against fixed lists of types for images, text, Word, Excel and
 * zip files. Each isXxxFile call runs a fresh detection and then matches through containsAny,
 * which returns true as soon as any target type appears among the detected ones. It also extracts
 * a file-name extension as plain text, without looking at the contents.
 */
package com.elnora.ydh.agents.utils.simple;

import eu.medsea.mimeutil.MimeType;
import eu.medsea.mimeutil.MimeUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MimeUtils {
    static {
        //MAGIC
        MimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
    }

    /**
     * Several spellings are listed for one format, so that a file reported under any of them still
     * matches.
     */
    public static List<MimeType> JPG_MIME_TYPES = Arrays.asList(new MimeType[]{
            new MimeType("image/jpeg"),
            new MimeType("image/pjpeg")
    });

    public static List<MimeType> PNG_MIME_TYPES = Arrays.asList(new MimeType[]{
            new MimeType("image/png")
    });

    public static List<MimeType> TXT_MIME_TYPES = Arrays.asList(new MimeType[]{
            new MimeType("text/plain")
    });

    public static List<MimeType> DOC_MIME_TYPES = Arrays.asList(new MimeType[]{
            new MimeType("application/msword")
    });

    public static List<MimeType> DOCX_MIME_TYPES = Arrays.asList(new MimeType[]{
            new MimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
    });

    public static List<MimeType> XLS_MIME_TYPES = Arrays.asList(new MimeType[]{
            new MimeType("application/vnd.ms-excel"),
            new MimeType("application/excel"),
            new MimeType("application/x-excel"),
            new MimeType("application/x-msexcel"),
    });

    public static List<MimeType> XLSX_MIME_TYPES = Arrays.asList(new MimeType[]{
            new MimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    });

    public static List<MimeType> ZIP_MIME_TYPES = Arrays.asList(new MimeType[]{
            new MimeType("application/zip")
    });

    public static boolean isJpgFile(File file) {
        Collection mimeTypes = MimeUtil.getMimeTypes(file);
        return containsAnyMimeType(mimeTypes, JPG_MIME_TYPES);
    }

    public static boolean isPngFile(File file) {
        Collection mimeTypes = MimeUtil.getMimeTypes(file);
        return containsAnyMimeType(mimeTypes, PNG_MIME_TYPES);
    }

    public static boolean isTxtFile(File file) {
        Collection mimeTypes = MimeUtil.getMimeTypes(file);
        return containsAnyMimeType(mimeTypes, TXT_MIME_TYPES);
    }

    public static boolean isDocFile(File file) {
        Collection mimeTypes = MimeUtil.getMimeTypes(file);
        // Matches either the older binary Word type or the newer Word type.
        return containsAnyMimeType(mimeTypes, DOC_MIME_TYPES) || containsAnyMimeType(mimeTypes, DOCX_MIME_TYPES);
    }

    public static boolean isExcelFile(File file) {
        Collection mimeTypes = MimeUtil.getMimeTypes(file);
        return containsAnyMimeType(mimeTypes, XLS_MIME_TYPES) || containsAnyMimeType(mimeTypes, XLSX_MIME_TYPES);
    }

    public static boolean containsAnyMimeType(Collection mimeTypes, List<MimeType> targetMimeTypes) {
        return containsAny(mimeTypes, targetMimeTypes);
    }

    public static boolean containsAny(Collection<?> source, Collection<?> collection) {
        boolean ret = false;
        // An empty detection result or an empty target list always gives false.
        if (CollectionUtils.isNullOrEmpty(source)) {
            return ret;
        }
        if (CollectionUtils.isNullOrEmpty(collection)) {
            return ret;
        }
        // Uses the equality of the elements. For example, if image/pjpeg is detected, checking
        // against JPG_MIME_TYPES finds it at the second entry and stops there.
        for (Object obj : collection) {
            if (source.contains(obj)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean containsAnyMimeType(File file, List<MimeType> mimeTypes) {
        Collection detectedMimeTypes = MimeUtil.getMimeTypes(file);
        // Prints each detected type to standard output before matching.
        for (Object detectedMimeType : detectedMimeTypes) {
            System.out.println("mimeType=" + detectedMimeType);
        }
        return containsAnyMimeType(detectedMimeTypes, mimeTypes);
    }

    /**
     * 获取文件后缀。
     *
     * @param fileName 完整的带后缀的文件名。如：test.txt。返回txt。
     * @return 文件后缀
     */
    public static String getExtension(String fileName) {
        String extension = "";
        if (fileName == null || fileName.length() == 0) {
            return extension;
        }

        // Only the last dot counts. For example, archive.tar.gz gives gz, README gives an empty
        // string, and name. also gives an empty string because nothing follows the dot.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return extension;
        }

        extension = fileName.substring(dotIndex + 1);
        return extension;
    }

    public static String getExtension(File file) {
        // Uses only the final name component, so dots in parent folders are ignored.
        return getExtension(file.getName());
    }

}
