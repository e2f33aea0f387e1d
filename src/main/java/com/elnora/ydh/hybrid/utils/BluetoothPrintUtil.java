/*
 * Prints an order receipt on a Bluetooth printer and reports the outcome to a Cordova callback.
 * onBluetoothPrint checks the adapter and the device picked in PrintEquipmentSetActivity.
 * toConnectSocket then opens an RFCOMM socket on an io thread; on the main thread sendReceipt
 * chooses a print template, toPrintOrderDefault and toPrintOrder fetch the data over HTTP, and
 * print58 or print80 writes BluePrintUtil commands and text to the socket stream. The socket,
 * stream, callback, timeout flag and timer are instance fields on one shared instance, passed from
 * step to step, and each completed path calls onCloseSocket.
 */
package com.elnora.ydh.hybrid.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.agents.data.bean.OrderPrintData;
import com.elnora.ydh.agents.data.bean.OrderPrintVo;
import com.elnora.ydh.agents.data.bean.PrintModelItemData;
import com.elnora.ydh.agents.data.bean.PrintModelItemVo;
import com.elnora.ydh.agents.data.bean.base.MResponse;
import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.http.HttpUtil;
import com.elnora.ydh.agents.ui.activity.BluePrintConnectActivity;
import com.elnora.ydh.agents.ui.activity.PrintEquipmentSetActivity;
import com.elnora.ydh.agents.ui.dialog.ConfirmDialog;
import com.elnora.ydh.agents.utils.simple.LogUtils;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;
import com.elnora.ydh.agents.utils.simple.ToastUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class BluetoothPrintUtil {

    /**
     * Created by the first getInstance call and kept for the process.
     */
    private static BluetoothPrintUtil _instance = null;
    /**
     * Callback of the print in progress. It is stored by onBluetoothPrint and read later by
     * sendReceipt, toPrintOrder, print58 and print80, which do not receive it as a parameter.
     */
    private CallbackContext callbackContext;

    /**
     * Rebound by every getInstance call. toConnectSocket and the dialogs use it as an Activity, so
     * it must be a BaseSimpleActivity when printing.
     */
    Context context;

    public BluetoothPrintUtil(Context context) {
        this.context = context;
    }


    /**
     * One instance for the process, bound to the context of the latest caller, so a print uses
     * the screen it was started from. toConnectSocket casts this context to BaseSimpleActivity.
     */
    public static BluetoothPrintUtil getInstance(Context context) {
        // Lazy creation on the first call; later calls reuse the instance and only swap the
        // context.
        if (_instance == null) {
            _instance = new BluetoothPrintUtil(context);
        }
        _instance.context = context;
        return _instance;
    }

    /**
     * 提示蓝牙失败
     *
     * @param callbackContext
     */
    public void printFailure(CallbackContext callbackContext) {
        try {
            JSONObject result = new JSONObject();
            // Form URL encoding, so, for example, a space arrives as "+" and the receiver has to
            // decode it.
            String errorTips = URLEncoder.encode(context.getString(R.string.print_attention_text), "UTF-8");
            result.put("errorTips", errorTips);
            callbackContext.success(result);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("订单打印异常");
        }
    }

    /**
     * 点击打印
     *
     * @param orderNum
     * @param callbackContext
     * @return
     */
    public boolean onBluetoothPrint(String orderNum, final CallbackContext callbackContext) {
        boolean printStarted = false;
        // Stored before any check, so every later asynchronous step answers this call's callback.
        this.callbackContext = callbackContext;
        try {

            // 判断是否配对，获取蓝牙设备
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter means the device has no Bluetooth.
            if (btAdapter == null) {
                if (callbackContext != null) printFailure(callbackContext);
                return false;
            }
            if (!btAdapter.isEnabled()) {
                if (callbackContext != null) printFailure(callbackContext);
                return false;
            }

            // The target printer comes from a static field set on the settings screen; without it
            // there is no address to connect to.
            if (PrintEquipmentSetActivity.mBluetoothDeviceVo == null || PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() == null) {
                if (callbackContext != null) printFailure(callbackContext);
                return false;
            }
            String address = PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress();
            // Looks the device up again by MAC address on the current adapter.
            final BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(address);
            if (remoteDevice == null) {
                if (callbackContext != null) printFailure(callbackContext);
                return false;
            }

            ToastUtils.showLongToast("开始打印");
            // Returns at once; the blocking connect runs on an io thread inside this call's
            // Observable.
            toConnectSocket(remoteDevice, orderNum, callbackContext);
            printStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (callbackContext != null) printFailure(callbackContext);
        }

        return printStarted;
    }

    /**
     * 远程蓝牙连接设备
     *
     * @param remoteDevice
     * @param orderNum
     * @param callbackContext
     */
    public void toConnectSocket(final BluetoothDevice remoteDevice, final String orderNum, final CallbackContext callbackContext) {
        // Ties the subscription to the activity lifecycle. A context that is not a
        // BaseSimpleActivity throws ClassCastException here, which onBluetoothPrint catches and
        // reports as a failure.
        final LifecycleTransformer<Object> composer = ((BaseSimpleActivity) context).bindToLifecycle();

        Log.d("executeOrderBluetoothPrint", "context:" + context + ",composer:" + composer);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                try {
                    // The Serial Port Profile UUID used for serial-style Bluetooth printers.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    // A new socket on every print, stored in the shared field and replacing the
                    // previous one.
                    socket = remoteDevice.createRfcommSocketToServiceRecord(uuid);
                    Log.d("executeOrderBluetoothPrint", "subscribe: isConnected:" + socket.isConnected());
                    // A freshly created socket is not yet connected, so this branch is the normal
                    // path.
                    if (!socket.isConnected()) {
                        timer = new Timer();
                        if (timer != null) {
                            // Set before the timer starts, so the watchdog reports only if
                            // connect() has not yet cleared it.
                            isOverTime = true;
                            // Watchdog: socket.connect() blocks with no timeout of its own. If it
                            // has not returned within 15 s, the caller gets the failure tip. The
                            // blocking connect itself is not cancelled; the timer is cancelled
                            // once connect returns or fails.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Log.d("executeOrderBluetoothPrint", "executeOrderBluetoothPrint: isOverTime:" + isOverTime);
                                    if (isOverTime) {
                                        if (callbackContext != null) printFailure(callbackContext);
                                    }
                                }
                            }, 15 * 1000);
                        }

                        // Blocks until it connects or throws an IOException, which goes to the
                        // catch below.
                        socket.connect();
                        // Cleared so a watchdog that fires late does not report a failure for a
                        // connection that succeeded.
                        isOverTime = false;
                    }

                    // Kept in the field that print58, print80 and onCloseSocket later write to and
                    // close.
                    outputStream = socket.getOutputStream();
                    Log.d("executeOrderBluetoothPrint", "emitter: " + emitter.isDisposed());
                    // After disposal (for example, the bound activity was destroyed), onNext no
                    // longer reaches the consumer below. The receipt is then sent directly on the
                    // captured activity's UI thread.
                    if (emitter.isDisposed()) {
                        BaseSimpleActivity activity = (BaseSimpleActivity) context;
                        // A null context casts to null; throwing routes this case into the failure
                        // handling in the catch.
                        if (activity == null) {
                            throw new Exception();
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    sendReceipt(orderNum);
                                }
                            });
                        }

                    }
                    // The value itself is ignored; the consumer decides from outputStream.
                    emitter.onNext(true);
                }catch (Exception e) {
                    e.printStackTrace();
                    // The failure is reported here, so the flag is cleared to keep the watchdog
                    // from reporting it again.
                    isOverTime = false;
                    Log.d("executeOrderBluetoothPrint", "subscribe: 连接异常:" + emitter.isDisposed());
                    if (callbackContext != null) printFailure(callbackContext);
                    // Only a live emitter gets the error, which the error consumer turns into
                    // closing the socket.
                    if(!emitter.isDisposed()){
                        emitter.onError(e);
                    }
                }finally {
                    // Runs on success and failure alike; cancelling discards the pending watchdog
                    // task.
                    if (timer != null) timer.cancel();
                    // onError disposes the emitter, so this completes only a run that did not
                    // fail.
                    if(!emitter.isDisposed()){
                        emitter.onComplete();
                    }
                }
            }
        }).compose(composer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        // Runs on the main thread; a null stream means no connection was made.
                        boolean isConnected = true;
                        if (outputStream == null) {
                            isConnected = false;
                        }
                        Log.d("executeOrderBluetoothPrint", "subscribeOn: isConnected:" + isConnected);
                        if (isConnected) {
                            sendReceipt(orderNum);
                        } else {
                            if (callbackContext != null) printFailure(callbackContext);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The callback was already notified inside subscribe; this path only
                        // releases the socket.
                        if (socket != null) {

                            try {
                                socket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d("executeOrderBluetoothPrint", "subscribe: IOException:");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.d("executeOrderBluetoothPrint", "连接蓝牙打印设备完成");
                    }
                });
    }

    /**
     * 点击发送指令进行打印
     *
     * @param orderNum
     */
    private void sendReceipt(String orderNum) {
        if (StringUtils.isSpace(orderNum)) {
            ToastUtils.showShortToast("正在加载订单详情");
            if (callbackContext != null) callbackContext.success();
            onCloseSocket();
            return;
        }

        // May be null when nothing was saved. -1 stands for the system default template, as the
        // reset in toPrintOrderDefault shows.
        Long printModelId = SharedPrefUtils.getInstance(context).getLong("printModelId");
        if (printModelId == null || printModelId == -1) {
            toPrintOrder(printModelId, orderNum);
        } else {
            toPrintOrderDefault(printModelId, orderNum);
        }
    }

    /**
     * Fetches the template list with request code 1. If the saved id is in the list, it prints
     * with that id. If not, it resets the saved template to -1 and the default name, then asks the
     * user through toShowBlueSetDialog. A failed request ends with success() and no payload, a
     * toast, and the socket closed.
     */
    private void toPrintOrderDefault(final Long printModelId, final String orderNum) {
        String url = HttpConstants.getPrintModeList("1", "1");
        HttpUtil.getInstance().get(url, null, 1, PrintModelItemData.class, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(MResponse response, int requestCode) {

                PrintModelItemData printModelItemData = (PrintModelItemData) response;
                // Unchecked cast of the response body to the list of templates.
                ArrayList<PrintModelItemVo> printModelList = (ArrayList) printModelItemData.data;
                boolean modelExists = hasPrintModel(printModelId, printModelList);
                if (modelExists) {
                    toPrintOrder(printModelId, orderNum);
                } else {
                    // Saving -1 makes later prints skip this check and use the default directly.
                    SharedPrefUtils.getInstance(BluetoothPrintUtil.this.context).putLong("printModelId", -1L);
                    SharedPrefUtils.getInstance(BluetoothPrintUtil.this.context).putString("printModelName", "默认模板(系统)");
                    // Printing waits for the dialog choice, and the socket stays open until then.
                    toShowBlueSetDialog(-1L, orderNum);
                }

            }

            @Override
            public void onFailed(int requestCode) {
                if (callbackContext != null) callbackContext.success();
                ToastUtils.showShortToast("网络连接失败");
                onCloseSocket();
            }
        });
    }

    /**
     * 获取订单打印数据并按纸张宽度打印
     */
    public void toPrintOrder(Long printModelId, String orderNum) {
        String url = HttpConstants.getPrintInfo(printModelId, orderNum);
        Log.d("executeOrderBluetoothPrint", "orderNum: " + orderNum);

        HttpUtil.getInstance().get(url, null, 2, OrderPrintData.class, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(MResponse response, int requestCode) {
                OrderPrintData orderPrintData = (OrderPrintData) response;
                OrderPrintVo printOrderInfo = orderPrintData.data;
                Log.d("executeOrderBluetoothPrint", "onSuccess: " + printOrderInfo);

                if (printOrderInfo != null) {

                    int printModelSize = SharedPrefUtils.getInstance(context).getInt("printModelSize", 58);
                    if (printModelSize == 58) {
                        print58(printOrderInfo);
                    } else {
                        print80(printOrderInfo);
                    }
                } else {
                    // With no print data the call ends as a plain success and nothing is printed.
                    if (callbackContext != null) callbackContext.success();
                    onCloseSocket();
                }
            }

            @Override
            public void onFailed(int requestCode) {
                ToastUtils.showShortToast("网络连接失败");
                Log.d("executeOrderBluetoothPrint", "网络连接失败:");
                // A network failure is also reported as success() without a payload; only the
                // toast tells the user.
                if (callbackContext != null) callbackContext.success();
                onCloseSocket();
            }
        });
    }

    //2in--58mm--32字
    public void print58(OrderPrintVo printOrderInfo) {

        try {
            if (outputStream == null) {
                // A missing stream reports failure, and the socket is left as it is.
                printFailure(callbackContext);
            } else {

                // 标题
                String title = printOrderInfo.getTitle()[0];
                // 头部数据
                String[][] head = printOrderInfo.getHead();
                // 中间头部
                String[] middleTitle = printOrderInfo.getMiddleTitle();
                // 中间数据
                String[][] middleList = printOrderInfo.getMiddleList();
                // 尾部数据
                String[][] bottom = printOrderInfo.getBottom();

                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.RESET);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.ALIGN_CENTER);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.BOLD);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.DOUBLE_HEIGHT_WIDTH);
                // The title is followed by a blank line while still in double size.
                BluePrintUtil.printText(outputStream, title + "\n\n");
                // Bold, size and alignment are reset before the body, so later lines print normal
                // and left-aligned.
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.BOLD_CANCEL);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.NORMAL);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.ALIGN_LEFT);

                for (int i = 0; i < head.length; i++) {
                    StringBuilder headStr = new StringBuilder();
                    for (int j = 0; j < head[i].length; j++) {
                        headStr.append(head[i][j]);
                    }

                    BluePrintUtil.printText(outputStream, headStr + "\n");
                }
                BluePrintUtil.printText(outputStream, "--------------------------------" + "\n");
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.BOLD);
                BluePrintUtil.printText(outputStream, BluePrintUtil.printFourData58(middleTitle[0], middleTitle[1], middleTitle[2], middleTitle[3]));
                BluePrintUtil.printText(outputStream, "\n");
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.BOLD_CANCEL);
                BluePrintUtil.printText(outputStream, "--------------------------------" + "\n");
                for (int i = 0; i < middleList.length; i++) {
                    BluePrintUtil.printText(outputStream, middleList[i][0] + "\n");
                    BluePrintUtil.printText(outputStream, BluePrintUtil.printCountData58(middleList[i][1], middleList[i][2], middleList[i][3]));
                    BluePrintUtil.printText(outputStream, "\n");

                    // A blank line goes between items but not after the last one, so the separator
                    // sits directly under it.
                    if (i != middleList.length - 1) {
                        BluePrintUtil.printText(outputStream, "\n");
                    }
                }

                BluePrintUtil.printText(outputStream, "--------------------------------" + "\n");

                for (int i = 0; i < bottom.length; i++) {
                    StringBuilder bottomStr = new StringBuilder();
                    for (int j = 0; j < bottom[i].length; j++) {
                        bottomStr.append(bottom[i][j]);
                    }

                    BluePrintUtil.printText(outputStream, bottomStr + "\n");
                }
                BluePrintUtil.printText(outputStream, "--------------------------------" + "\n");
                BluePrintUtil.printText(outputStream, "\n\n");
                if (callbackContext != null) callbackContext.success();
                ToastUtils.showShortToast("打印成功");
                onCloseSocket();
            }
        } catch (Exception e) {
            // Exceptions are also answered with success() and no payload; only the toast says the
            // print failed.
            if (callbackContext != null) callbackContext.success();

            ToastUtils.showShortToast("打印失败");
            e.printStackTrace();
            onCloseSocket();
        }
    }

    //3in--80mm--48字
    public void print80(OrderPrintVo printOrderInfo) {

        try {
            if (outputStream == null) {
                printFailure(callbackContext);
            } else {

                // 标题
                String title = printOrderInfo.getTitle()[0];
                // 头部数据
                String[][] head = printOrderInfo.getHead();
                // 中间头部
                String[] middleTitle = printOrderInfo.getMiddleTitle();
                // 中间数据
                String[][] middleList = printOrderInfo.getMiddleList();
                // 尾部数据
                String[][] bottom = printOrderInfo.getBottom();

                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.RESET);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.ALIGN_CENTER);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.BOLD);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.DOUBLE_HEIGHT_WIDTH);
                BluePrintUtil.printText(outputStream, title + "\n\n");
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.BOLD_CANCEL);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.NORMAL);
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.ALIGN_LEFT);

                for (int i = 0; i < head.length; i++) {
                    StringBuilder headStr = new StringBuilder();
                    for (int j = 0; j < head[i].length; j++) {
                        headStr.append(head[i][j]);
                    }

                    BluePrintUtil.printText(outputStream, headStr + "\n");
                }
                BluePrintUtil.printText(outputStream, "--------------------------------" + "\n");
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.BOLD);
                BluePrintUtil.printText(outputStream, BluePrintUtil.printFourData80(middleTitle[0], middleTitle[1], middleTitle[2], middleTitle[3]));
                BluePrintUtil.printText(outputStream, "\n");
                BluePrintUtil.selectCommand(outputStream, BluePrintUtil.BOLD_CANCEL);
                BluePrintUtil.printText(outputStream, "--------------------------------" + "\n");
                for (int i = 0; i < middleList.length; i++) {
                    BluePrintUtil.printText(outputStream, middleList[i][0] + "\n");
                    BluePrintUtil.printText(outputStream, BluePrintUtil.printCountData80(middleList[i][1], middleList[i][2], middleList[i][3]));
                    BluePrintUtil.printText(outputStream, "\n\n");
                }

                BluePrintUtil.printText(outputStream, "---------------------------------------------" + "\n");
                for (int i = 0; i < bottom.length; i++) {
                    StringBuilder bottomStr = new StringBuilder();
                    for (int j = 0; j < bottom[i].length; j++) {
                        bottomStr.append(bottom[i][j]);
                    }

                    BluePrintUtil.printText(outputStream, bottomStr + "\n");

                }
                BluePrintUtil.printText(outputStream, "---------------------------------------------" + "\n");
                BluePrintUtil.printText(outputStream, "\n");
                if (callbackContext != null) callbackContext.success();
                ToastUtils.showShortToast("打印成功");
                onCloseSocket();
            }
        } catch (Exception e) {
            if (callbackContext != null) callbackContext.success();

            ToastUtils.showShortToast("打印失败");
            e.printStackTrace();
            onCloseSocket();
        }
    }

    /**
     * 判断是否包含打印模板
     *
     * @param printModelId
     * @param printModelList
     * @return
     */
    public boolean hasPrintModel(Long printModelId, ArrayList<PrintModelItemVo> printModelList) {
        boolean found = false;
        for (PrintModelItemVo itemVo : printModelList) {
            if (printModelId.equals(itemVo.getId())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Closes the stream and then, if it is connected, the socket. Both fields keep their
     * references afterwards, and the next successful connection replaces them. A failure while
     * closing is only logged.
     */
    public void onCloseSocket() {
        try {
            if (outputStream != null) outputStream.close();
            if (socket != null && socket.isConnected()) {
                socket.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written on the io thread during connect and read on the main thread by the print and close
     * methods.
     */
    public BluetoothSocket socket = null;
    public OutputStream outputStream = null;

    /**
     * True while connect() is pending; the watchdog timer thread reads it to decide whether to
     * report a timeout.
     */
    boolean isOverTime = false;
    /**
     * A new Timer for each connection attempt, cancelled in the finally block of the connect.
     */
    private Timer timer;

    /**
     * Confirm opens BluePrintConnectActivity. No cancel listener is set, so cancel only dismisses
     * the dialog.
     */
    public void toShowBluePrintDialog() {
        ConfirmDialog.createBuilder(context).setMsg(context.getString(R.string.print_attention_text)).setCancleText(context.getString(R.string.main_cancle)).setOkText(context.getString(R.string.main_setting)).setOnClickConfirmListener(new ConfirmDialog.OnClickConfirmListener() {
            @Override
            public void onClickConfirm() {
                Intent intent = new Intent();
                intent.setClass(context, BluePrintConnectActivity.class);
                context.startActivity(intent);
            }
        }).show();
    }

    /**
     * The cancel button ("OK" text) goes on printing with the given printModelId (the default,
     * -1, when the saved template was found missing).
     */
    public void toShowBlueSetDialog(final Long printModelId, final String orderNum) {
        // The confirm button opens BluePrintConnectActivity and leaves the order unprinted, with
        // the socket still open.
        ConfirmDialog.createBuilder(context).setMsg(context.getString(R.string.print_model_attention_text)).setCancleText(context.getString(R.string.main_good)).setOkText(context.getString(R.string.main_setting)).setOnClickCancleListener(new ConfirmDialog.OnClickCancleListener() {
            @Override
            public void onClickCancle() {
                toPrintOrder(printModelId, orderNum);
            }
        }).setOnClickConfirmListener(new ConfirmDialog.OnClickConfirmListener() {
            @Override
            public void onClickConfirm() {
                Intent intent = new Intent();
                intent.setClass(context, BluePrintConnectActivity.class);
                context.startActivity(intent);
            }
        }).show();
    }
}
