/*
 * Print settings screen: shows the chosen Bluetooth printer's name and the chosen print template's
 * name, and opens PrintEquipmentSetActivity or PrintModelSetActivity when their rows are tapped.
 * The printer name is refreshed on every resume from the static
 * PrintEquipmentSetActivity.mBluetoothDeviceVo, and also when a BluePrintEvent arrives. The
 * template name comes from the "printModelName" shared preference. EventBus is switched on so that
 * the printer event and the colour update event reach their handlers.
 */
package com.elnora.ydh.agents.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.BluetoothDeviceVo;
import com.elnora.ydh.agents.data.event.BluePrintEvent;
import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打印设置连接Activity
 *
 */
public class BluePrintConnectActivity extends BaseTitleMainActivity {

    private TextView tvModelName;
    private TextView tvEquipmentName;
    private View rlPrintEquipment;
    private View rlPrintModel;


    @Override
    protected boolean isUseEventBus() {
        return true;
    }


    @Override
    protected void initView() {
        super.initView();
        // The views looked up in initPrintSet are used by onResume and onBluetoothNameEvent, so
        // they must be assigned before either runs.
        initPrintSet();
    }


    private void initPrintSet() {
        tvModelName = (TextView) findViewById(R.id.tvModelName);
        rlPrintModel = findViewById(R.id.rlPrintModel);
        rlPrintEquipment = findViewById(R.id.rlPrintEquipment);
        tvEquipmentName = (TextView) findViewById(R.id.tvEquipmentName);

        rlPrintEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BluePrintConnectActivity.this, PrintEquipmentSetActivity.class);
                startActivity(intent);
            }
        });
        rlPrintModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BluePrintConnectActivity.this, PrintModelSetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on the main thread because it writes to a TextView. A null payload leaves the current
     * name unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothNameEvent(BluePrintEvent event) {
        BluetoothDeviceVo bluetoothDeviceVo = event.getData();
        if (bluetoothDeviceVo != null) {
            // A device whose name is not resolved yet (null) shows no name.
            tvEquipmentName.setText(bluetoothDeviceVo.getDevice().getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This static field is shared with PrintEquipmentSetActivity. When it is null no printer
        // has been chosen, so the name is cleared.
        if (PrintEquipmentSetActivity.mBluetoothDeviceVo != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Looks the device up again by its address through the default adapter, so the name
            // shown is the one the adapter currently reports.
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress());
            if (bluetoothDevice != null) {
                tvEquipmentName.setText(bluetoothDevice.getName());
            }
        } else {
            tvEquipmentName.setText("");
        }
        String printModelName = SharedPrefUtils.getInstance(this).getString("printModelName");
        // A missing preference means no template has been picked, so the default system template
        // label is shown instead.
        if (printModelName == null) {
            tvModelName.setText("默认模板(系统)");
        } else {
            tvModelName.setText(printModelName);
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_blue_print_connect;
    }


    /**
     * Static entry point, so callers only need an Activity to open this screen.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BluePrintConnectActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Repeats the base handler: it re-applies the status bar colour and then the action bar tint
     * on the main thread. Exceptions are printed rather than rethrown.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent updateStatusBarColorEvent) {
        try {
            initStatusBarColor();
            initActionBarBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
