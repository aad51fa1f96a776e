/*
 * Robolectric tests that drive the remote gate-opening screen, the lift-controller Bluetooth
 * screen and the menu reached by account type, all against an in-process fake server whose JSON
 * state the tests read back. The helpers give views a fixed 1080×1920 layout so list rows and view
 * holders exist. They click rows inside the dialog currently showing and drain the main looper so
 * clicks take effect before the next assertion. Each test logs in first, then opens screens
 * through the intents the previous screen started. Assertions read toasts, dialogs, row texts,
 * bytes written over GATT and the logs the server recorded, which are read under the server
 * state's lock.
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vallavan.vallavan.base.AgainLogin;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.notice.ReceiveNoticeActivity;
import com.vallavan.vallavan.set.FeekbackActivtiy;
import com.vallavan.vallavan.set.SetActivity;
import com.vallavan.vallavan.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

public class GateTest extends AppTest {

    /**
     * Holds the monitor of server.state() while the callable runs, so the read is serialized with
     * any other code that synchronizes on that object. Returns the callable's value and lets its
     * exception through.
     */
    private static <T> T locked(Callable<T> read) throws Exception {
        synchronized (server.state()) {
            return read.call();
        }
    }

    /** Picks a row in the list dialog that is showing. */
    private static void choose(int position) {
        // Uses the most recent dialog, so it only works right after the click that opened the
        // list. The null view is accepted, and position doubles as the row id.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        // Idling the main looper runs whatever the item click posted, so the chosen text is on
        // screen before the caller asserts.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Home's 远程开闸 plate and opens the screen it starts. */
    private static OpenGateActivity gate(FramActivity fram) throws Exception {
        NewMainActivity home = (NewMainActivity) tab(fram, "main");
        RecyclerView rv = home.findViewById(R.id.rv_content);
        // Nothing lays the RecyclerView out on its own here, so it is measured and laid out by
        // hand; without that, findViewHolderForAdapterPosition(0) has no holder to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_info).performClick();
        OpenGateActivity gate = open(OpenGateActivity.class, started(home, OpenGateActivity.class));
        // The private field "data" is non-null once the screen's initial load has arrived, so the
        // pickers have rows to choose from.
        waitFor(() -> ReflectionHelpers.getField(gate, "data") != null);
        return gate;
    }

    /** The lift controllers' row of the list, laid out as on screen. */
    private static View row(BlueControlActivity control, int position) {
        View d = control.getWindow().getDecorView();
        // Measuring the whole decor view makes the ListView create its child rows. getChildAt then
        // indexes visible children, which match adapter positions only while the list is
        // unscrolled, and it returns null when no such row exists.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
        return ((ListView) control.findViewById(R.id.blueDevList)).getChildAt(position);
    }

    /** Waits past RepeatClick's 500 ms and taps a view of a controller row. */
    private static void tap(BlueControlActivity control, int position, int id) throws Exception {
        Thread.sleep(510);
        row(control, position).findViewById(id).performClick();
    }

    private static String state(BlueControlActivity control, int position) {
        return ((TextView) row(control, position).findViewById(R.id.devState)).getText().toString();
    }

    /** Logs in and opens the other version's home menu as an account of the given type. */
    private static MainSelectActivtiy menu(String account, int accountType) throws Exception {
        login(account, "123456");
        // Set after login and before open, so the menu is created with this account type.
        XgBaseApp.accountType = accountType;
        return open(MainSelectActivtiy.class);
    }

    private static ActivityController<BlueControlActivity> control(Intent intent) {
        // setClass replaces any component already in the intent, so this works both for an intent
        // taken from a started activity and for one built bare. setup() drives the activity
        // through create, start and resume.
        intent.setClass(RuntimeEnvironment.getApplication(), BlueControlActivity.class);
        return Robolectric.buildActivity(BlueControlActivity.class, intent).setup();
    }

    @Test
    public void openGateRemotely() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        OpenGateActivity gate = gate(fram);
        // With nothing chosen, opening must be refused locally before any request is made.
        click(gate, R.id.tv_open);
        assertEquals("请先输入车库名称", ShadowToast.getTextOfLatestToast());

        // Each picker row opens a list dialog, and choose selects by index. The three picks here
        // give the garage, door and type shown in the next assertion.
        click(gate, R.id.ll_cheku);
        choose(0);
        click(gate, R.id.ll_mingcheng);
        choose(0);
        click(gate, R.id.ll_leixing);
        choose(1);
        assertEquals("地面停车场 东门 出口",
                text(gate, R.id.tv_car_name) + " " + text(gate, R.id.tv_door_name) + " " + text(gate, R.id.tv_type_name));
        type(gate, R.id.et_content, "送货车辆");
        click(gate, R.id.tv_open);
        // Waits for the success dialog, whose button is then the only way the screen finishes. The
        // first gatelogs entry carries the chosen door's id, the user and the typed reason.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_success) != null);
        JSONObject log = locked(() -> server.state().getJSONArray("gatelogs").getJSONObject(0));
        assertEquals("ai02", log.getString("ailseid"));
        assertEquals("patrol01", log.getString("username"));
        assertEquals("送货车辆", log.getString("reason"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_success).performClick();
        assertTrue(gate.isFinishing());

        OpenGateActivity again = gate(fram);
        // The reopened screen keeps the last garage.
        assertEquals("地面停车场", text(again, R.id.tv_car_name));
        click(again, R.id.ll_cheku);
        choose(1);
        // Choosing another garage clears the door, so the door has to be picked again.
        assertEquals("", text(again, R.id.tv_door_name));
        click(again, R.id.ll_mingcheng);
        choose(0);
        click(again, R.id.ll_leixing);
        choose(0);
        click(again, R.id.tv_open);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_fail) != null);
        // This combination produces the fail dialog, and gatelogs still holds one entry, so a
        // failed open adds no log.
        assertEquals(1, (int) locked(() -> server.state().getJSONArray("gatelogs").size()));

        // Dropping the session token from the server's tokens makes the next open request come
        // back as an expired login, which shows the AgainLogin dialog.
        locked(() -> server.state().getJSONObject("tokens").remove(XgBaseApp.getToken()));
        click(again, R.id.tv_open);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgainLogin);
    }

    @Test
    public void setLiftControllerModes() throws Exception {
        MainSelectActivtiy menu = menu("patrol01", 1);
        // blueList fills from the server asynchronously; three entries must be present before the
        // lift screen is started with them.
        waitFor(() -> menu.blueList.size() == 3);
        click(menu, R.id.dttk);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BlueControlActivity control = control(started(menu, BlueControlActivity.class)).get();
        // Three devices are advertised, but only two rows are listed after the scan. Row 0 shows a
        // name taken from the account's data rather than the advertised name.
        BluetoothDevice lift = advertise(adapter, "00:11:22:33:44:01", "TK0101T");
        advertise(adapter, "00:11:22:33:44:02", "TK0201T");
        advertise(adapter, "00:11:22:33:44:03", "HC-08");
        // Advancing 5000 ms lets the scan run to its end, which the status text then reports.
        idle(5000);
        assertEquals("搜索结束", text(control, R.id.connect_devState));
        assertEquals(2, ((ListView) control.findViewById(R.id.blueDevList)).getAdapter().getCount());
        assertEquals("1栋1单元电梯", ((TextView) row(control, 0).findViewById(R.id.devName)).getText().toString());

        tap(control, 0, R.id.connect);
        // Connecting creates a GATT client on the advertised device. accept returns the
        // characteristic the screen writes to, and the first frame written after connecting is
        // checked byte for byte.
        BluetoothGatt gatt = shadowOf(lift).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic serial = accept(gatt, lift);
        assertEquals("EFEF00002001FEFE", Util.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes()));
        // The screen's row state text is set from the device's reply.
        answer(gatt, serial, "DFDF0001210102FEFE");
        assertEquals("开放通行", state(control, 0));

        // Each mode button writes its own frame, and the row only changes after the device
        // answers.
        tap(control, 0, R.id.jzTx);
        assertEquals("EFEF00006003FEFE", Util.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes()));
        answer(gatt, serial, "DFDF00012003FEFE");
        assertEquals("禁止通行", state(control, 0));
        // The server log is posted asynchronously, so the test waits for it. It records the
        // controller id bl01 and operatetype 0 for this mode.
        waitFor(() -> locked(() -> server.state().getJSONArray("bluelogs").size()) == 1);
        JSONObject log = locked(() -> server.state().getJSONArray("bluelogs").getJSONObject(0));
        assertEquals("bl01", log.getString("blueid"));
        assertEquals(0, log.getIntValue("operatetype"));

        tap(control, 0, R.id.yyTx);
        assertEquals("EFEF00006001FEFE", Util.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes()));
        // A reply that doesn't match the request leaves the state text as it was and only shows a
        // failure toast.
        answer(gatt, serial, "DFDF00019999FEFE");
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        assertEquals("禁止通行", state(control, 0));

        // With the adapter turned off, connecting another row shows an initialization error toast.
        shadowOf(adapter).setEnabled(false);
        tap(control, 1, R.id.connect);
        assertEquals("蓝牙初始化错误,请重新操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liftControlNeedsPermissionAndBluetooth() throws Exception {
        // The lifeset flag is set on the second account before login, so the menu loads it and
        // refuses lift control.
        locked(() -> server.state().getJSONArray("accounts").getJSONObject(1).put("lifeset", 1));
        MainSelectActivtiy menu = menu("patrol02", 1);
        // Gives the menu's background load time to finish before the click is judged.
        Thread.sleep(1000);
        idle(0);
        click(menu, R.id.dttk);
        assertEquals("您暂无梯控权限,请联系物业", ShadowToast.getTextOfLatestToast());

        // The intent is built directly with the menu's list, because the menu itself refused to
        // start the screen.
        Intent intent = new Intent().putExtra("bluedata", menu.blueList);
        ActivityController<BlueControlActivity> off = control(intent);
        // The default adapter starts disabled, so the screen toasts and finishes. destroy releases
        // the controller before the next one is built.
        idle(1000);
        assertEquals("请打开蓝牙进行操作", ShadowToast.getTextOfLatestToast());
        assertTrue(off.get().isFinishing());
        off.destroy();

        // The flag is static, so it is turned back on as soon as this case is checked; otherwise
        // later screens would also fail to get an adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<BlueControlActivity> none = control(intent);
        // The toast is already present right after setup, without idling the looper.
        assertEquals("蓝牙初始化失败", ShadowToast.getTextOfLatestToast());
        assertTrue(none.get().isFinishing());
        none.destroy();
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BlueControlActivity control = control(intent).get();
        // Nothing is advertised, so the scan ends with the "none found" status. The single row it
        // leaves has no connect button.
        idle(5000);
        assertEquals("没有搜索到可用的梯控设备", text(control, R.id.connect_devState));
        assertEquals(1, ((ListView) control.findViewById(R.id.blueDevList)).getAdapter().getCount());
        assertNull(row(control, 0).findViewById(R.id.connect));

        // Tapping the row's find button clears the list, so row 0 no longer exists.
        tap(control, 0, R.id.findDev);
        assertNull(row(control, 0));
    }

    @Test
    public void oldHomeMenu() throws Exception {
        // Account type 0 gives the menu whose buttons are checked here. Each click is checked
        // before the next one, so every started intent is matched to its own button.
        MainSelectActivtiy menu = menu("patrol01", 0);
        click(menu, R.id.sbgl);
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
        click(menu, R.id.cpcx);
        assertEquals(0, started(menu, CarNumActivity.class).getIntExtra("type", -1));
        click(menu, R.id.cwcx);
        assertEquals(1, started(menu, CarNumActivity.class).getIntExtra("type", -1));
        click(menu, R.id.sqg);
        started(menu, ReceiveNoticeActivity.class);
        click(menu, R.id.feedbackUS);
        started(menu, FeekbackActivtiy.class);
        click(menu, R.id.toSet);
        started(menu, SetActivity.class);
        click(menu, R.id.znxg);
        started(menu, MapActivity.class);
        click(menu, R.id.contactUS);
        // getNextStartedActivity takes the next intent off the shadow's queue; the contact button
        // starts a dial intent.
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        // For this account type the lift button offers an account switch. Confirming it starts
        // MainActivity, sets accountType to 1, clears the token and finishes the menu.
        click(menu, R.id.dttk);
        assertEquals("账户切换？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.versionNew)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.rightNow).performClick();
        started(menu, MainActivity.class);
        assertEquals(1, XgBaseApp.accountType);
        assertNull(XgBaseApp.getToken());
        assertTrue(menu.isFinishing());
    }
}
