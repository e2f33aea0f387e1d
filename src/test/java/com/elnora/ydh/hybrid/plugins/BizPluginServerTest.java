/*
 * Runs BizPlugin's network actions against a local BackendServer that is started for each test in
 * a temporary folder. Before each test, external storage is mounted and an account with token t1
 * is stored. The tests save images from download URLs into the gallery folder and check and upload
 * files picked through the chooser, the camera or the Matisse picker. They download attachments
 * under an MD5 name and open them or offer them again, and they print an order over a shadowed
 * Bluetooth socket whose bytes are decoded as GBK. Answers that arrive later are awaited with the
 * base class's await and waitFor helpers.
 */
package com.elnora.ydh.hybrid.plugins;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.data.bean.BluetoothDeviceVo;
import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.ui.activity.PrintEquipmentSetActivity;
import com.elnora.ydh.agents.ui.dialog.DownloadActionDialog;
import com.elnora.ydh.agents.utils.simple.CommonUtils;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.hybrid.utils.BluetoothPrintUtil;
import com.elnora.ydh.hybrid.utils.CameraUtil;
import com.zhihu.matisse.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BizPlugin actions that talk to the backend: saving images, uploads, attachment downloads and order printing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BizPluginServerTest extends BizPluginTestBase {

    /**
     * Every upload and download URL in these tests is built on this address.
     */
    private static final String BASE = "http://127.0.0.1:8090/";
    /**
     * A JSON fragment naming the backend's upload endpoint, spliced into the upload actions'
     * arguments.
     */
    private static final String UPLOAD = "\"uploadUrl\":\"" + BASE + "file/upload\"";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer backend;
    /** The files the backend serves under file/download/. */
    private File served;

    @Before
    public void startBackendAndSignIn() throws Exception {
        // A new backend on a new folder for each test is what lets the expected upload names start
        // again at 1_.
        File data = folder.newFolder("backend");
        backend = TestSupport.startBackend(data);
        served = new File(data, "files");
        // External storage is reported as mounted before any action writes to the public folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a phone, the public folders lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The signed-in account; its token t1 is the one the uploads must carry.
        SharedPrefUtils.getInstance(activity).putObject("userAccountInfo",
                new UserAccountVo("alice", 7200, "t1", "agent", System.currentTimeMillis(), "9", false));
    }

    @After
    public void stopBackend() {
        backend.stop();
        // The selected printer is a static field, so it is cleared so that no other test inherits
        // the print test's printer.
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
    }

    /**
     * Writes a solid-colour JPEG of the given size at quality 95 and returns the same file, so the
     * call can sit inside other expressions.
     */
    private File jpeg(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private File file(String name, byte[] content) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** The JSON the page got as success. */
    private JSONObject ok(String result) throws JSONException {
        // The result is the assertion message, so a failure shows the whole answer; the JSON
        // starts after the three-character prefix.
        assertTrue(result, result.startsWith("ok "));
        return new JSONObject(result.substring(3));
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void saveImageStoresTheImageFromTheUrlUnderTheGivenOrAGeneratedName() throws Exception {
        // The image is written into the backend's served folder, and its bytes are kept to compare
        // with the saved copy.
        byte[] logo = Files.readAllBytes(jpeg(new File(served, "logo.jpg"), 8, 8).toPath());
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        assertEquals("ok OK", run("saveImage", "{\"url\":\"" + BASE + "file/download/logo.jpg\",\"name\":\"brand.jpg\"}"));
        File named = new File(gallery, "brand.jpg");
        // The file is written after the action has answered, so the test polls for it.
        waitFor("named image", named::isFile);
        assertArrayEquals(logo, Files.readAllBytes(named.toPath()));

        assertEquals("ok OK", run("saveImage", "{\"url\":\"" + BASE + "file/download/logo.jpg\"}"));
        // With no name given, the file gets a digits-only .jpg name. Exactly one such file must
        // appear, because the first save used the given name.
        waitFor("generated name", () -> gallery.list((dir, name) -> name.matches("\\d+\\.jpg")).length == 1);
    }

    @Test
    public void uploadFileChecksTheChosenFileAndUploadsItWithTokenAndCookie() throws Exception {
        WebView webView = (WebView) appView.getView();
        // Setting the cookie and replaying the page's start and finish makes the activity save it,
        // so the upload can send it.
        CookieManager.getInstance().setCookie(PAGE, "ydh_session=abc");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        startBridge();
        // Three picks: a file of a rejected type, a file one byte over 4 MB, and a valid text file
        // whose four characters take 12 UTF-8 bytes.
        File[] picks = {file("setup.exe", new byte[10]), file("big.txt", new byte[4 * 1024 * 1024 + 1]),
                file("notes.txt", "订货清单".getBytes(StandardCharsets.UTF_8))};
        // The toast expected after each pick. Null means no toast, so only the last pick goes on
        // to the upload.
        String[] toasts = {"文件类型不对", "文件大小不能超过4M", null};
        String uploaded = null;
        for (int i = 0; i < picks.length; i++) {
            // Reset so that a toast from the previous round cannot satisfy this round's check.
            ShadowToast.reset();
            uploaded = exec("uploadFile", "{" + UPLOAD + "}");
            ShadowActivity.IntentForResult chooser = started();
            // Each uploadFile call starts the chooser with request code 100, and the picked file
            // is returned to the activity as the result data.
            assertEquals(100, chooser.requestCode);
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picks[i])));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Only the last round's callback is awaited, because the earlier picks were stopped by a
        // toast.
        JSONObject fileInfo = ok(await(uploaded)).getJSONObject("fileInfo");
        assertEquals("notes.txt 12 " + BASE + "file/download/1_notes.txt",
                fileInfo.getString("name") + " " + fileInfo.getLong("size") + " " + fileInfo.getString("url"));
        List<String[]> uploads = backend.uploads();
        assertEquals(1, uploads.size());
        // Exactly one upload reached the server, carrying the stored name, the account token and
        // the cookie saved from the page.
        assertArrayEquals(new String[]{"1_notes.txt", "t1", "ydh_session=abc"}, uploads.get(0));
    }

    @Test
    public void uploadFileTakesADownloadsDocumentAndContentWithoutAPath() throws Exception {
        // a Downloads document of Android 10 and later, msf:ID, whose path MediaStore's files table holds
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "report.txt");
        // Inserting into the downloads collection gives a row whose id, after msf:, forms the
        // document id.
        Uri report = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(report)) {
            out.write(new byte[5]);
        }
        // a FileProvider address has no _data column
        File download = new File(Environment.getExternalStorageDirectory(), "Download/price.xls");
        download.getParentFile().mkdirs();
        Files.write(download.toPath(), new byte[7]);
        // The first pick is a downloads-provider document, and the second is a FileProvider URI
        // for the file written under Download.
        Uri[] picks = {DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:" + ContentUris.parseId(report)),
                FileProvider.getUriForFile(activity, "com.elnora.ydh.agents.fileProvider", download)};
        // the media store gives the download a unique name
        String[] uploaded = {"(report[-\\d]*\\.txt) 5 \\Q" + BASE + "file/download/1_\\E\\1", "price.xls 7 " + BASE + "file/download/2_price.xls"};
        // Each round is answered before the next one starts, so the upload prefixes follow the
        // order 1_ then 2_.
        for (int i = 0; i < picks.length; i++) {
            String callback = exec("uploadFile", "{" + UPLOAD + "}");
            shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent().setData(picks[i]));
            JSONObject fileInfo = ok(await(callback)).getJSONObject("fileInfo");
            String answer = fileInfo.getString("name") + " " + fileInfo.getLong("size") + " " + fileInfo.getString("url");
            // matches needs the whole string to match. In the first pattern the captured name must
            // appear again after 1_ in the URL, and \Q...\E quotes the base address.
            assertTrue(answer, answer.matches(uploaded[i]));
        }
    }

    @Test
    public void uploadTakePictureCompressesThePhotoTakenAndUploadsIt() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An app that handles the capture intent is installed so the action can start it.
        installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");

        exec("uploadTakePicture", "{" + UPLOAD + "}");
        // A cancelled capture must open no dialog.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());
        String uploaded = exec("uploadTakePicture", "{" + UPLOAD + "}");
        ShadowActivity.IntentForResult capture = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo is written as a 1600 by 1200 JPEG at the path CameraUtil holds for the current
        // capture, before the result arrives.
        jpeg(new File(CameraUtil.getInstance().getCurrentPhotoPath()), 1600, 1200);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        JSONObject imageInfo = ok(await(uploaded)).getJSONObject("imageInfo");
        assertEquals(BASE + "file/download/1_" + imageInfo.getString("name"), imageInfo.getString("url"));
        Bitmap stored = BitmapFactory.decodeFile(new File(served, backend.uploads().get(0)[0]).getAbsolutePath());
        // The stored photo is 800 by 600, half of each side, so the aspect ratio is kept.
        assertEquals(800, stored.getWidth());
        assertEquals(600, stored.getHeight());
    }

    /** Picks the files in the picker the action opened. */
    private void pick(File... files) {
        // The action starts the Matisse picker for a result. The picker is built from that intent,
        // and the picked files are handed to the activity the picker started, as clip data.
        ShadowActivity.IntentForResult picker = started();
        assertEquals(MatisseActivity.class.getName(), picker.intent.getComponent().getClassName());
        MatisseActivity matisse = Robolectric.buildActivity(MatisseActivity.class, picker.intent).setup().get();
        // The first file creates the clip and each further file is added as an item, so at least
        // one file must be passed.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(matisse).receiveResult(shadowOf(matisse).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void uploadImagesUploadsEachPickedImageAndReportsAFailedUpload() throws Exception {
        // A max of 0 is rejected even before the storage permissions are granted.
        assertEquals("error 选择图片数已超过上限", run("uploadImages", "{\"multiple\":true,\"max\":0," + UPLOAD + "}"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // A photo over Luban's 512 KB is compressed before the upload; a small one goes as it is.
        File large = folder.newFile("a.jpg");
        // A fixed seed keeps the noisy image the same on each run. Random pixels make the JPEG far
        // larger than a solid colour would.
        Bitmap noise = Bitmap.createBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < 1500; y++) {
            for (int x = 0; x < 1500; x++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        try (FileOutputStream out = new FileOutputStream(large)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        File small = jpeg(folder.newFile("b.jpg"), 30, 40);
        // The pick order sets the upload prefixes: the large file gets 1_, and the small one is
        // stored as 2_b.jpg with its name kept.
        String uploaded = exec("uploadImages", "{\"multiple\":true,\"max\":3," + UPLOAD + "}");
        pick(large, small);
        JSONArray imageInfos = ok(await(uploaded)).getJSONArray("imageInfos");
        assertEquals(2, imageInfos.length());
        String largeUrl = imageInfos.getJSONObject(0).getString("url");
        assertTrue(largeUrl.startsWith(BASE + "file/download/1_"));
        assertEquals(BASE + "file/download/2_b.jpg", imageInfos.getJSONObject(1).getString("url"));
        // The large file's stored name is read from the last segment of its URL, where only the 1_
        // prefix was checked.
        File storedLarge = new File(served, largeUrl.substring(largeUrl.lastIndexOf('/') + 1));
        assertTrue(large.length() > 512 * 1024 && storedLarge.length() < large.length());
        assertTrue(BitmapFactory.decodeFile(storedLarge.getAbsolutePath()).getWidth() > 0);
        // The small image must be uploaded byte for byte unchanged.
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(served, "2_b.jpg").toPath()));

        // An upload URL the backend does not serve makes the whole action fail with a single
        // error.
        String failed = exec("uploadImages", "{\"multiple\":false,\"max\":3,\"uploadUrl\":\"" + BASE + "file/none\"}");
        pick(jpeg(folder.newFile("c.jpg"), 40, 30));
        assertEquals("error 图片选择上传异常", await(failed));
        // The failed upload adds nothing to the two earlier ones.
        assertEquals(2, backend.uploads().size());
    }

    @Test
    public void toDownloadAttachmentChecksItsFieldsDownloadsNewOnesAndOpensOrOffersExistingOnes() throws Exception {
        String url = BASE + "file/download/contract.pdf";
        // The checks run in order: the download URL, then the name, then a name without an
        // extension is rejected.
        assertEquals("error 下载地址不能为空", run("toDownloadAttachment", "{\"attachment\":\"合同.pdf\"}"));
        assertEquals("error 名称不能为空", run("toDownloadAttachment", "{\"downloadUrl\":\"" + url + "\"}"));
        assertEquals("error 文件名不合法", run("toDownloadAttachment", "{\"downloadUrl\":\"" + url + "\",\"attachment\":\"合同\"}"));

        byte[] contract = "%PDF-1.4 合同".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(served, "contract.pdf").toPath(), contract);
        String args = "{\"downloadUrl\":\"" + url + "\",\"attachment\":\"合同.pdf\"";
        assertEquals("ok 下载完成", await(exec("toDownloadAttachment", args + "}")));
        // The file is saved in the public Downloads folder under the MD5 of the attachment name,
        // with the extension kept.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                CommonUtils.encryptMD5ToString("合同.pdf") + ".pdf");
        assertArrayEquals(contract, Files.readAllBytes(saved.toPath()));

        // With isOpen set and the file already present, the action gives no answer and starts a
        // view intent whose type comes from the extension.
        assertNull(run("toDownloadAttachment", args + ",\"isOpen\":true}"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());

        // Without isOpen, a file that is already present brings up the download action dialog
        // instead of downloading again.
        String again = exec("toDownloadAttachment", args + "}");
        DownloadActionDialog dialog = (DownloadActionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The file is deleted before choosing re-download, so the check below proves a fresh
        // download wrote it again.
        saved.delete();
        dialog.findViewById(R.id.tv_redownload).performClick();
        assertEquals("ok 下载完成", await(again));
        assertArrayEquals(contract, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void attachmentListStatusTellsWhichAreDownloaded() throws Exception {
        // An empty list is answered with an error, not an empty status.
        assertEquals("error 传入附件为空", run("onAttachmentListStatus", "{\"attachmentList\":[]}"));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Only the first attachment's MD5-named file exists, so only it reports isDownload true;
        // each entry keeps its input fields.
        new File(downloads, CommonUtils.encryptMD5ToString("合同.pdf") + ".pdf").createNewFile();
        assertEquals("ok {\"attachmentListStatus\":[{\"attachment\":\"合同.pdf\",\"fileName\":\"合同\",\"isDownload\":true},"
                        + "{\"attachment\":\"报价.xls\",\"fileName\":\"报价\",\"isDownload\":false}]}",
                run("onAttachmentListStatus", "{\"attachmentList\":[{\"attachment\":\"合同.pdf\",\"fileName\":\"合同\"},"
                        + "{\"attachment\":\"报价.xls\",\"fileName\":\"报价\"}]}"));
    }

    @Test
    public void orderBluetoothPrintPrintsTheOrderOnTheSelectedPrinter() throws Exception {
        assertEquals("error 订单号为空", run("orderBluetoothPrint", "{\"orderNum\":\" \"}"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled, and a remote device is set as the selected printer through the
        // static field on the setup activity.
        shadowOf(adapter).setEnabled(true);
        PrintEquipmentSetActivity.mBluetoothDeviceVo = new BluetoothDeviceVo(adapter.getRemoteDevice("00:11:22:33:44:55"), true);
        BluetoothPrintUtil printer = BluetoothPrintUtil.getInstance(activity);

        String printed = exec("orderBluetoothPrint", "{\"orderNum\":\"DH20240101001\"}");
        // The printer connects later, so the test waits until the util's output stream exists
        // before reading the shadow socket.
        waitFor("printer connected", () -> printer.outputStream != null);
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        InputStream sink = shadowOf(printer.socket).getOutputStreamSink();
        // The socket's sink is drained on a daemon thread while printing goes on. Locking the
        // buffer keeps the thread's writes and the polling reads from interleaving.
        Thread feed = new Thread(() -> {
            try {
                // read returns -1 at end of stream, which ends the loop; a closed socket ends it
                // with an IOException instead.
                for (int b; (b = sink.read()) >= 0; ) {
                    synchronized (paper) {
                        paper.write(b);
                    }
                }
            } catch (IOException closed) {
                // the printer was closed
            }
        });
        feed.setDaemon(true);
        feed.start();
        assertEquals("ok OK", await(printed));
        // The answer may come before every byte has been drained, so the test polls until the
        // decoded receipt contains the total-amount label.
        waitFor("receipt printed", () -> {
            synchronized (paper) {
                return new String(paper.toByteArray(), "GBK").contains("合计金额：");
            }
        });
        String receipt = new String(paper.toByteArray(), "GBK");
        assertTrue(receipt, receipt.contains("订货单") && receipt.contains("单号：DH20240101001") && receipt.contains("张三商贸"));
        // Closing the socket also ends the feed thread's loop.
        printer.onCloseSocket();
    }
}
