/*
 * Tests the Bluetooth printing settings screens under Robolectric: the summary screen, the printer
 * screen that discovers, pairs and connects, and the template screen that lists templates from a
 * local backend. Printer state is shared through the static
 * PrintEquipmentSetActivity.mBluetoothDeviceVo, and template choices through SharedPrefUtils keys
 * printModelId, printModelName and printModelSize. Bluetooth events are simulated by sending the
 * system broadcasts with a device extra and then running the main looper. A BackendServer runs for
 * every test and is stopped in tearDown.
 */
package com.elnora.ydh.agents.ui.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnora.ydh.agents.TestSupport;
import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.data.bean.BluetoothDeviceVo;
import com.elnora.ydh.agents.data.bean.PrintModelItemVo;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's shadowed adapter; tests change its enabled, bonded and discovery state through
     * shadowOf.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private SharedPrefUtils prefs;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The connected printer is held in a static field, so it is cleared both before and after
        // each test to keep tests from seeing each other's printer.
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
        prefs = SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication());
        // The template screen asks this backend for its list.
        backend = TestSupport.startBackend(folder.newFolder("backend"));
    }

    @After
    public void tearDown() {
        backend.stop();
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
    }

    private BluetoothDevice device(String address, String name) {
        // Devices with the same address come from the same adapter, and the name is set on the
        // shadow. Assertions can then read names back from the list items.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the main looper's pending tasks so that broadcast receivers and posted UI updates
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void broadcast(android.app.Activity activity, String action, BluetoothDevice device) {
        // Every broadcast carries BOND_BONDED as its bond state, including discovery and
        // connection events that do not read it.
        activity.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        idle();
    }

    private static List<String> names(ListAdapter listAdapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            Object item = listAdapter.getItem(i);
            // Template lists hold PrintModelItemVo items and printer lists hold BluetoothDeviceVo
            // items; each is mapped to the name it shows.
            names.add(item instanceof PrintModelItemVo ? ((PrintModelItemVo) item).getName()
                    : ((BluetoothDeviceVo) item).getDevice().getName());
        }
        return names;
    }

    @Test
    public void printSetupShowsPrinterAndTemplateAndOpensTheirScreens() {
        // A printer set before the screen opens is shown by name. With no saved template, the
        // system default template name is shown.
        PrintEquipmentSetActivity.mBluetoothDeviceVo = new BluetoothDeviceVo(device("00:11:22:33:44:01", "GP-58"), true);
        ActivityController<BluePrintConnectActivity> controller = Robolectric.buildActivity(BluePrintConnectActivity.class).setup();
        BluePrintConnectActivity activity = controller.get();
        assertEquals("GP-58", text(activity, R.id.tvEquipmentName));
        assertEquals("默认模板(系统)", text(activity, R.id.tvModelName));

        activity.findViewById(R.id.rlPrintEquipment).performClick();
        assertEquals(PrintEquipmentSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rlPrintModel).performClick();
        assertEquals(PrintModelSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back from those screens: the printer went away, a template was saved.
        PrintEquipmentSetActivity.mBluetoothDeviceVo = null;
        prefs.putString("printModelName", "简洁销售单");
        // Pausing and resuming rereads the static printer and the saved template name. This leaves
        // an empty printer name and the newly saved template.
        controller.pause().resume();
        assertEquals("", text(activity, R.id.tvEquipmentName));
        assertEquals("简洁销售单", text(activity, R.id.tvModelName));
    }

    @Test
    public void printerScreenDiscoversPairsConnectsAndDisconnects() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bonded = device("00:11:22:33:44:01", "GP-58");
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        ActivityController<PrintEquipmentSetActivity> controller = Robolectric.buildActivity(PrintEquipmentSetActivity.class).setup();
        PrintEquipmentSetActivity activity = controller.get();
        ListView connected = activity.findViewById(R.id.lfsConnected);
        ListView found = activity.findViewById(R.id.lfsUnConnected);
        // An already bonded device is listed as connected when the screen opens, and discovery
        // starts on its own.
        assertEquals(Arrays.asList("GP-58"), names(connected.getAdapter()));
        assertTrue(adapter.isDiscovering());

        broadcast(activity, BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertEquals("搜索中...", text(activity, R.id.btnSearchBlue));
        BluetoothDevice printer = device("00:11:22:33:44:02", "XP-80");
        // The same printer is found twice, then a device with a blank name, then the bonded
        // device. Only one XP-80 entry is kept, so duplicates, blank names and bonded devices stay
        // out of the found list.
        broadcast(activity, BluetoothDevice.ACTION_FOUND, printer);
        broadcast(activity, BluetoothDevice.ACTION_FOUND, printer);
        broadcast(activity, BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:03", " "));
        broadcast(activity, BluetoothDevice.ACTION_FOUND, bonded);
        assertEquals(Arrays.asList("XP-80"), names(found.getAdapter()));
        broadcast(activity, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals("搜索", text(activity, R.id.btnSearchBlue));

        // Tapping a found printer shows the pairing toast and cancels discovery before pairing.
        found.performItemClick(null, 0, 0);
        assertEquals("配对中...", ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.isDiscovering());
        // When the bond completes, the printer moves to the front of the connected list and the
        // found list empties.
        broadcast(activity, BluetoothDevice.ACTION_BOND_STATE_CHANGED, printer);
        assertEquals(Arrays.asList("XP-80", "GP-58"), names(connected.getAdapter()));
        assertEquals(0, found.getAdapter().getCount());

        // Tapping a connected printer shows a progress dialog and connects a socket off the main
        // thread.
        connected.performItemClick(null, 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The socket is private, so it is read by reflection. The loop then waits up to 200 × 10
        // ms, two seconds in all, for the connection.
        Field socketField = PrintEquipmentSetActivity.class.getDeclaredField("socket");
        socketField.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) socketField.get(activity);
        for (int i = 0; i < 200 && !socket.isConnected(); i++) {
            Thread.sleep(10);
        }
        assertTrue(socket.isConnected());
        // An ACL connection sets the static printer and marks only that row as connected. It also
        // dismisses the progress dialog.
        broadcast(activity, BluetoothDevice.ACTION_ACL_CONNECTED, printer);
        assertSame(printer, PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice());
        assertTrue(((BluetoothDeviceVo) connected.getAdapter().getItem(0)).isConneted());
        assertFalse(((BluetoothDeviceVo) connected.getAdapter().getItem(1)).isConneted());
        assertFalse(progress.isShowing());

        // A disconnect clears the static printer and unmarks the row.
        broadcast(activity, BluetoothDevice.ACTION_ACL_DISCONNECTED, printer);
        assertNull(PrintEquipmentSetActivity.mBluetoothDeviceVo);
        assertFalse(((BluetoothDeviceVo) connected.getAdapter().getItem(0)).isConneted());
        controller.pause().stop().destroy();
    }

    private PrintModelSetActivity openTemplates() throws InterruptedException {
        PrintModelSetActivity activity = Robolectric.buildActivity(PrintModelSetActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lfsModel);
        // The list adapter is set only when the backend's answer arrives. The loop waits up to 500
        // × 20 ms, ten seconds in all, running the looper in between so the answer can be
        // delivered.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        // The system default is always listed first, before the two templates the backend returns.
        assertEquals(Arrays.asList("默认模板(系统)", "标准销售单", "简洁销售单"), names(list.getAdapter()));
        return activity;
    }

    private static List<Boolean> selected(PrintModelSetActivity activity) {
        ListAdapter listAdapter = ((ListView) activity.findViewById(R.id.lfsModel)).getAdapter();
        List<Boolean> selected = new ArrayList<>();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            selected.add(((PrintModelItemVo) listAdapter.getItem(i)).isSelected());
        }
        return selected;
    }

    @Test
    public void templateScreenMarksTheSavedTemplateAndSavesTheChoice() throws Exception {
        // Saved id 2 selects the third row, so the backend templates are matched to the saved id.
        // With no saved size, the 58 mark is shown.
        prefs.putLong("printModelId", 2L);
        PrintModelSetActivity activity = openTemplates();
        assertEquals(Arrays.asList(false, false, true), selected(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSelected58).getVisibility());

        ((ListView) activity.findViewById(R.id.lfsModel)).performItemClick(null, 1, 1);
        activity.findViewById(R.id.rlPrint80).performClick();
        assertEquals(Arrays.asList(false, true, false), selected(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ivSelected58).getVisibility());
        // Saving stores the chosen template's id, name and size, then closes the screen.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(Long.valueOf(1), prefs.getLong("printModelId"));
        assertEquals("标准销售单", prefs.getString("printModelName"));
        assertEquals(80, prefs.getInt("printModelSize", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSavedTemplateTheBackendNoLongerListsResetsToTheDefault() throws Exception {
        // Id 4 is not in the backend's list, so the default row is selected and id -1 and the
        // default name are written back. The saved size of 80 is kept, so its mark still shows.
        prefs.putLong("printModelId", 4L);
        prefs.putString("printModelName", "旧版销售单");
        prefs.putInt("printModelSize", 80);
        PrintModelSetActivity activity = openTemplates();
        assertEquals(Arrays.asList(true, false, false), selected(activity));
        assertEquals(Long.valueOf(-1), prefs.getLong("printModelId"));
        assertEquals("默认模板(系统)", prefs.getString("printModelName"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSelected80).getVisibility());
    }
}
