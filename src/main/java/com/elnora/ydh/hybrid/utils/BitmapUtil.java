package com.elnora.ydh.hybrid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before they are uploaded: compressImageFromFile decodes a picture scaled down to
 * fit MAX_LONG_SIDE x MAX_SHORT_SIDE, compressBmpToFile writes it as a JPEG of at most MAX_SIZE_KB
 * where the quality allows.
 */
public class BitmapUtil {

    private static final int MAX_LONG_SIDE = 1280;
    private static final int MAX_SHORT_SIDE = 720;
    private static final int MAX_SIZE_KB = 200;
    private static final int MIN_QUALITY = 30;

    /**
     * Decodes the picture at srcPath, halved as often as needed to fit 1280 x 720 in either
     * orientation. Returns null when the file is not a picture.
     */
    public static Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Compared by long and short side, so portrait and landscape fit alike. E.g. 4000 x 3000:
        // at 4 it is 1000 x 750 and 750 > 720, so the size is 8 (500 x 375). For a file that is
        // not a picture the sizes are -1 and the loop does not run.
        while (longSide / sampleSize > MAX_LONG_SIDE || shortSide / sampleSize > MAX_SHORT_SIDE) {
            // Powers of two, because the decoder rounds inSampleSize down to one.
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * Writes bmp as a JPEG, lowering the quality from 90 in steps of 10 (not below 30) until it is
     * at most 200 KB. The JPEG goes to the temporary folder (the app's cache on Android) under the
     * name of file with the extension ".jpg", so the picture given as file is left untouched.
     */
    public static File compressBmpToFile(Bitmap bmp, File file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Qualities tried are 90, 80 … 30. At 30 the loop stops even if the JPEG is still over 200
        // KB.
        while (baos.size() > MAX_SIZE_KB * 1024 && quality > MIN_QUALITY) {
            // Each attempt's bytes replace the last, so only the final quality is written.
            baos.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is dropped: "a.b.png" gives "a.b.jpg", and ".png" (dot at 0)
        // gives ".png.jpg". A file already there under that name is overwritten.
        File result = new File(System.getProperty("java.io.tmpdir"), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        FileOutputStream fos = new FileOutputStream(result);
        try {
            baos.writeTo(fos);
        } finally {
            fos.close();
        }
        return result;
    }
}
