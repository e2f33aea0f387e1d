/*
 * Launches a camera app to save a full-size photo into a timestamped file and remembers that
 * file's path and URI so the result handler can read the picture back. A single instance, held by
 * a nested holder class, keeps these values between dispatchCaptureIntent and the activity result.
 * parUri gives a FileProvider content URI on Android N and above and a plain file URI below that.
 */
package com.elnora.ydh.hybrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtil {

    private static final String TAG = "CameraUtil";
    /**
     * Overwritten by each successful dispatch; it still points to the last file if a later launch
     * did not happen.
     */
    private String mCurrentPhotoPath;
    private Uri mCurrentPhotoUri;

    private static final String POSTFIX = ".jpeg";

    private CameraUtil() {
    }

    /**
     * The instance is created once, when Holder is first loaded by getInstance; JVM class
     * initialization ensures that runs only once.
     */
    private static class Holder {
        private static CameraUtil util = new CameraUtil();
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    public Uri getCurrentPhotoUri() {
        return mCurrentPhotoUri;
    }

    public static CameraUtil getInstance() {
        return Holder.util;
    }

    /**
     * 物理拍照使用：通过文件路径获取到Uri
     */
    public void dispatchCaptureIntent(Activity activity, int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app the call returns silently and leaves the stored path and URI
        // unchanged.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }

        // Create the File where the photo should go
        File photoFile = null;

        try {
            photoFile = createImageFile(activity);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // Stored before launching, because the camera app writes to this file and returns no
            // data of its own.
            mCurrentPhotoPath = photoFile.getAbsolutePath();

            Uri photoURI = parUri(photoFile, activity);
            mCurrentPhotoUri = photoURI;
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Before Lollipop the intent's grant flag does not extend to the EXTRA_OUTPUT URI, so
            // write and read access are granted to every activity that can handle the intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                List<ResolveInfo> resInfoList = activity.getApplicationContext().getPackageManager()
                        .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.getApplicationContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            activity.startActivityForResult(takePictureIntent, requestCode);
        }
    }

    /**
     * Uses the application context so the authority is built from the app's own package name. This
     * authority must match the FileProvider declared for the app.
     */
    public static Uri parUri(File cameraFile, Context context) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = context.getApplicationContext();// context用Application的
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", cameraFile);
        } else {
            imageUri = Uri.fromFile(cameraFile);
        }
        return imageUri;
    }


    /*####################################################
     *
     *                 私有方法
     * 
     ####################################################*/

    /**
     * 创建专门存储拍照图片的资源文件
     *
     * @return
     * @throws IOException
     */
    private File createImageFile(Context context) throws IOException {
        // 1.保存图片文件存储路径：优先外部存储 EXTERNAL_STORAGE！！！
        File storageDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : context.getExternalCacheDir();
        // Without external storage there is no external cache either: no file, no capture.
        if (storageDir == null) {
            throw new IOException("no external storage");
        }
        // Photos go into a ydh subfolder of the chosen storage root.
        storageDir = new File(storageDir.getAbsolutePath() + "/ydh/");
        // The mkdirs result is not checked; the file is only named here and is created by the
        // camera app.
        if (!storageDir.exists() && storageDir.mkdirs()) {
        }

        // 2.创建图片文件名
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                .format(new Date());
        // The name has one-second resolution, so two captures in the same second get the same file
        // name.
        String imageFileName = timeStamp + POSTFIX;

        // 3.File(String path, String child)    Directory (path) + child
        return new File(storageDir, imageFileName);
    }
}
