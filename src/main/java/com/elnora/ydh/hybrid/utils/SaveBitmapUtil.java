/*
 * Saves images to the device gallery in two ways. saveImageCodeFile writes an already decoded
 * Bitmap as a JPEG under PluginActionType.SAVE_REAL_PATH and asks the media scanner to index it by
 * broadcast. saveImageFile instead passes a URL to HttpUtil, which downloads it into the public
 * DCIM folder, and the file is scanned once the download succeeds. getBitmap fetches and decodes a
 * URL, so its result can feed saveImageCodeFile. getInstance shares one instance that keeps the
 * Context from its first call.
 */
package com.elnora.ydh.hybrid.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.elnora.ydh.agents.data.bean.base.MResponse;
import com.elnora.ydh.agents.http.HttpUtil;
import com.elnora.ydh.agents.utils.simple.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SaveBitmapUtil {

    /**
     * Set by the first getInstance call; the public constructor can still create separate
     * instances.
     */
    private static SaveBitmapUtil _instance = null;

    /**
     * Used to show toasts and to reach the application context for media scans.
     */
    Context context;

    public SaveBitmapUtil(Context context) {
        this.context = context;
    }

    /**
     * The context argument only takes effect on the first call; later calls return the existing
     * instance with its original context.
     */
    public static SaveBitmapUtil getInstance(Context context) {
        if (_instance == null)
            _instance = new SaveBitmapUtil(context);
        return _instance;
    }

    /**
     * Decodes the whole response on the calling thread, so it blocks and must not run on the main
     * thread. Returns null when the bytes are not an image. The stream is closed once decoded.
     */
    public Bitmap getBitmap(String urlpath) throws IOException {
        URL url = new URL(urlpath);
        URLConnection conn = url.openConnection();
        conn.connect();
        InputStream in;
        in = conn.getInputStream();
        Bitmap bm = BitmapFactory.decodeStream(in);
        in.close();
        return bm;
    }

    public void saveImageCodeFile(Bitmap bm, String fileName, String path) throws IOException {
        // path is appended with no separator, so it must start with "/". For example, "/codes"
        // gives .../DCIM/Camera/codes, while "codes" gives .../DCIM/Cameracodes.
        String subFolder = PluginActionType.SAVE_REAL_PATH + path;
        File folder = new File(subFolder);
        if (!folder.exists()) {
            // The result of mkdirs is not checked; if the folder can't be made, createNewFile
            // below throws IOException to the caller.
            folder.mkdirs();
        }
        // ".jpg" is added here, so fileName is passed without an extension.
        File myCaptureFile = new File(subFolder, fileName + ".jpg");

        // A file that already exists is left untouched; the caller only gets the second toast, and
        // no scan runs.
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            try {
                // JPEG at quality 90 on the 0–100 scale.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                bos.close();
            }

            //发送广播，通知刷新图册
            scanPhotos(myCaptureFile.getPath(), context.getApplicationContext());

            // Toast.makeText needs a thread with a Looper, so this method must be called from such
            // a thread, for example the main thread.
            Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "已经保存", Toast.LENGTH_LONG).show();
        }
    }


    public void saveImageFile(String url, String fileName) {

        // Points at the public DCIM directory itself, not at the Camera subfolder that
        // SAVE_REAL_PATH uses.
        final String realPath = (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() : "/mnt/sdcard");

        Log.d("saveImage", "saveImageFile: fileName:" + fileName + ",SAVE_PATH:" + realPath);

        File appDir = new File(realPath);
        if (!appDir.exists()) {
            // mkdir creates only the last directory level; its result is not checked.
            appDir.mkdir();
        }

        // fileName is used as given, so it must carry its own extension. The scan below declares
        // the file as image/jpeg.
        File file = new File(appDir, fileName);
        final String savePath = file.getAbsolutePath();
        HttpUtil.getInstance().downLoadFile(url, savePath, 417, new HttpUtil.NetDownLoadFileListener() {
            @Override
            public void onLoading(long current, boolean isDownloading, int requestCode) {

            }

            @Override
            public void onSuccess(File response, int requestCode) {
                //这里更新相册
                MediaScannerConnection.scanFile(context.getApplicationContext(),
                        new String[]{savePath}, new String[]{"image/jpeg"}, null);
                ToastUtils.showLongToast("图片保存到:"+response.getParent()+"文件夹");
            }

            @Override
            public void onSuccess(MResponse response, int requestCode) {

            }

            @Override
            public void onFailed(int requestCode) {
                // A failure only shows a toast; the method neither retries nor reports the failure
                // to its caller.
                ToastUtils.showLongToast("保存失败,请确保手机存储权限打开");
            }
        });
    }


    public void scanPhotos(String filePath, Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

}
