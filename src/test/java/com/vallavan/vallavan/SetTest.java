/*
 * Drives the settings tab and the flows reached from it: logging out, binding a lift Bluetooth
 * controller to a parking space through a hidden list, and sending feedback with photos. The
 * controller is simulated with Robolectric's Bluetooth shadows. The test advertises devices to the
 * default adapter, accepts the GATT connection the app opens and replies on the serial
 * characteristic. It then checks the bytes the app wrote, the toasts, and the "blues" and
 * "opinions" records kept in the server state. Reads of server.state() hold that object's monitor
 * while they run.
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vallavan.vallavan.entity.SerializableMap;
import com.vallavan.vallavan.set.FeekbackActivtiy;
import com.vallavan.vallavan.set.PhotoViewer;
import com.vallavan.vallavan.set.PhotoViewerShowActivity;
import com.vallavan.vallavan.set.SetActivity;
import com.vallavan.vallavan.setutil.BlueDetailActivtiy;
import com.vallavan.vallavan.setutil.BlueListActivity;
import com.vallavan.vallavan.setutil.CommunityActivtiy;
import com.vallavan.vallavan.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import cn.finalteam.rxgalleryfinal.MediaActivity;
import cn.jpush.android.api.JPushInterface;

public class SetTest extends AppTest {

    private static SetActivity settings(FramActivity fram) {
        // The settings screen is the FramActivity tab registered as "set", so the cast only holds
        // while that tab hosts a SetActivity.
        return (SetActivity) tab(fram, "set");
    }

    /**
     * Finds the server's "blues" record whose blueid matches and reports whether its "bound" field
     * is 1. An id that is not present also gives false, so a missing record looks the same as an
     * unbound one.
     */
    private static boolean bound(String blueid) {
        synchronized (server.state()) {
            for (Object b : server.state().getJSONArray("blues")) {
                if (blueid.equals(((JSONObject) b).getString("blueid"))) return ((JSONObject) b).getIntValue("bound") == 1;
            }
        }
        return false;
    }

    /** Taps connect_dev (past RepeatClick's 500 ms), a controller answers the scan, and it is picked. */
    private static BluetoothDevice rescanAndPick(BlueDetailActivtiy detail, BluetoothAdapter adapter) throws Exception {
        // The wait uses Thread.sleep rather than looper idling, so real time passes between this
        // tap and the previous one.
        Thread.sleep(510);
        click(detail, R.id.connect_dev);
        // Every call advertises the same address, so repeated picks reach the same BluetoothDevice
        // and its GATT connections pile up in order.
        BluetoothDevice device = advertise(adapter, "00:11:22:33:44:77", "HC-08");
        // Three seconds of looper time let the scan finish, which brings up the dialog listing
        // what was found.
        idle(3000);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.blue_list)).performItemClick(null, 0, 0);
        return device;
    }

    @Test
    public void settingsShowVersionAndLogOut() throws Exception {
        SetActivity set = settings(login("patrol01", "123456"));
        assertEquals("1.0", text(set, R.id.version));

        click(set, R.id.outApp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定退出吗？", ((TextView) dialog.findViewById(R.id.versionNew)).getText().toString());
        // In this dialog rightNow only closes it: the screen stays open and the user stays logged
        // in.
        dialog.findViewById(R.id.rightNow).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(set.isFinishing());

        click(set, R.id.outApp);
        // later is the button that really logs out. It starts MainActivity, sets isLogin to false,
        // stops JPush and finishes the settings screen, as the next lines check.
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        started(set, MainActivity.class);
        assertFalse(set.getSharedPreferences("vallavan_account", 0).getBoolean("isLogin", true));
        assertTrue(JPushInterface.isPushStopped(set));
        assertTrue(set.isFinishing());
    }

    @Test
    public void bindLiftController() throws Exception {
        SetActivity set = settings(login("patrol01", "123456"));
        // Six taps on the version row open nothing; the seventh opens BlueListActivity.
        for (int i = 0; i < 6; i++) {
            click(set, R.id.version_rel);
        }
        assertNull(shadowOf(set).getNextStartedActivity());
        click(set, R.id.version_rel);
        BlueListActivity list = open(BlueListActivity.class, started(set, BlueListActivity.class));
        // Fetching controllers before a community is chosen only shows a toast asking for a
        // community first.
        click(list, R.id.right_get);
        assertEquals("请先选择小区", ShadowToast.getTextOfLatestToast());

        click(list, R.id.select_commity);
        Intent pick = started(list, CommunityActivtiy.class);
        CommunityActivtiy community = open(CommunityActivtiy.class, pick);
        ListView communities = community.findViewById(R.id.community_list);
        // The community list fills in from the server after the screen opens, so the test waits
        // until the server's two communities are listed.
        waitFor(() -> communities.getAdapter().getCount() == 2);
        communities.performItemClick(null, 0, 0);
        assertTrue(community.isFinishing());
        // Robolectric does not pass a result between activities built separately, so the
        // community's result code and intent are handed to the list screen by hand.
        shadowOf(list).receiveResult(pick, shadowOf(community).getResultCode(), shadowOf(community).getResultIntent());
        ListView blues = list.findViewById(R.id.community_list);
        waitFor(() -> blues.getAdapter().getCount() == 2);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched on before the detail screen opens, so the screen starts scanning
        // at once without a tap on connect_dev.
        shadowOf(adapter).setEnabled(true);
        blues.performItemClick(null, 0, 0);
        BlueDetailActivtiy detail = open(BlueDetailActivtiy.class, started(list, BlueDetailActivtiy.class));
        // The detail screen fills province-city and the controller number from the row tapped in
        // the list.
        assertEquals("广东省-深圳市", text(detail, R.id.shengS));
        assertEquals("TK0101T", text(detail, R.id.blueName));

        BluetoothDevice device = advertise(adapter, "00:11:22:33:44:55", "HC-08");
        // The second device has a different name and still shows up (the list count is 2), so the
        // list is not narrowed by device name.
        advertise(adapter, "00:11:22:33:44:66", "HC-09");
        idle(3000);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.blue_list);
        assertEquals(2, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);

        // Index 0 is the first GATT connection the app opened to the picked device.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic serial = accept(gatt, device);
        // The first write comes right after the connection is accepted. The app sends the second
        // write only once the reply "2202" has produced the password-success toast.
        assertEquals("FEFE06E002" + "313233343536" + "FEFE", Util.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes()));
        answer(gatt, serial, "2202");
        assertEquals("密码配置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("FEFE07E001" + "544B3031303154" + "FEFE", Util.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes()));
        // The server does not record the binding until the name write is confirmed; only the
        // "2201" reply leads to it.
        assertFalse(bound("bl01"));
        answer(gatt, serial, "2201");
        assertEquals("蓝牙名称配置成功", ShadowToast.getTextOfLatestToast());
        // The binding reaches the server after the toast, so the test polls until the record
        // flips.
        waitFor(() -> bound("bl01"));
    }

    @Test
    public void bindingNeedsBluetoothAndAnAnswer() throws Exception {
        login("patrol01", "123456");
        // When the device has no Bluetooth, the detail screen finishes as soon as it is created.
        // The support flag is static on the shadow, so it is reset straight away to keep it from
        // affecting the steps that follow.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<BlueDetailActivtiy> none = Robolectric.buildActivity(BlueDetailActivtiy.class).setup();
        assertTrue(none.get().isFinishing());
        none.destroy();
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        // A row holding only the id, number and password is enough for the detail screen to open.
        HashMap<String, String> row = new HashMap<>();
        row.put("blueid", "bl03");
        row.put("bluenumber", "TK0301T");
        row.put("bluepwd", "654321");
        SerializableMap map = new SerializableMap();
        map.setMap(row);
        Bundle extras = new Bundle();
        extras.putSerializable("blue_detail", map);
        BlueDetailActivtiy detail = open(BlueDetailActivtiy.class, new Intent().putExtras(extras));
        // The adapter is still disabled at this point, so the scan that starts on open gives way
        // to a toast asking the user to turn Bluetooth on.
        idle(1000);
        assertEquals("请打开蓝牙进行操作", ShadowToast.getTextOfLatestToast());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        click(detail, R.id.connect_dev);
        idle(3000);
        // When nothing is advertised during the 3 s scan, the result is shown both as a toast and
        // as the connect button's label.
        assertEquals("未搜索到可用的连接设备", ShadowToast.getTextOfLatestToast());
        assertEquals("未搜索到可用的连接设备", text(detail, R.id.connect_dev));

        BluetoothDevice device = rescanAndPick(detail, adapter);
        // The device is picked but its connection is never accepted, so after 8 s of looper time
        // the app reports a connection timeout.
        idle(8000);
        assertEquals("设备连接超时,请重新连接", ShadowToast.getTextOfLatestToast());

        rescanAndPick(detail, adapter);
        // Every pick opens a new GATT connection on the same device: index 1 is the second attempt
        // and index 2 the third.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(1);
        // An unrecognised reply ("2299") gives a configuration-error toast and leaves the
        // controller unbound.
        answer(gatt, accept(gatt, device), "2299");
        assertEquals("蓝牙配置错误", ShadowToast.getTextOfLatestToast());
        assertFalse(bound("bl03"));

        rescanAndPick(detail, adapter);
        gatt = shadowOf(device).getBluetoothGatts().get(2);
        // A new attempt after the error starts the sequence again from the password step.
        answer(gatt, accept(gatt, device), "2202");
        assertEquals("密码配置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithPhotos() throws Exception {
        login("patrol01", "123456");
        // Two real JPEGs are put in the cache and added to Media.paths, which is where the gallery
        // takes its images from in this test.
        for (int i = 0; i < 2; i++) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Media.paths.add(picture.getPath());
        }

        FeekbackActivtiy feedback = open(FeekbackActivtiy.class);
        type(feedback, R.id.feekTxt, "首页加载慢");
        // nowNum counts the characters typed: "首页加载慢" has five characters, so it shows 5.
        assertEquals("5", text(feedback, R.id.nowNum));
        // A seven-digit phone number fails the format check, and no dialog is left showing after
        // the refused submit.
        type(feedback, R.id.feekphoto_edit, "1390000");
        click(feedback, R.id.subMit);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        GridView grid = feedback.findViewById(R.id.imgGrid);
        // While no photos are attached, grid position 0 is the cell that opens the gallery.
        grid.performItemClick(null, 0, 0);
        MediaActivity gallery = open(MediaActivity.class, started(feedback, MediaActivity.class));
        // The gallery screen has no view ids, so its parts are reached by position: child 0 of the
        // root is the title bar (its child 1 is the confirm button) and child 1 is the image grid.
        ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        GridView pictures = (GridView) root.getChildAt(1);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // Three cells means the two photos plus the cell that opens the gallery, which now sits
        // after them.
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping grid position 1 opens the viewer with both photos and starts it on index 1, so
        // photo positions in the grid match positions in the viewer.
        grid.performItemClick(null, 1, 1);
        Intent view = started(feedback, PhotoViewerShowActivity.class);
        assertEquals(2, view.getStringArrayListExtra("imgurl").size());
        PhotoViewerShowActivity viewer = open(PhotoViewerShowActivity.class, view);
        PhotoViewer photos = viewer.findViewById(R.id.acitivity_photo_frame);
        assertTrue(photos.isShow());
        assertEquals(1, ((ViewPager) photos.getChildAt(0)).getCurrentItem());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // A viewer opened without an image list finishes straight away.
        assertTrue(open(PhotoViewerShowActivity.class).isFinishing());

        // An 11-digit number passes the check; the submit then uploads the feedback and the screen
        // finishes once the server accepts it.
        type(feedback, R.id.feekphoto_edit, "13900000009");
        click(feedback, R.id.subMit);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            JSONObject saved = server.state().getJSONArray("opinions").getJSONObject(0);
            assertEquals("13900000009", saved.getString("phone"));
            assertEquals("首页加载慢", saved.getString("content"));
            // The server stores the uploaded file ids as one comma-separated string, one id per
            // photo.
            assertEquals(2, saved.getString("fileids").split(",").length);
        }
    }
}
