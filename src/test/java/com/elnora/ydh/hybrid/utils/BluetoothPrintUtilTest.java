package com.elnora.ydh.hybrid.utils;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.TextView;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.BluetoothDeviceVo;
import com.elnora.ydh.agents.ui.activity.CordovaMainActivity;
import com.elnora.ydh.agents.ui.activity.PrintEquipmentSetActivity;
import com.elnora.ydh.agents.ui.dialog.ConfirmDialog;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order printing as the main screen runs it: CordovaMainActivity.onBluetoothPrint hands the order
 * number and the page's callback to BluetoothPrintUtil, which prints to the selected printer.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintUtilTest {

    private static final Charset GBK = Charset.forName("GBK");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<PluginResult> results = Collections.synchronizedList(new ArrayList<PluginResult>());
    private final CallbackContext callback = new CallbackContext("cb1", null) {
        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    };
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BackendServer backend;
    private CordovaMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearInstances(BluetoothPrintUtil.class);
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
        activity = Robolectric.buildActivity(CordovaMainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        TestSupport.clearInstances(BluetoothPrintUtil.class);
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
    }

    private void startBackend() throws Exception {
        backend = TestSupport.startBackend(folder.newFolder("backend"));
    }

    private void selectPrinter() {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:01");
        PrintEquipmentSetActivity.mBluetoothDeviceVo = new BluetoothDeviceVo(printer, true);
    }

    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, results.size());
    }

    /** What the print's socket is sent until it is closed, read as it arrives. */
    private FutureTask<byte[]> readSocket(BluetoothPrintUtil util) throws InterruptedException {
        for (int i = 0; i < 500 && util.socket == null; i++) {
            Thread.sleep(10);
        }
        final InputStream sink = shadowOf(util.socket).getOutputStreamSink();
        FutureTask<byte[]> received = new FutureTask<>(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = sink.read()) != -1; ) {
                bytes.write(b);
            }
            return bytes.toByteArray();
        });
        new Thread(received).start();
        return received;
    }

    private String tip() throws Exception {
        return "{\"errorTips\":\"" + URLEncoder.encode(activity.getString(R.string.print_attention_text), "UTF-8") + "\"}";
    }

    @Test
    public void withoutAdapterBluetoothOrPrinterThePageGetsTheTip() throws Exception {
        assertFalse(activity.onBluetoothPrint("DH20240101001", callback));
        shadowOf(adapter).setEnabled(true);
        assertFalse(activity.onBluetoothPrint("DH20240101001", callback));
        selectPrinter();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(activity.onBluetoothPrint("DH20240101001", callback));
        assertEquals(3, results.size());
        for (PluginResult result : results) {
            assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
            assertEquals(tip(), result.getMessage());
        }
    }

    /** The lines of a receipt without its ESC/POS commands (ESC @, ESC a n, ESC E n, GS ! n). */
    private static List<String> lines(byte[] receipt) {
        String text = new String(receipt, GBK).replace("\u001b@", "").replaceAll("[\u001b\u001d]..", "");
        return Arrays.asList(text.split("\n"));
    }

    /** The item table's column titles. */
    private static String header(List<String> lines) {
        for (String line : lines) {
            if (line.startsWith("商品")) {
                return line;
            }
        }
        return null;
    }

    private static int columns(String line) {
        return line.getBytes(GBK).length;
    }

    @Test
    public void aConnectedPrinterGetsThe58mmReceiptAndThePageSuccess() throws Exception {
        startBackend();
        selectPrinter();
        assertTrue(activity.onBluetoothPrint("DH20240101001", callback));
        BluetoothPrintUtil util = BluetoothPrintUtil.getInstance(activity);
        FutureTask<byte[]> received = readSocket(util);
        awaitResults(1);
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        assertFalse(util.socket.isConnected());

        byte[] receipt = received.get(10, TimeUnit.SECONDS);
        assertArrayEquals(BluePrintUtil.RESET, Arrays.copyOf(receipt, 2));
        List<String> lines = lines(receipt);
        assertEquals("订货单", lines.get(0));
        assertTrue(lines.contains("客户：张三商贸"));
        assertTrue(header(lines).endsWith("小计"));
        assertEquals(32, columns(header(lines)));
        String row = lines.get(lines.indexOf("方便面 五连包") + 1);
        assertEquals("62.50", row.trim().substring(row.trim().lastIndexOf(' ') + 1));
        assertEquals(32, columns(row));
        assertTrue(lines.contains("合计金额：82.50"));
    }

    @Test
    public void aTemplateTheBackendNoLongerListsResetsAndTheDialogStillPrints80mm() throws Exception {
        startBackend();
        selectPrinter();
        SharedPrefUtils prefs = SharedPrefUtils.getInstance(activity);
        prefs.putLong("printModelId", 4L);
        prefs.putString("printModelName", "旧版销售单");
        prefs.putInt("printModelSize", 80);
        // a main screen closed before this one prints: the dialog is this one's
        Robolectric.buildActivity(CordovaMainActivity.class).setup().destroy();
        activity.onBluetoothPrint("DH20240102001", callback);
        FutureTask<byte[]> received = readSocket(BluetoothPrintUtil.getInstance(activity));
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof ConfirmDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals(Long.valueOf(-1), prefs.getLong("printModelId"));
        assertEquals("默认模板(系统)", prefs.getString("printModelName"));
        assertEquals(activity.getString(R.string.print_model_attention_text), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(results.isEmpty());

        dialog.findViewById(R.id.tv_cancle).performClick();
        awaitResults(1);
        List<String> lines = lines(received.get(10, TimeUnit.SECONDS));
        assertEquals("订货单", lines.get(0));
        assertEquals(48, columns(header(lines)));
        assertTrue(lines.contains("---------------------------------------------"));
    }

    @Test
    public void aNetworkFailureAnswersSuccessWithTheToast() throws Exception {
        selectPrinter();
        activity.onBluetoothPrint("DH20240101001", callback);
        awaitResults(1);
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
