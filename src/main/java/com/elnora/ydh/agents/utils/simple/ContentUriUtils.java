/*
 * getPath first tries findPath, which maps a Uri to a path by its scheme and document-provider
 * authority, mostly by querying the _data column through getDataColumn and getColumn. When that
 * gives nothing for a content Uri, copyToCache streams the content into the cache folder and the
 * copy's path is returned. Failed queries and copies are logged and answer null.
 */
package com.elnora.ydh.agents.utils.simple;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a Uri handed back by a file picker into a file path.
 */
public class ContentUriUtils {

    private ContentUriUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Handles file Uris, the storage, downloads and media document providers, and plain content
     * Uris that carry a _data column; other content is copied into the cache folder under the name
     * the provider gives, and that copy's path answered. Null when no path can be found.
     */
    public static String getPath(Context context, Uri uri) {
        String path = findPath(context, uri);
        // Only content Uris are copied; a null path for any other scheme stays null.
        if (path == null && uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    private static String findPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest", e.g. "primary:Download/a.pdf" splits into
            // "primary" and "Download/a.pdf".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The part after the colon is taken relative to the primary external storage
                // directory; with no such part the directory plus a trailing slash is returned.
                return android.os.Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    // A raw: id holds the path after its four-character prefix, e.g.
                    // "raw:/storage/x.pdf" gives "/storage/x.pdf".
                    return docId.substring(4);
                }
                if (docId.startsWith("msf:")) {
                    // An msf: id carries a MediaStore row id, looked up in the external files
                    // table.
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{split[1]});
                }
                // Other download ids are plain numbers appended to the public downloads Uri;
                // Long.parseLong throws on any other form.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // The type before the colon picks the media table; anything other than image or
                // video falls to audio.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The provider's display name becomes the file name; without one nothing is copied.
        String name = getColumn(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        if (name == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream; both streams are
            // closed when the try ends.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        return getColumn(context, uri, MediaStore.MediaColumns.DATA, selection, selectionArgs);
    }

    private static String getColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; a missing column makes getColumnIndexOrThrow throw,
                // which is caught below and ends in null.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed whether the query found a row, found none or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
