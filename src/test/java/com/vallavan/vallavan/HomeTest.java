/*
 * Robolectric tests for the manager home screen hosted as the "main" tab of FramActivity, and for
 * the flows it leads to. These cover count tiles, function plates, the banner web page, the
 * background photo-purging service and its alarm, push notifications, platform notices and the
 * message-centre badge. Helpers render tiles and notice rows through their adapters into
 * "label=count" or "title|mark" strings, so one assertEquals compares a whole list. push builds
 * the broadcast the push SDK delivers, and tapTarget reads which screen a notification would open.
 * Tests change server.state() under its lock before or during a run; the one whose change other
 * rows rely on restores it in a finally block.
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavan.vallavan.base.AgainLogin;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.message.MessageActivity;
import com.vallavan.vallavan.message.PlatformActivity;
import com.vallavan.vallavan.notice.ReceiveNoticeActivity;
import com.vallavan.vallavan.parking.CarNumActivity;
import com.vallavan.vallavan.parking.HandleError;
import com.vallavan.vallavan.service.AlarmReceiver;
import com.vallavan.vallavan.service.MyService;
import com.vallavan.vallavan.set.AboutActivity;
import com.vallavan.vallavan.vallavan.TaskListActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class HomeTest extends AppTest {

    private static NewMainActivity home(String account) throws Exception {
        FramActivity fram = login(account, "123456");
        // The tab's activity is fetched from FramActivity's private LocalActivityManager by its
        // id. Waiting for a non-empty tile list means the first count load has been shown.
        NewMainActivity home = (NewMainActivity) ReflectionHelpers.<LocalActivityManager>getField(fram, "manager").getActivity("main");
        waitFor(() -> !counts(home).isEmpty());
        return home;
    }

    /** The count tiles as "label=count". */
    private static List<String> counts(NewMainActivity home) {
        GridView grid = home.findViewById(R.id.imgGrid);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile is built fresh from the adapter with no convertView instead of being read
            // from laid-out children, so no layout pass is needed.
            View v = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) v.findViewById(R.id.txt_content)).getText() + "="
                    + ((TextView) v.findViewById(R.id.txt_num)).getText());
        }
        return out;
    }

    private static void tile(NewMainActivity home, int position) {
        GridView grid = home.findViewById(R.id.imgGrid);
        // The clicked view is a newly made tile, which is enough for the grid's item listener,
        // which receives the position and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void plate(NewMainActivity home, int position) throws Exception {
        RecyclerView rv = home.findViewById(R.id.rv_content);
        // The plate list is filled asynchronously, so the holder at this position is awaited
        // before its info view is tapped.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object root, int id) {
        // Accepts either a Dialog or an Activity root. Any other type fails the cast to Activity.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static JSONObject row(String table, String id) {
        // Linear search on "id" that returns the live row object, so writes to it change the
        // server state, or null when no row matches. It takes no lock itself; callers that write
        // wrap it in synchronized(server.state()).
        for (Object o : server.state().getJSONArray(table)) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static List<Notification> notifications() {
        // All notifications posted so far, in the order the shadow keeps them.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** A custom message as the push SDK hands it to the app's receiver. */
    private static void push(String lsttag, int type, String title) {
        // lsttag is passed as given; callers pass a JSON array of ids, or an empty string. type
        // chooses the kind of notice, and content is derived from title so tests can check the
        // notification text.
        JSONObject message = new JSONObject();
        message.put("lsttag", lsttag);
        message.put("type", type);
        message.put("title", title);
        message.put("content", title + "的内容");
        message.put("map", new JSONObject());
        message.put("sendtime", "2020-01-01 10:00");
        // The intent uses the SDK's received-message action, with the app's package as category.
        // It goes out as an ordinary broadcast, and idling delivers it to the receiver.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message.toJSONString());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class a tap on the notification with this title opens. */
    private static String tapTarget(String title) {
        // Matches on EXTRA_TITLE and returns the class of the component saved in the content
        // PendingIntent. Returns null when no notification has that title.
        for (Notification n : notifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
            }
        }
        return null;
    }

    private static void pause(long millis) throws Exception {
        // Waits until the wall clock passes end. It is used to give a push that must be ignored
        // enough time to show up if it wrongly would.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Platform notice rows as "title|unread mark shown". */
    private static List<String> platformRows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Group views are built collapsed. The boolean is true when the unread mark is
            // VISIBLE.
            View v = adapter.getGroupView(i, false, null, list);
            out.add(((TextView) v.findViewById(R.id.tv_mg_title)).getText() + "|"
                    + (v.findViewById(R.id.tv_mg_mark).getVisibility() == View.VISIBLE));
        }
        return out;
    }

    @Test
    public void homeShowsPendingCountsAndTileOpensNotices() throws Exception {
        NewMainActivity home = home("patrol01");
        // The expected certification count is computed from the fixture, covering community c01
        // with state 0, so the assertion follows the fixture rather than a fixed number.
        long certs = server.state().getJSONArray("certs").stream()
                .filter(c -> ((JSONObject) c).getString("communityid").equals("c01") && ((JSONObject) c).getIntValue("state") == 0).count();
        assertTrue(certs > 0);
        assertEquals(Arrays.asList("待查看通知=1", "待处理报修=1", "待处理投诉=1", "待处理认证=" + certs), counts(home));

        // The first tile opens notices with isMain set. The third tile is refused with a toast and
        // opens nothing.
        tile(home, 0);
        assertTrue(started(home, ReceiveNoticeActivity.class).getBooleanExtra("isMain", false));
        tile(home, 2);
        assertEquals("该功能暂未开通", ShadowToast.getTextOfLatestToast());
    }

    // A refresh with a token the server no longer knows asks to log in again
    @Test
    public void expiredTokenOnRefreshOpensReLogin() throws Exception {
        NewMainActivity home = home("patrol01");
        // Dropping the token under the lock makes the server reject it. The red_dot broadcast then
        // triggers a refresh whose reply brings up AgainLogin.
        synchronized (server.state()) {
            server.state().getJSONObject("tokens").remove(XgBaseApp.getToken());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("red_dot"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgainLogin);
        assertEquals("登录失效了，请重新登录", text(ShadowDialog.getLatestDialog(), R.id.almost_add));
    }

    // The six plates, flags on
    @Test
    public void platesOpenTheirScreens() throws Exception {
        NewMainActivity home = home("patrol01");
        // Plates 0 to 3 and 5 each start their own screen; plate 1 and 2 start the same screen
        // with type 0 and 1. Plate 4, contact, is covered separately.
        plate(home, 0);
        started(home, OpenGateActivity.class);
        plate(home, 1);
        assertEquals(0, started(home, CarNumActivity.class).getIntExtra("type", -1));
        plate(home, 2);
        assertEquals(1, started(home, CarNumActivity.class).getIntExtra("type", -1));
        plate(home, 3);
        started(home, TaskListActivity.class);
        plate(home, 5);
        AboutActivity about = open(AboutActivity.class, started(home, AboutActivity.class));
        assertEquals("关 于 我 们", text(about, R.id.nav_title));
        assertEquals("联系我们：400-000-0000", text(about, R.id.txt_aboutus));
    }

    // The plates' gates: patrol02 has only remotogate on
    @Test
    public void platesWithFlagsOffRefuseOrOfferSupport() throws Exception {
        NewMainActivity home = home("patrol02");
        // For patrol02 the first tile is refused with a toast.
        tile(home, 0);
        assertEquals("该社区暂未开通公告权限", ShadowToast.getTextOfLatestToast());
        for (int p = 1; p <= 3; p++) {
            // Resetting before each plate makes the assertion see this plate's toast, not one left
            // over from the previous plate.
            ShadowToast.reset();
            plate(home, p);
            assertEquals("请联系社区管理员开通权限！", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(home).getNextStartedActivity());

        // Plate 0 shows a dialog instead of starting a screen. Its button dials support.
        plate(home, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.CarVersionDown), text(dialog, R.id.versionNew));
        assertEquals("联系客服", text(dialog, R.id.rightNow));
        dialog.findViewById(R.id.rightNow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }

    // Also when the phone permission is refused
    @Test
    public void contactUsDialsSupportUnlessPhoneRefused() throws Exception {
        NewMainActivity home = home("patrol01");
        // With the phone permission granted, the contact plate dials straight away.
        plate(home, 4);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());

        // After the denial, tapping again goes through the permission library's activity, which is
        // opened from the started intent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        plate(home, 4);
        // At most two rounds, stopping once any toast exists. A round that finds no recorded
        // request does nothing more than open the next started activity.
        for (int round = 0; round < 2 && ShadowToast.getTextOfLatestToast() == null; round++) {
            PermissionActivity ask = open(PermissionActivity.class, started(home, PermissionActivity.class));
            // The request is answered with a denial for its own request code, which leads to the
            // failure toast.
            if (shadowOf(ask).getLastRequestedPermission() != null) {
                ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                        new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("获取电话权限失败，功能不可用!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disabledNotificationsPromptOpensSettings() throws Exception {
        // Notifications are disabled before login, so the home screen shows its prompt dialog as
        // it opens.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        NewMainActivity home = home("patrol01");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.close_notice));
        // The open button dismisses the dialog and starts the app notification settings screen for
        // this package.
        dialog.findViewById(R.id.open_notice).performClick();
        assertTrue(!dialog.isShowing());
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(home.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void bannerOpensIntroPage() throws Exception {
        // The banner starts the web screen with the intro URL in the extra "url". The page title
        // and the first loaded URL come from that intent.
        NewMainActivity home = home("patrol01");
        click(home, R.id.Main_No_Kanner_Rel);
        Intent intent = started(home, ActWebView.class);
        assertEquals("https://app.vendor.example/help/explain/wuyeapp_intro.html", intent.getStringExtra("url"));
        ActWebView web = open(ActWebView.class, intent);
        assertEquals("示例物业功能简介", text(web, R.id.nav_title));
        // The screen's WebView is found by walking the view tree rather than by id.
        android.webkit.WebView page = systemWebView(web.getWindow().getDecorView());
        assertEquals(intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        // A link the page marks to open in a new tab opens here.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "newtab:https://app.vendor.example/help/faq.html");
        // A "newtab:"-prefixed link is loaded in the same WebView with the prefix stripped.
        assertEquals("https://app.vendor.example/help/faq.html", shadowOf(page).getLastLoadedUrl());
    }

    private static android.webkit.WebView systemWebView(View view) {
        // Depth-first search that returns the first android.webkit.WebView found, or null if the
        // tree has none.
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void serviceFromHomePurgesStalePhotosAndRearms() throws Exception {
        // The table is emptied first, so only the two rows made here are present: one ended 13
        // hours ago and one ended 1 hour ago.
        DataSupport.deleteAll(MyLitePal.class);
        long now = System.currentTimeMillis();
        photo("t-old", now - 13 * 3600 * 1000L);
        photo("t-new", now - 3600 * 1000L);

        home("patrol01");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), start.getComponent().getClassName());
        // The service start queued by the home screen is run by hand with start id 1. The purge
        // runs off the test thread, so the test waits until only the 1-hour-old row is left.
        Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
        waitFor(() -> DataSupport.findAll(MyLitePal.class).size() == 1);
        assertEquals("t-new", DataSupport.findAll(MyLitePal.class).get(0).getTaskid());

        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The service also arms an ELAPSED_REALTIME_WAKEUP alarm about 30 s ahead, checked within
        // a tolerance of 1000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(30000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);
        PendingIntent fire = alarm.operation;
        assertEquals(AlarmReceiver.class.getName(), shadowOf(fire).getSavedIntent().getComponent().getClassName());
        // Firing the alarm's PendingIntent reaches AlarmReceiver, which queues a new start of
        // MyService.
        fire.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    private static void photo(String taskid, long endtime) {
        // Only taskid and endtime vary between rows; stripid and pospic are fixed.
        MyLitePal row = new MyLitePal();
        row.setTaskid(taskid);
        row.setStripid("s1");
        row.setPospic(0);
        row.setEndtime(endtime);
        row.save();
    }

    // A platform-notice push for this manager
    @Test
    public void pushShowsNotificationOpeningPlatformNoticesAndRefreshesCounts() throws Exception {
        // Marks n1 as read for manager 1001 before the push, so the refreshed count drops to 0.
        NewMainActivity home = home("patrol01");
        synchronized (server.state()) {
            row("notices", "n1").getJSONObject("reads").put("1001", 1);
        }
        try {
            // The tag list includes this manager's id. Type 10001 makes the notification open
            // PlatformActivity, and receiving the push also refreshes the home counts.
            push("[\"c09\",\"1001\"]", 10001, "平台升级");
            waitFor(() -> notifications().size() == 1);
            Notification n = notifications().get(0);
            assertEquals("平台升级", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("平台升级的内容", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(PlatformActivity.class.getName(), tapTarget("平台升级"));
            waitFor(() -> counts(home).get(0).equals("待查看通知=0"));
        } finally {
            // Runs whether or not the assertions pass, putting n1 back to unread.
            synchronized (server.state()) {
                row("notices", "n1").getJSONObject("reads").put("1001", 0);
            }
        }
    }

    // Correction pushes, pushes for others, pushes while logged out
    @Test
    public void pushTargetsFollowTypeTagsAndLogin() throws Exception {
        // Type 10002 tagged with the community opens HandleError when tapped.
        home("patrol01");
        push("[\"c01\"]", 10002, "纠错申请");
        waitFor(() -> notifications().size() == 1);
        assertEquals(HandleError.class.getName(), tapTarget("纠错申请"));

        // A push tagged for another community and manager posts nothing, even after 3 s.
        push("[\"c09\",\"1009\"]", 10001, "别人的通知");
        pause(3000);
        assertEquals(1, notifications().size());

        // With no token, a push with an empty tag is still shown, but tapping it opens
        // SplashActivity.
        XgBaseApp.getInstance().setToken(null); // as logging out leaves it (FramActivity.onBaseReceive)
        push("", 10001, "未登录");
        waitFor(() -> notifications().size() == 2);
        assertEquals(SplashActivity.class.getName(), tapTarget("未登录"));
    }

    @Test
    public void platformNoticesExpandToMarkRead() throws Exception {
        // isread 1 shows the row's unread mark and 0 hides it. p1 starts marked and p2 unmarked.
        synchronized (server.state()) {
            row("pnotices", "p1").put("isread", 1);
            row("pnotices", "p2").put("isread", 0);
        }
        home("patrol01");
        PlatformActivity platform = open(PlatformActivity.class);
        assertEquals("平 台 通 知", text(platform, R.id.nav_title));
        ExpandableListView list = platform.findViewById(R.id.exlistview);
        // The notice list loads asynchronously, so the group count is awaited.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(Arrays.asList("系统升级|true", "新功能上线|false"), platformRows(list));

        // Expanding a group makes the screen tell the server, which sets isread to 0. The mark is
        // gone once that is done, and the child row shows the notice content.
        list.expandGroup(0);
        waitFor(() -> {
            synchronized (server.state()) {
                return row("pnotices", "p1").getIntValue("isread") == 0;
            }
        });
        assertEquals(Arrays.asList("系统升级|false", "新功能上线|false"), platformRows(list));
        assertEquals("平台将于今晚 23:00 升级。",
                ((TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)).getText().toString());
    }

    // 20 a page, the rest on scrolling to the end
    @Test
    public void platformNoticesLoadTwentyAPage() throws Exception {
        // Adds 21 notices for manager 1002 with rising systime.
        synchronized (server.state()) {
            JSONArray pnotices = server.state().getJSONArray("pnotices");
            for (int i = 0; i < 21; i++) {
                JSONObject p = new JSONObject();
                p.put("id", "pp" + i);
                p.put("managerid", "1002");
                p.put("title", "通知" + i);
                p.put("content", "内容" + i);
                p.put("systime", "2020-01-01 10:" + (10 + i));
                p.put("isread", 0);
                p.put("isnew", 0);
                pnotices.add(p);
            }
        }
        home("patrol02");
        PlatformActivity platform = open(PlatformActivity.class);
        ExpandableListView list = platform.findViewById(R.id.exlistview);
        // The first page holds 20 groups.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 20);
        // The list itself implements OnScrollListener, so the test calls it directly.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) list;
        // rows is the flat adapter count, so first 0 plus visible rows equals total, which reads
        // as scrolled to the end.
        int rows = list.getAdapter().getCount();
        scroll.onScroll(list, 0, rows, rows);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Going idle at the end loads the next page, for 22 groups in all. The added notice with
        // the earliest systime ends up in the last row.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 22);
        assertEquals("通知0|false", platformRows(list).get(21));
    }

    @Test
    public void messageCentreBadgeFollowsPlatformNotices() throws Exception {
        // Both platform notices start marked unread.
        synchronized (server.state()) {
            row("pnotices", "p1").put("isread", 1);
            row("pnotices", "p2").put("isread", 1);
        }
        home("patrol01");
        // A MsgNumber of 100 is shown as "99+"; 2 is shown as is.
        assertEquals("99+", text(open(MessageActivity.class, new Intent().putExtra("MsgNumber", 100)), R.id.tv_count));
        MessageActivity message = open(MessageActivity.class, new Intent().putExtra("MsgNumber", 2));
        assertEquals("2", text(message, R.id.tv_count));

        // The platform screen is built from the intent the message screen started, so destroying
        // it later returns control to that message screen.
        click(message, R.id.rl_notice);
        ActivityController<PlatformActivity> platform = Robolectric.buildActivity(PlatformActivity.class,
                started(message, PlatformActivity.class)).setup();
        ExpandableListView list = platform.get().findViewById(R.id.exlistview);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        list.expandGroup(0);
        waitFor(() -> {
            synchronized (server.state()) {
                return row("pnotices", "p1").getIntValue("isread") == 0;
            }
        });
        // the screen has handled the server's answer
        waitFor(() -> http().getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        // Once the platform screen is torn down, the message screen's badge drops to 1, the one
        // notice still unread.
        platform.pause().stop().destroy();
        waitFor(() -> text(message, R.id.tv_count).equals("1"));
    }
}
