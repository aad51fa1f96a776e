/*
 * Robolectric tests for the parking screens, run against a fake server whose JSON state tables
 * (accounts, areas, corrections, gatelogs, tokens) the tests read and edit directly. A test logs
 * in, reaches a screen by tapping a Home plate or by handing a push to the receiver, waits for the
 * asynchronous replies, then checks both the views and the server rows. Every touch of
 * server.state() holds its monitor, and holding it is also how switchingTabsDuringARefresh keeps a
 * request unanswered. Correction-list screens built here are kept in lists and closed after each
 * test, so their polling cannot run into the next test.
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vallavan.vallavan.base.AgainLogin;
import com.vallavan.vallavan.base.PushMessage;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.parking.CarNumActivity;
import com.vallavan.vallavan.parking.ErrorDetail;
import com.vallavan.vallavan.parking.HandleError;
import com.vallavan.vallavan.parking.ParkingActivity;
import com.vallavan.vallavan.parking.ParkingDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

public class ParkTest extends AppTest {

    /**
     * Controllers of the HandleError screens that corrections() builds, in the order they were
     * opened; closeLists is the only place they are shut down.
     */
    private final List<ActivityController<?>> lists = new ArrayList<>();

    /** Stops the 20 s polls of the correction lists. */
    @After
    public void closeLists() {
        // Each controller is taken through pause, stop and destroy in Android's own order, so the
        // screen's teardown callbacks all run and a screen left alive cannot keep polling.
        for (ActivityController<?> c : lists) c.pause().stop().destroy();
    }

    /**
     * Linear scan of one table in the server state, returning the first object whose key field
     * equals value, or null when none does. Callers chain .put or .getString straight onto the
     * result, so a missing row fails as a NullPointerException. The monitor is reentrant, so
     * copies can call this while it already holds the lock.
     */
    private static JSONObject row(String table, String key, String value) {
        synchronized (server.state()) {
            for (Object o : server.state().getJSONArray(table)) {
                // Calling equals on value skips rows that lack the key, because fastjson's
                // getString gives null for a missing field.
                if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
            }
        }
        return null;
    }

    /** Taps the Home plate at the given position and returns the screen it opens. */
    private static <T extends Activity> T plate(FramActivity fram, int position, Class<T> type) throws Exception {
        // The tap records the screen start on fram; started fetches that Intent and open builds
        // the screen from it.
        tapPlate(fram, position);
        return open(type, started(fram, type));
    }

    private static void tapPlate(FramActivity fram, int position) {
        // Until it is measured and laid out, the RecyclerView binds no view holders, so
        // findViewHolderForAdapterPosition would return null; a 1080x1920 layout binds the first
        // rows, which covers positions 1 and 2 used here.
        RecyclerView rv = tab(fram, "main").findViewById(R.id.rv_content);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The click goes to the tv_info view inside the row, because that view, not the row's
        // itemView, is the one that reacts.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_info).performClick();
        // Runs the tasks the click posted, so the started screen or the toast is in place when the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's rows that hold a view with that id, after laying the list out tall enough for all. */
    private static List<View> rows(ListView list, int id) {
        // Runs pending main-thread work first, so data that network replies have handed to the
        // adapter is reflected before the layout.
        shadowOf(Looper.getMainLooper()).idle();
        // ListView only makes child views for rows that fit on screen, so a 20000 px tall layout
        // makes one for every row; a normal height would undercount long lists such as the
        // twelve-row correction list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Filtering by id leaves out rows that lack that view. For example, the Z-9 space
            // search shows a single no-data row, which rows(nv, R.id.NoData_Txt_1) finds but
            // rows(nv, R.id.txt_name) would not.
            if (list.getChildAt(i).findViewById(id) != null) out.add(list.getChildAt(i));
        }
        return out;
    }

    private static View row(ListView list, int id, String name) {
        // Returns the first row whose id view reads exactly name, or null; callers pass the result
        // on to text, so a missing row fails the wait or assert there.
        for (View v : rows(list, id)) if (text(v, id).equals(name)) return v;
        return null;
    }

    /** A finger drag on the list by dy pixels (down is positive), slow enough not to fling. */
    private static void drag(ListView list, int dy) {
        // All events share down time t. Ten moves of dy/10 come 100 ms apart, then the up comes a
        // full second after the last move, so the speed stays too low to fling; with dy = 600 the
        // finger goes 360, 420, and so on up to 900. The tests use a positive dy to pull down for
        // a refresh and a negative one to scroll up for load-more.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        // Lets the refresh or load-more that the gesture triggered post its work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ParkingActivity spaces(FramActivity fram, String name) throws Exception {
        // Home plate 2 opens CarNumActivity for a space search, which reads cheweiS; plate 1 opens
        // the plate search, which reads et_showcarnumber.
        CarNumActivity query = plate(fram, 2, CarNumActivity.class);
        type(query, R.id.cheweiS, name);
        click(query, R.id.chaxun);
        return open(ParkingActivity.class, started(query, ParkingActivity.class));
    }

    /** A type-10002 push arrives; its notification opens the correction lists. */
    private HandleError corrections() throws Exception {
        // The receiver may post the notification after onReceive returns, hence the wait for the
        // manager to hold one.
        push();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() > 0);
        // Index 0 is this test's notification, because each test opens the lists only once.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The screen is built from the Intent held in the notification's PendingIntent rather than
        // by firing it, so it runs under a controller that closeLists can shut down.
        ActivityController<HandleError> c = Robolectric.buildActivity(HandleError.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        lists.add(c);
        return c.get();
    }

    private static void push() {
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // A type 10002 message is what sends the receiver to the correction lists; the title and
        // content only fill the notification.
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"lsttag\":\"\",\"type\":10002,\"title\":\"车牌纠错\",\"content\":\"有新的纠错申请\",\"map\":{},\"sendtime\":\"\"}");
        // Calling onReceive directly, with the application as context, runs the receiver on the
        // test thread without a broadcast.
        new PushMessage().onReceive(RuntimeEnvironment.getApplication(), push);
    }

    private static ErrorDetail detail(HandleError lists, int index) throws Exception {
        // The index counts only rows that hold txt_phone. getPositionForView gives the row's real
        // adapter position, which is what the item click listener receives.
        ListView list = lists.findViewById(R.id.list_havetime);
        View row = rows(list, R.id.txt_phone).get(index);
        list.performItemClick(row, list.getPositionForView(row), 0);
        final ErrorDetail detail = open(ErrorDetail.class, started(lists, ErrorDetail.class));
        // The detail screen fills in from a server reply, so its phone field stays empty until
        // that reply lands.
        waitFor(() -> text(detail, R.id.txt_phone).length() > 0);
        return detail;
    }

    /** Adds n copies of a correction, under new ids, to its list. */
    private static void copies(String id, int n) {
        synchronized (server.state()) {
            for (int i = 0; i < n; i++) {
                // A JSON round trip makes an independent copy, so changing its id leaves the
                // original alone; the ids run id-0 to id-9 for n = 10, and the original stays the
                // first match for the lookup.
                JSONObject c = JSON.parseObject(row("corrections", "id", id).toJSONString());
                c.put("id", id + "-" + i);
                server.state().getJSONArray("corrections").add(c);
            }
        }
    }

    /** Waits out the lists' 20 s poll (a java.util.Timer, on real time) and lets what it sends answer. */
    private static void outlastThePoll() throws Exception {
        // The 20 s poll runs on a java.util.Timer, which main-looper idling does not advance, so
        // real time must pass: 21 s gets past one tick. Idling then runs what the tick posted, and
        // the second second lets its reply arrive; the caller's next rows() idles again before
        // counting.
        Thread.sleep(21000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
    }

    private static void confirm(ErrorDetail detail, int button) {
        click(detail, button);
        // The button is expected to open a confirmation dialog; rightNow is its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightNow).performClick();
    }

    /**
     * Four digits are refused with a toast. Five digits reach the detail screen with the plate
     * built as 京A plus the digits, and the detail lists the owner's card type, name, phone and
     * term.
     */
    @Test
    public void plateQueryShowsTheCar() throws Exception {
        CarNumActivity query = plate(login("patrol01", "123456"), 1, CarNumActivity.class);
        type(query, R.id.et_showcarnumber, "1234");
        click(query, R.id.chaxun);
        assertEquals("请输入5位车牌号", ShadowToast.getTextOfLatestToast());

        type(query, R.id.et_showcarnumber, "12345");
        click(query, R.id.chaxun);
        Intent next = started(query, CarNumActivity.CarNumDetailActivity.class);
        assertEquals("京A12345", next.getStringExtra("CheP"));
        final CarNumActivity.CarNumDetailActivity detail = open(CarNumActivity.CarNumDetailActivity.class, next);
        // The detail fills in from a server reply, so the test waits for the card field before
        // reading the others.
        waitFor(() -> text(detail, R.id.card).length() > 0);
        assertEquals("业主车辆", text(detail, R.id.cardType));
        assertEquals("张三", text(detail, R.id.userName));
        assertEquals("13900000001", text(detail, R.id.cardPhone));
        assertEquals("长期", text(detail, R.id.timeStep));
    }

    /**
     * A visitor plate labels its phone row for a visitor, and the call button opens the dialer
     * with that number. A plate the server does not know shows a toast and turns the call button
     * off.
     */
    @Test
    public void callsTheOwnerOfAKnownPlateOnly() throws Exception {
        CarNumActivity query = plate(login("patrol01", "123456"), 1, CarNumActivity.class);
        type(query, R.id.et_showcarnumber, "88888");
        click(query, R.id.chaxun);
        final CarNumActivity.CarNumDetailActivity detail = open(CarNumActivity.CarNumDetailActivity.class,
                started(query, CarNumActivity.CarNumDetailActivity.class));
        waitFor(() -> text(detail, R.id.card).length() > 0);
        assertEquals("访客车辆", text(detail, R.id.cardType));
        assertEquals("访客电话", text(detail, R.id.cardTypePhone));
        click(detail, R.id.callPhone);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000003", dial.getDataString());

        type(query, R.id.et_showcarnumber, "00000");
        click(query, R.id.chaxun);
        final CarNumActivity.CarNumDetailActivity none = open(CarNumActivity.CarNumDetailActivity.class,
                started(query, CarNumActivity.CarNumDetailActivity.class));
        // The call button is turned off only once the not-found reply has been handled, so its
        // state is what the test waits on.
        waitFor(() -> !none.findViewById(R.id.callPhone).isEnabled());
        assertEquals("未查询到该车辆信息", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A name of spaces only is refused like an empty one. A partial name lists every match, with
     * masked phone numbers, and a pull-down refresh picks up changes made on the server.
     */
    @Test
    public void spaceQueryListsTheSpacesAndRefreshes() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        CarNumActivity query = plate(fram, 2, CarNumActivity.class);
        type(query, R.id.cheweiS, "  ");
        click(query, R.id.chaxun);
        assertEquals("请输入车位名", ShadowToast.getTextOfLatestToast());

        ParkingActivity list = spaces(fram, "A-");
        ListView lv = list.findViewById(R.id.list_parking);
        // A search for A- returns two spaces, so the match is on part of the name, not the whole
        // of it.
        waitFor(() -> rows(lv, R.id.txt_name).size() == 2);
        View a1 = row(lv, R.id.txt_name, "A-001"), a2 = row(lv, R.id.txt_name, "A-002");
        assertEquals("占用", text(a1, R.id.txt_state));
        assertEquals("139****0001", text(a1, R.id.txt_phone));
        assertEquals("京A12345", text(a1, R.id.txt_ruku));
        assertEquals("2030-12-31", text(a1, R.id.txt_time));
        assertEquals("空闲", text(a2, R.id.txt_state));
        assertEquals("暂无", text(a2, R.id.txt_ruku));
        // A-002's end-time text carries a suffix in parentheses and is drawn in the red_title
        // color, unlike A-001's.
        assertEquals("2020-12-31(1000天)", text(a2, R.id.txt_time));
        assertEquals(list.getResources().getColor(R.color.red_title), ((TextView) a2.findViewById(R.id.txt_time)).getCurrentTextColor());

        // Changing the server row for pa02, the row shown as A-002, and then pulling down checks
        // that the refresh reads the server again rather than reusing the first reply.
        row("areas", "id", "pa02").put("incard", "京A66666");
        row("areas", "id", "pa02").put("parkareastate", "2");
        drag(lv, 600);
        waitFor(() -> text(row(lv, R.id.txt_name, "A-002"), R.id.txt_ruku).equals("京A66666"));
        assertEquals("停放", text(row(lv, R.id.txt_name, "A-002"), R.id.txt_state));

        // A name that matches nothing gives a single no-data row, and its button closes the
        // screen.
        ParkingActivity none = spaces(fram, "Z-9");
        ListView nv = none.findViewById(R.id.list_parking);
        waitFor(() -> rows(nv, R.id.NoData_Txt_1).size() == 1);
        assertEquals("未找到相应的车位信息，", text(rows(nv, R.id.NoData_Txt_1).get(0), R.id.NoData_Txt_1));
        rows(nv, R.id.NoData_Txt_1).get(0).findViewById(R.id.NoData_Txt_Togo).performClick();
        assertTrue(none.isFinishing());
    }

    /**
     * The space detail shows the owner, the state and the plates linked to the space; the label
     * above the plate list is hidden when the space has no plates.
     */
    @Test
    public void spaceDetailShowsItsLinkedPlates() throws Exception {
        ParkingActivity list = spaces(login("patrol01", "123456"), "A-");
        ListView lv = list.findViewById(R.id.list_parking);
        waitFor(() -> rows(lv, R.id.txt_name).size() == 2);
        row(lv, R.id.txt_name, "A-001").findViewById(R.id.txt_detail).performClick();
        ParkingDetailActivity detail = open(ParkingDetailActivity.class, started(list, ParkingDetailActivity.class));
        assertEquals("A-001", text(detail, R.id.txt_car_name));
        assertEquals("139****0001", text(detail, R.id.txt_phone));
        assertEquals("张三", text(detail, R.id.txt_name));
        assertEquals("占用", text(detail, R.id.txt_state));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_guanlian).getVisibility());
        ListView plates = detail.findViewById(R.id.list_num);
        assertEquals(1, plates.getAdapter().getCount());
        // The plate adapter holds maps, and a plate's text sits under the card key.
        assertEquals("京A12345", ((Map<?, ?>) plates.getAdapter().getItem(0)).get("card"));

        row(lv, R.id.txt_name, "A-002").findViewById(R.id.txt_detail).performClick();
        ParkingDetailActivity empty = open(ParkingDetailActivity.class, started(list, ParkingDetailActivity.class));
        assertEquals(View.GONE, empty.findViewById(R.id.txt_guanlian).getVisibility());
    }

    /**
     * Clearing a parked space updates its row on screen and also writes state 0 and an empty
     * incard to pa03 on the server.
     */
    @Test
    public void clearsASpacesInGarageRecord() throws Exception {
        ParkingActivity list = spaces(login("patrol01", "123456"), "B-001");
        ListView lv = list.findViewById(R.id.list_parking);
        waitFor(() -> rows(lv, R.id.txt_name).size() == 1);
        assertEquals("停放", text(rows(lv, R.id.txt_name).get(0), R.id.txt_state));
        rows(lv, R.id.txt_name).get(0).findViewById(R.id.txt_qingkong).performClick();
        waitFor(() -> "清空入库操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        View b1 = rows(lv, R.id.txt_name).get(0);
        assertEquals("空闲", text(b1, R.id.txt_state));
        assertEquals("暂无", text(b1, R.id.txt_ruku));
        assertEquals("0", row("areas", "id", "pa03").getString("parkareastate"));
        assertEquals("", row("areas", "id", "pa03").getString("incard"));
    }

    /**
     * With spacefind set to 1 on the account with managerid 1002, which patrol02 logs into, the
     * plate search on Home, the switch to plate mode and clearing a space are all refused with a
     * toast, while the space search itself still works.
     */
    @Test
    public void flagsOffKeepTheQueriesShut() throws Exception {
        row("accounts", "managerid", "1002").put("spacefind", 1);
        FramActivity fram = login("patrol02", "123456");
        tapPlate(fram, 1);
        assertEquals("请联系社区管理员开通权限！", ShadowToast.getTextOfLatestToast());
        CarNumActivity query = plate(fram, 2, CarNumActivity.class);
        // Clears the earlier toast, which has the same text, so the next check can only pass on a
        // toast this click shows.
        ShadowToast.reset();
        click(query, R.id.left_cheP);
        assertEquals("请联系社区管理员开通权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, query.findViewById(R.id.cheweiS).getVisibility());

        type(query, R.id.cheweiS, "B-001");
        click(query, R.id.chaxun);
        ParkingActivity list = open(ParkingActivity.class, started(query, ParkingActivity.class));
        ListView lv = list.findViewById(R.id.list_parking);
        waitFor(() -> rows(lv, R.id.txt_name).size() == 1);
        rows(lv, R.id.txt_name).get(0).findViewById(R.id.txt_qingkong).performClick();
        // This refusal text has no final exclamation mark, unlike the two before it, and the
        // server row for pa03 keeps its plate.
        assertEquals("请联系社区管理员开通权限", ShadowToast.getTextOfLatestToast());
        assertEquals("京A88888", row("areas", "id", "pa03").getString("incard"));
    }

    /**
     * ParkingDetailActivtiy looks a space up from the cheW name in its Intent; its end-time field
     * joins the end date and a status word.
     */
    @Test
    public void otherVersionSpaceDetailByName() throws Exception {
        login("patrol01", "123456");
        Intent intent = new Intent();
        intent.putExtra("cheW", "A-001");
        final ParkingDetailActivtiy detail = open(ParkingDetailActivtiy.class, intent);
        waitFor(() -> text(detail, R.id.theOwner).length() > 0);
        assertEquals("2030-12-31 正常", text(detail, R.id.endTime));
        ListView cars = detail.findViewById(R.id.linksCar);
        assertEquals(1, cars.getAdapter().getCount());
    }

    /**
     * The tab captions count only the pending rows: two rows, one pending and one approved, give
     * 未超时(1). A copy of ca01 added under a new id plus a second push gives three rows and (2), in
     * the screen already open.
     */
    @Test
    public void correctionListsFromThePush() throws Exception {
        login("patrol01", "123456");
        HandleError lists = corrections();
        ListView have = lists.findViewById(R.id.list_havetime);
        waitFor(() -> rows(have, R.id.txt_phone).size() == 2);
        assertEquals("未超时(1)", text(lists, R.id.left_havetime));
        assertEquals("已超时(1)", text(lists, R.id.right_timeout));
        assertEquals("待审核", text(rows(have, R.id.txt_phone).get(0), R.id.txt_state));
        assertEquals("通过", text(rows(have, R.id.txt_phone).get(1), R.id.txt_state));

        JSONObject more = JSON.parseObject(row("corrections", "id", "ca01").toJSONString());
        more.put("id", "ca04");
        more.put("phone", "13900000009");
        synchronized (server.state()) {
            server.state().getJSONArray("corrections").add(more);
        }
        push();
        waitFor(() -> rows(have, R.id.txt_phone).size() == 3);
        assertEquals("未超时(2)", text(lists, R.id.left_havetime));

        // A tab switch puts a new ListView under the same id, so the view is looked up again and
        // compared with have to be sure the swap happened.
        click(lists, R.id.right_timeout);
        final ListView over = lists.findViewById(R.id.list_havetime);
        waitFor(() -> over != have && rows(over, R.id.txt_phone).size() == 1);
        assertEquals("13900000003", text(rows(over, R.id.txt_phone).get(0), R.id.txt_phone));
    }

    /**
     * For a correction that is not timed out, approving writes flag 1 and the auditor's login id
     * on the server, logs a gate opening for the entrance shown and hides both buttons. Back
     * reloads the list, whose caption loses its count once nothing is pending.
     */
    @Test
    public void approvingOpensTheGate() throws Exception {
        login("patrol01", "123456");
        HandleError lists = corrections();
        ListView have = lists.findViewById(R.id.list_havetime);
        waitFor(() -> rows(have, R.id.txt_phone).size() == 2);
        ErrorDetail detail = detail(lists, 0);
        assertEquals("13900000001", text(detail, R.id.txt_phone));
        assertEquals("京A12345", text(detail, R.id.txt_number));
        assertEquals("京A12845", text(detail, R.id.txt_wrongnum));
        assertEquals("注册车辆", text(detail, R.id.txt_type));
        assertEquals("东门入口", text(detail, R.id.txt_door));
        assertEquals("同意并开闸", text(detail, R.id.txt_yes));

        confirm(detail, R.id.txt_yes);
        waitFor(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.txt_yes).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txt_no).getVisibility());
        assertEquals(1, row("corrections", "id", "ca01").getIntValue("flag"));
        assertEquals("lg01", row("corrections", "id", "ca01").getString("auditlogid"));
        // Finding the gate log by aislename already shows that the entry was written; the assert
        // also catches a null row.
        assertEquals("东门入口", row("gatelogs", "aislename", "东门入口").getString("aislename"));

        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> text(lists, R.id.left_havetime).equals("未超时"));
        assertEquals("通过", text(rows(have, R.id.txt_phone).get(0), R.id.txt_state));
    }

    /**
     * A timed-out correction offers a plain agree button. Rejecting it writes flag 2 and no gate
     * log, and on return the row reads as refused while the timed-out caption loses its count.
     */
    @Test
    public void rejectingATimedOutCorrection() throws Exception {
        login("patrol01", "123456");
        HandleError lists = corrections();
        // Waiting for the first tab's caption makes sure the lists have loaded before the tab
        // switch.
        waitFor(() -> text(lists, R.id.left_havetime).equals("未超时(1)"));
        click(lists, R.id.right_timeout);
        waitFor(() -> rows(lists.findViewById(R.id.list_havetime), R.id.txt_phone).size() == 1);
        ErrorDetail detail = detail(lists, 0);
        assertEquals("同意纠错", text(detail, R.id.txt_yes));
        assertEquals("访客车辆", text(detail, R.id.txt_type));
        confirm(detail, R.id.txt_no);
        waitFor(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, row("corrections", "id", "ca02").getIntValue("flag"));
        synchronized (server.state()) {
            assertTrue(server.state().getJSONArray("gatelogs").isEmpty());
        }
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> text(lists, R.id.right_timeout).equals("已超时"));
        assertEquals("未通过", text(rows(lists.findViewById(R.id.list_havetime), R.id.txt_phone).get(0), R.id.txt_state));
    }

    /**
     * With no id in the Intent, the detail shows its no-data layout and hides the data layout.
     */
    @Test
    public void detailWithoutIdShowsNoData() throws Exception {
        login("patrol01", "123456");
        ErrorDetail detail = open(ErrorDetail.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_haveData).getVisibility());
    }

    /**
     * When a correction has no lastimgurl, the detail image falls back to the parking_nopic
     * drawable.
     */
    @Test
    public void detailWithoutAPictureShowsTheNoPictureImage() throws Exception {
        row("corrections", "id", "ca02").remove("lastimgurl");
        login("patrol01", "123456");
        Intent intent = new Intent();
        intent.putExtra("isOverTime", true);
        intent.putExtra("id", "ca02");
        final ErrorDetail detail = open(ErrorDetail.class, intent);
        waitFor(() -> text(detail, R.id.txt_phone).length() > 0);
        assertEquals("京A88888", text(detail, R.id.txt_number));
        ImageView pic = detail.findViewById(R.id.img_pic);
        assertEquals(R.drawable.parking_nopic, shadowOf(pic.getDrawable()).getCreatedFromResId());
    }

    /** Coming back from an audit reloads the first page, and the next load-more asks for page 2. */
    @Test
    public void loadMoreAfterADetailShowsTheNextPage() throws Exception {
        // Ten copies of the first correction get ids cb0 to cb9 and phones ending in 0 to 9, with
        // the systime minute set to 9 - i, so cb0 reads 00:09 and cb9 reads 00:00. With the two
        // original rows, twelve fill the first tab: page one shows ten and page two the last two.
        synchronized (server.state()) {
            for (int i = 0; i < 10; i++) {
                JSONObject c = JSON.parseObject(server.state().getJSONArray("corrections").getJSONObject(0).toJSONString());
                c.put("id", "cb" + i);
                c.put("phone", "1380000000" + i);
                c.put("systime", "2000-01-01 00:0" + (9 - i));
                server.state().getJSONArray("corrections").add(c);
            }
        }
        login("patrol01", "123456");
        HandleError lists = corrections();
        ListView have = lists.findViewById(R.id.list_havetime);
        waitFor(() -> rows(have, R.id.txt_phone).size() == 10);
        ErrorDetail detail = detail(lists, 0);
        confirm(detail, R.id.txt_yes);
        waitFor(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> text(rows(have, R.id.txt_phone).get(0), R.id.txt_state).equals("通过"));
        drag(have, -400);
        waitFor(() -> rows(have, R.id.txt_phone).size() == 12);
        // Row 11 belongs to cb9, the copy with the earliest systime, which puts it at the end of
        // the list.
        assertEquals("13800000009", text(rows(have, R.id.txt_phone).get(11), R.id.txt_phone));
    }

    /** A load-more asks for its page once: the 20 s poll that follows does not append it again. */
    @Test
    public void loadMoreIsNotRepeatedByThePoll() throws Exception {
        copies("ca01", 10);
        copies("ca02", 10);
        login("patrol01", "123456");
        HandleError lists = corrections();
        ListView have = lists.findViewById(R.id.list_havetime);
        waitFor(() -> rows(have, R.id.txt_phone).size() == 10);
        drag(have, -400);
        waitFor(() -> rows(have, R.id.txt_phone).size() == 12);
        outlastThePoll();
        assertEquals(12, rows(have, R.id.txt_phone).size());

        click(lists, R.id.right_timeout);
        final ListView over = lists.findViewById(R.id.list_havetime);
        waitFor(() -> over != have && rows(over, R.id.txt_phone).size() == 10);
        drag(over, -400);
        waitFor(() -> rows(over, R.id.txt_phone).size() == 11);
        outlastThePoll();
        assertEquals(11, rows(over, R.id.txt_phone).size());
    }

    /** A refresh still in flight when the other tab takes the list's place answers to no screen. */
    @Test
    public void switchingTabsDuringARefresh() throws Exception {
        login("patrol01", "123456");
        HandleError lists = corrections();
        ListView have = lists.findViewById(R.id.list_havetime);
        waitFor(() -> rows(have, R.id.txt_phone).size() == 2 && http().getActiveCount() == 0);
        synchronized (server.state()) {
            drag(have, 600);
            waitFor(() -> http().getActiveCount() > 0);
            click(lists, R.id.right_timeout);
        }
        final ListView over = lists.findViewById(R.id.list_havetime);
        waitFor(() -> over != have && rows(over, R.id.txt_phone).size() == 1 && http().getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已超时(1)", text(lists, R.id.right_timeout));

        synchronized (server.state()) {
            drag(over, 600);
            waitFor(() -> http().getActiveCount() > 0);
            click(lists, R.id.left_havetime);
        }
        final ListView back = lists.findViewById(R.id.list_havetime);
        waitFor(() -> back != over && rows(back, R.id.txt_phone).size() == 2 && http().getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未超时(1)", text(lists, R.id.left_havetime));
    }

    /**
     * Removing the current token from the server makes the next refresh fail its login check, and
     * the lists answer by showing an AgainLogin dialog.
     */
    @Test
    public void expiredLoginOnTheListsAsksToLogInAgain() throws Exception {
        login("patrol01", "123456");
        HandleError lists = corrections();
        ListView have = lists.findViewById(R.id.list_havetime);
        waitFor(() -> rows(have, R.id.txt_phone).size() == 2);
        synchronized (server.state()) {
            server.state().getJSONObject("tokens").remove(XgBaseApp.getToken());
        }
        drag(have, 600);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgainLogin);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
