/*
 * Checks that BitmapUtil shrinks a large photo by downsampling and writes it to a smaller .jpg
 * beside the original, leaving the original in place. It also checks that a photo already inside
 * the size limit keeps its size. The test photos are fixed-seed random noise, so their JPEG files
 * are large enough for the size comparison to mean something.
 */
package com.elnora.ydh.hybrid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes compress and decode really encode and decode the pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File jpeg(String name, int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        // A fixed seed makes every run produce the same noise, and setting the alpha bits keeps
        // every pixel opaque.
        Random random = new Random(8);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void largePhotoComesOutSmallerAndStillDecodes() throws IOException {
        File photo = jpeg("large.jpeg", 1800, 2600);

        Bitmap bitmap = BitmapUtil.compressImageFromFile(photo.getAbsolutePath());
        // The result is written next to the original, with the extension changed to .jpg.
        File result = BitmapUtil.compressBmpToFile(bitmap, photo);

        assertEquals("large.jpg", result.getName());
        // Downsampling must make the output file smaller than the input file.
        assertTrue(result.length() < photo.length());
        Bitmap decoded = BitmapFactory.decodeFile(result.getAbsolutePath());
        assertNotNull(decoded);
        // halved twice: 2600 x 1800 fits 1280 x 720 only at a quarter
        assertEquals(450, decoded.getWidth());
        assertEquals(650, decoded.getHeight());
        // The source file is left in place.
        assertTrue(photo.exists());
    }

    @Test
    public void smallPhotoKeepsItsSize() throws IOException {
        File photo = jpeg("small.jpeg", 640, 480);

        Bitmap bitmap = BitmapUtil.compressImageFromFile(photo.getAbsolutePath());

        // 640 x 480 already fits inside 1280 x 720, so no downsampling is done.
        assertEquals(640, bitmap.getWidth());
        assertEquals(480, bitmap.getHeight());
    }
}
