/*
 * Lets the user pick a Bluetooth printer: bonded devices fill one list, devices found by discovery
 * fill a second, and tapping a row either starts bonding for a found device or opens an RFCOMM
 * socket to a bonded one. initView builds the views, lists and adapters first, then reads bonded
 * devices, registers the broadcast receiver and starts discovery. The receiver drives every later
 * list change: found devices, bonding results, and ACL connect or disconnect, which mark the
 * connected row and set the static selection. The isOverTime flag and a 15-second timer give each
 * connection attempt a timeout. onDestroy stops discovery, unregisters the receiver, closes the
 * socket and may post a BluePrintEvent for a connected device.
 */
package com.elnora.ydh.agents.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.BluetoothDeviceVo;
import com.elnora.ydh.agents.data.event.BluePrintEvent;
import com.elnora.ydh.agents.data.event.UpdateStatusBarColorEvent;
import com.elnora.ydh.agents.ui.adapter.BaseObjAdapter;
import com.elnora.ydh.agents.ui.view.ListViewForScrollView;
import com.elnora.ydh.agents.utils.event.BusFactory;
import com.elnora.ydh.agents.utils.simple.CollectionUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;
import com.elnora.ydh.agents.utils.simple.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrintEquipmentSetActivity extends BaseTitleMainActivity {

    /**
     * @function 用于保存被选中的打印对象
     */
    public static BluetoothDeviceVo mBluetoothDeviceVo=null;

    private ListViewForScrollView   lfsConnected,lfsUnConnected;
    private TextView                btnSearchBlue;
    private BluetoothAdapter        bluetoothAdapter;
    /**
     * One socket for the current attempt; a new attempt closes it first, and the timeout task and
     * onDestroy close it too.
     */
    private BluetoothSocket         socket=null;
    /**
     * connectedList holds bonded devices; unConnectedList holds found devices whose address is in
     * neither list. Both are created in initPrintEquipment.
     */
    private ArrayList<BluetoothDeviceVo> connectedList,unConnectedList;
    private ConnectedDeviceAdapter connectedDeviceAdapter;
    private UnConnectedDeviceAdapter unConnectedDeviceAdapter;
    /**
     * Timer of the latest connection attempt only; each new attempt cancels the previous one.
     */
    private Timer             timer;
    /**
     * True while an attempt waits for an ACL_CONNECTED broadcast; the timeout task reports a
     * timeout and closes the socket only while it is still true.
     */
    private boolean                  isOverTime;
    private Thread                   thread=null;

    @Override
    protected int initLayout() {
        return R.layout.activity_print_equipment_set;
    }

    @Override
    protected void initView() {
        // initPrintEquipment must run first, because initBlueTooth fills connectedList and sets
        // connectedDeviceAdapter, both of which are created there.
        super.initView();
        initPrintEquipment();
        initBlueTooth();
    }


    /**
     * With no adapter the screen finishes before the receiver is registered, which is why
     * onDestroy checks bluetoothAdapter. With Bluetooth off it only asks the user to enable it and
     * carries on, so getBondedDevices may return an empty set; the ACTION_FOUND branch refills the
     * bonded list later in that case.
     */
    private void initBlueTooth() {
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ToastUtils.showShortToast( "设备不支持蓝牙");
            finish();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,300);
            startActivity(intent);
        }

        Set<BluetoothDevice> devices=bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            BluetoothDeviceVo    bluetoothDeviceVo=new BluetoothDeviceVo(device,false);
            connectedList.add(bluetoothDeviceVo);
        }
        connectedDeviceAdapter.setListData(connectedList);
        lfsConnected.setAdapter(connectedDeviceAdapter);

        startDiscovery();
    }

    /**
     * Registers the receiver for discovery, bonding, adapter-state and ACL events, then starts a
     * scan. It runs once per activity; the search button restarts the scan without registering
     * again.
     */
    private void startDiscovery() {
        IntentFilter     intentFilter=new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(receiver,intentFilter);
        bluetoothAdapter.startDiscovery();
    }

    private void initPrintEquipment() {
        lfsConnected         = (ListViewForScrollView) findViewById(R.id.lfsConnected);
        lfsUnConnected       = (ListViewForScrollView) findViewById(R.id.lfsUnConnected);
        btnSearchBlue        = (TextView) findViewById(R.id.btnSearchBlue);
        // The receiver's discovery started and finished branches disable and relabel this button
        // while a scan runs.
        btnSearchBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!bluetoothAdapter.isEnabled()) {
                    Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,300);
                    startActivity(intent);
                }
                bluetoothAdapter.startDiscovery();
            }
        });

        //已经连接过的蓝牙设备
        lfsConnected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Discovery is cancelled before connecting, because an ongoing scan slows
                // connection setup on Android.
                bluetoothAdapter.cancelDiscovery();
                BluetoothDeviceVo device=connectedDeviceAdapter.getItem(position);
                connectBlueEquipment(device);
            }
        });

        //搜索到的设备
        lfsUnConnected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                bluetoothAdapter.cancelDiscovery();
                BluetoothDeviceVo  bluetoothDeviceVo=unConnectedDeviceAdapter.getItem(position);
                // Only unbonded devices start bonding. createBond is called by reflection, and its
                // result arrives later as ACTION_BOND_STATE_CHANGED, which moves the device into
                // the bonded list. Tapping a device that is already bonding or bonded does
                // nothing.
                if (bluetoothDeviceVo.getDevice().getBondState()== BluetoothDevice.BOND_NONE) {
                    try {
                        Method createBondMethod=BluetoothDevice.class.getMethod("createBond");
                        createBondMethod.invoke(bluetoothDeviceVo.getDevice());
                        ToastUtils.showShortToast("配对中...");
                    } catch (Exception e) {
                        ToastUtils.showShortToast("配对失败");
                        e.printStackTrace();
                    }
                }
            }
        });
        // Created at the end of this method, but still before initBlueTooth and before any click
        // or broadcast can use them.
        connectedList    = new ArrayList<>();
        unConnectedList  = new ArrayList<>();
        connectedDeviceAdapter=new ConnectedDeviceAdapter();
        unConnectedDeviceAdapter=new UnConnectedDeviceAdapter();
    }

    /**
     * Starts an asynchronous connection. Success is not seen here or in the worker thread but in
     * the receiver's ACL_CONNECTED branch, which clears isOverTime, marks the row and sets
     * mBluetoothDeviceVo. Example: tapping the selected printer while socket.isConnected() is true
     * returns at once with no dialog; any other tap closes the old socket, opens a new one and
     * arms a 15-second timeout.
     */
    private void connectBlueEquipment(final BluetoothDeviceVo item) {
        try {
            // Set before anything else so this attempt times out unless an ACL connection arrives;
            // the early return below clears it again.
            isOverTime=true;
            final BluetoothDevice device=item.getDevice();
            Log.d(TAG,"executeOrderBluetoothPrint: device:"+device+",mBluetoothDeviceVo;"+mBluetoothDeviceVo);
            if (mBluetoothDeviceVo != null) {
                String address=mBluetoothDeviceVo.getDevice().getAddress();
                String itemAddress=device.getAddress();
                // Reuse the current connection only when the tapped device has the same address as
                // the selected printer and a socket still exists; otherwise the old socket is
                // closed before a new one is created, with or without a selected printer.
                if (address.equals(itemAddress) && socket != null) {
                    boolean isConnected=socket.isConnected();
                    Log.d(TAG,"executeOrderBluetoothPrint: connected:"+isConnected);
                    if (isConnected) {
                        isOverTime=false;
                        return;
                    }
                }
            }
            if (socket != null) {
                socket.close();
            }

            // RFCOMM socket to a fixed service UUID; creating it does not connect, and the
            // blocking connect runs on the worker thread.
            socket=device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            Log.d(TAG,"executeOrderBluetoothPrint: socket:"+socket);
            toShowDialogProgress("连接中...");
            thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG,"executeOrderBluetoothPrint: 连接中:");
                        // Blocks until connected or failed. On failure only the dialog is
                        // dismissed; isOverTime stays true, so the timer still reports a timeout
                        // 15 seconds after the tap.
                        socket.connect();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG,"executeOrderBluetoothPrint: IOException:");
                        toDismissDialogProgress();
                    }
                }
            });
            thread.start();

            // The timer of an earlier tap would close this newer socket.
            if (timer != null) {
                timer.cancel();
            }
            timer=new Timer();
            if (timer != null) {
                // After 15000 ms the task checks isOverTime: still true means no ACL_CONNECTED
                // broadcast since this attempt began, so it dismisses the dialog, shows a timeout
                // and closes the socket.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG,"executeOrderBluetoothPrint: isOverTime:"+isOverTime);
                        if (isOverTime) {
                            toDismissDialogProgress();
                            ToastUtils.showShortToast("连接超时");
                            try {
                                if (socket != null) {
                                    socket.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },15000);
            }
        } catch (Exception e) {
            // Reached when creating or closing a socket throws; failures in the worker thread are
            // handled there.
            e.printStackTrace();
            Log.d(TAG,"executeOrderBluetoothPrint: 连接失败:");
            ToastUtils.showShortToast("连接失败");
            toDismissDialogProgress();
        }

    }

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            String action=intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) { //发现新设备
                //从intent中获取设备
                BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    Set<BluetoothDevice> devices=bluetoothAdapter.getBondedDevices();
                    // Refills the bonded list on a found device while it is still empty, as after
                    // initBlueTooth ran with Bluetooth off.
                    if (CollectionUtils.isNullOrEmpty(connectedList) && !CollectionUtils.isNullOrEmpty(devices)) {
                        BluetoothDeviceVo    bluetoothDeviceVo;
                        for (BluetoothDevice dev : devices) {
                            bluetoothDeviceVo=new BluetoothDeviceVo(dev,false);
                            connectedList.add(bluetoothDeviceVo);
                            connectedDeviceAdapter.setListData(connectedList);
                            lfsConnected.setAdapter(connectedDeviceAdapter);
                            connectedDeviceAdapter.notifyDataSetChanged();
                        }
                    }
                    // A found device is added only if its address is in neither list and its name
                    // passes StringUtils.isSpace, so repeated ACTION_FOUND broadcasts for one
                    // device add a single row.
                    boolean isContains=isContains(connectedList,device);
                    boolean isContainsUnConnected=isContains(unConnectedList,device);
                    if (!isContains && !isContainsUnConnected) {
                        String      name=device.getName();
                        BluetoothDeviceVo    bluetoothDeviceVo;
                        if(!StringUtils.isSpace(name)){
                            bluetoothDeviceVo=new BluetoothDeviceVo(device,false);
                            unConnectedList.add(bluetoothDeviceVo);
                        }
                    }
                }
                // Runs even when the broadcast carries no device, re-binding the found list
                // unchanged.
                unConnectedDeviceAdapter.setListData(unConnectedList);
                lfsUnConnected.setAdapter(unConnectedDeviceAdapter);
                unConnectedDeviceAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                btnSearchBlue.setClickable(true);
                btnSearchBlue.setText("搜索");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                btnSearchBlue.setClickable(false);
                btnSearchBlue.setText("搜索中...");
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int         bondState=intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,-1);
                // Only BOND_BONDED acts: the device goes to the top of the bonded adapter and its
                // found-list entry, matched by address, is removed. A missing state gives -1,
                // which matches no case.
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE: //NONE

                        break;
                    case BluetoothDevice.BOND_BONDING: //BONDING

                        break;
                    case BluetoothDevice.BOND_BONDED: //BONDED
                        BluetoothDeviceVo bluetoothDeviceVo=new BluetoothDeviceVo(device,false);
                        connectedDeviceAdapter.addItem(0,bluetoothDeviceVo);
                        BluetoothDeviceVo temp=getBluetoothDeviceVo(unConnectedList,device);
                        if(temp!=null){
                            unConnectedDeviceAdapter.deleteItem(temp);
                        }
                        unConnectedDeviceAdapter.notifyDataSetChanged();
                        connectedDeviceAdapter.notifyDataSetChanged();
                        ToastUtils.showShortToast("配对成功");
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // Cleared for an ACL connection to any device, so the pending timeout no longer
                // fires. The dialog is dismissed in every case, but the row and the selection
                // change only when the device is in connectedList.
                isOverTime=false;
                BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDeviceVo bluetoothDeviceVo=getBluetoothDeviceVo(connectedList,device);
                if (bluetoothDeviceVo != null) {
                    List<BluetoothDeviceVo> listData=connectedDeviceAdapter.getListData();
                    // Clears every row's flag first, so the previous printer loses its mark before
                    // this one is set.
                    for (final BluetoothDeviceVo be : listData) {
                        be.setConneted(false);
                    }
                    bluetoothDeviceVo.setConneted(true);
                    connectedDeviceAdapter.replaceItem(bluetoothDeviceVo);
                    connectedDeviceAdapter.notifyDataSetChanged();
                    mBluetoothDeviceVo=bluetoothDeviceVo;
                    ToastUtils.showShortToast("连接成功");
                }
                toDismissDialogProgress();
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDeviceVo    bluetoothDeviceVo=getBluetoothDeviceVo(connectedList,device);
                // Disconnecting a listed bonded device unmarks it and clears the static selection,
                // whichever device was selected.
                if (bluetoothDeviceVo != null) {
                    bluetoothDeviceVo.setConneted(false);
                    connectedDeviceAdapter.replaceItem(bluetoothDeviceVo);
                    connectedDeviceAdapter.notifyDataSetChanged();
                    mBluetoothDeviceVo=null;
                }
            }
        }
    };

    /**
     * Linear search by address; returns the first match, or null when the list is null, empty or
     * has no match.
     */
    public BluetoothDeviceVo getBluetoothDeviceVo(ArrayList<BluetoothDeviceVo> list,BluetoothDevice device) {
        if (!CollectionUtils.isNullOrEmpty(list)) {
            for (BluetoothDeviceVo temp : list) {
                BluetoothDevice tempDevice=temp.getDevice();
                if (tempDevice.getAddress().equals(device.getAddress())) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Same address comparison as getBluetoothDeviceVo, reduced to a boolean; false for a null or
     * empty list.
     */
    public boolean isContains(ArrayList<BluetoothDeviceVo> list,BluetoothDevice device) {
        boolean isContains=false;
        if (!CollectionUtils.isNullOrEmpty(list)) {
            for (BluetoothDeviceVo be : list) {
                BluetoothDevice temp=be.getDevice();
                if (temp.getAddress().equals(device.getAddress())) {
                    isContains=true;
                    break;
                }
            }
        }
        return isContains;
    }

    @Override
    public void onDestroy() {
        // Order: stop the scan, unregister the receiver, cancel the pending timeout so it cannot
        // touch a closed screen, then close the socket.
        super.onDestroy();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        // receiver is set to null after unregistering so it is never unregistered a second time;
        // without an adapter it was never registered.
        if (receiver != null && bluetoothAdapter != null) {
            unregisterReceiver(receiver);
            receiver=null;
        }
        if (timer != null) {
            timer.cancel();
        }
        // Printing opens its own socket: this screen's connection is released with it.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When nothing is selected, each row still flagged connected becomes the selection and is
        // posted as a BluePrintEvent; with several flagged rows, the last one stays selected.
        if (mBluetoothDeviceVo == null && !CollectionUtils.isNullOrEmpty(connectedList)) {
            for (BluetoothDeviceVo bluetoothDeviceVo : connectedList) {
                if (bluetoothDeviceVo.isConneted()) {
                    mBluetoothDeviceVo=bluetoothDeviceVo;
                    BluePrintEvent data=new BluePrintEvent();
                    data.setData(bluetoothDeviceVo);
                    BusFactory.getEventBus().post(data);
                }
            }
        }
    }

    /**
     * Holds a row's two views in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView      tvEquipment;
        ImageView     ivConnected;
    }

    /**
     * Rows show the name or address, plus the check icon for connected items.
     */
    class ConnectedDeviceAdapter extends BaseObjAdapter<BluetoothDeviceVo> {
        @Override
        public View getView(int i,View convertView,ViewGroup viewGroup) {
            ViewHolder holder=null;
            if (convertView == null) {
                holder=new ViewHolder();
                convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_print_equipment,null);
                holder.tvEquipment=(TextView) convertView.findViewById(R.id.tvEquipment);
                holder.ivConnected=(ImageView) convertView.findViewById(R.id.ivConnected);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }
            BluetoothDeviceVo    item=getItem(i);
            String   name=item.getDevice().getName();
            String   address=item.getDevice().getAddress();
            // With a blank name the address is shown, as for found devices, so a recycled row
            // never keeps the previous device's name.
            if (!StringUtils.isSpace(name)) {
                holder.tvEquipment.setText(name);
            } else {
                holder.tvEquipment.setText(address);
            }
            // On every bind, the row of the static selection is flagged connected, so a reopened
            // screen shows the printer chosen earlier; this line only sets the flag, never clears
            // it.
            if (mBluetoothDeviceVo != null && mBluetoothDeviceVo.getDevice().getAddress().equals(address)) {
                item.setConneted(true);
            }

            if (item.isConneted()) {
                holder.ivConnected.setVisibility(View.VISIBLE);
            } else {
                holder.ivConnected.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Found devices show only a name or address; the check icon keeps its inflated visibility.
     */
    class UnConnectedDeviceAdapter extends BaseObjAdapter<BluetoothDeviceVo> {
        @Override
        public View getView(int i,View convertView,ViewGroup viewGroup) {
            ViewHolder holder=null;
            if (convertView == null) {
                holder=new ViewHolder();
                convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_print_equipment,null);
                holder.tvEquipment=(TextView) convertView.findViewById(R.id.tvEquipment);
                holder.ivConnected=(ImageView) convertView.findViewById(R.id.ivConnected);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }
            BluetoothDeviceVo    item=getItem(i);
            String   name=item.getDevice().getName();
            if (!StringUtils.isSpace(name)) {
                holder.tvEquipment.setText(name);
            } else {
                holder.tvEquipment.setText(item.getDevice().getAddress());
            }
            return convertView;
        }
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onUpdateStatusBarColorEvent(UpdateStatusBarColorEvent event) {
        // Delivered on the main thread. It reapplies the status bar and action bar colours, and
        // any exception is only printed, so the screen stays open.
        try {
            initStatusBarColor();
            initActionBarBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
