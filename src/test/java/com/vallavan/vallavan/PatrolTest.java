package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavan.vallavan.adapter.TaskListAdapter;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.entity.PatrolTaskBean;
import com.vallavan.vallavan.vallavan.TaskDetailActivity;
import com.vallavan.vallavan.vallavan.TaskListActivity;
import com.vallavan.vallavan.vallavan.TaskPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/**
 * Each test starts with mounted storage, no stored photo rows and Wi-Fi, and then changes only
 * what it needs.
 */
public class PatrolTest extends AppTest {

    @Before
    public void setUpDevice() {
        // Photo files are written to external storage, so the photo tests depend on it being
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing stored rows lets assertions such as stored().size() == 1 after a single photo
        // count only this test's photos.
        DataSupport.deleteAll(MyLitePal.class);
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** Wi-Fi, mobile data, or none (-1). */
    private static void network(int type) {
        // A negative type sets a null active network, so the app sees no connection at all. Mobile
        // data gets subtype 13 and Wi-Fi gets 0, and both report CONNECTED.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, type == ConnectivityManager.TYPE_MOBILE ? 13 : 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs in and taps Home's plate 巡更任务. */
    private static NewMainActivity tapPatrolPlate(String account) throws Exception {
        FramActivity fram = login(account, "123456");
        // The main tab is cast straight to NewMainActivity, so the plate grid can be looked up on
        // it.
        NewMainActivity home = (NewMainActivity) tab(fram, "main");
        RecyclerView plates = home.findViewById(R.id.rv_content);
        // The RecyclerView has to be measured and laid out before it creates view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        plates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        plates.layout(0, 0, 1080, plates.getMeasuredHeight());
        // Position 3 is the patrol plate, and the click goes to its tv_info child.
        plates.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_info).performClick();
        return home;
    }

    /** The task list the plate opens, once its first page is in. */
    private static TaskListActivity taskList(String account) throws Exception {
        NewMainActivity home = tapPatrolPlate(account);
        // The intent that home started for TaskListActivity is turned into a live screen, because
        // Robolectric records started activities without launching them.
        TaskListActivity list = open(TaskListActivity.class, started(home, TaskListActivity.class));
        // The first page arrives from the server later, so the helper returns only once at least
        // one row is bound.
        waitFor(() -> tasks(list).size() > 0);
        return list;
    }

    /**
     * Reads the adapter on every call, so waitFor conditions that poll it see reloads and appended
     * pages.
     */
    private static List<PatrolTaskBean.ListBean> tasks(TaskListActivity list) {
        RecyclerView rows = list.findViewById(R.id.recycle_content);
        return ((TaskListAdapter) rows.getAdapter()).getData();
    }

    private static String trimmedText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static View row(TaskListActivity list, int i) {
        RecyclerView rows = list.findViewById(R.id.recycle_content);
        // Scrolling and then idling the main looper binds the holder for row i; rows off screen
        // would otherwise have no holder and the lookup would return null.
        rows.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps task row i and waits for its checkpoints. */
    private static TaskDetailActivity detail(TaskListActivity list, int i) throws Exception {
        row(list, i).performClick();
        TaskDetailActivity detail = open(TaskDetailActivity.class, started(list, TaskDetailActivity.class));
        // Either outcome ends the wait. A task the server no longer has shows ll_noData instead of
        // checkpoints, and detailShowsCheckpointsAndTheirState relies on that.
        waitFor(() -> ((ListView) detail.findViewById(R.id.recycle_content)).getAdapter().getCount() > 0
                || detail.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static View point(TaskDetailActivity detail, int i) {
        ListView points = detail.findViewById(R.id.recycle_content);
        // Builds a fresh row from the adapter on each call, with no view to reuse, so it reflects
        // the adapter's data at that moment rather than what is on screen.
        return points.getAdapter().getView(i, null, points);
    }

    private static GridView photos(TaskDetailActivity detail, int i) {
        return point(detail, i).findViewById(R.id.dragGridView);
    }

    /** Taps the point's add cell; returns the camera request, or null when none was started. */
    private static ShadowActivity.IntentForResult tapAddCell(TaskDetailActivity detail, int i) {
        // Empties the queue of activities started for a result, so that the request returned below
        // can only come from this tap.
        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
            // earlier starts are not the camera's
        }
        GridView grid = photos(detail, i);
        // The add cell is always last. A point with one photo has 2 cells, so add is at index 1; a
        // point with none has only the add cell, at 0.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        // Returns null when the tap started nothing, for example outside the task's time window.
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    /** Stands in for the camera: writes a small image to the requested file and answers OK. */
    private static void shoot(Activity activity, ShadowActivity.IntentForResult camera) throws Exception {
        // The app names the output file in EXTRA_OUTPUT, and the photo reaches it only through
        // that file, so the result further down carries no data.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A solid 64×48 bitmap is enough to produce a readable, non-empty JPEG file.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream fo = new FileOutputStream(out.getPath())) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fo);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Takes a photo for point i and submits it on the photo screen. */
    private static void takePhoto(TaskDetailActivity detail, int i) throws Exception {
        shoot(detail, tapAddCell(detail, i));
        // Once the camera answers, the detail screen starts TaskPicActivity for a result, and the
        // helper picks that request up here.
        ShadowActivity.IntentForResult pic = shadowOf(detail).getNextStartedActivityForResult();
        TaskPicActivity screen = Robolectric.buildActivity(TaskPicActivity.class, pic.intent).setup().get();
        click(screen, R.id.txt_submit);
        assertTrue(screen.isFinishing());
        // Robolectric does not return results between screens, so the photo screen's result code
        // and intent are passed back to the detail screen by hand.
        shadowOf(detail).receiveResult(pic.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The system destroys the screen while the camera is in front, then restores it from its parcelled state. */
    private static <T extends Activity> T recreate(Class<T> type, ActivityController<T> screen) {
        Bundle state = new Bundle();
        // Pause, stop, save and destroy run in the order the system uses when it kills a screen in
        // the background.
        screen.pause().stop().saveInstanceState(state).destroy();
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back makes everything the screen saved go
        // through real parcelling, so any value that cannot be parcelled fails here, as it would
        // on a device.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The activity class's loader is passed so that the app's own Parcelable types in the
        // bundle can be rebuilt.
        Bundle restored = parcel.readBundle(type.getClassLoader());
        parcel.recycle();
        // The new screen gets the old intent and the restored bundle, the same way the system
        // recreates a task.
        return Robolectric.buildActivity(type, screen.getIntent()).setup(restored).get();
    }

    /** The upload dialog (submit_pic), whatever loading dialogs opened after it. */
    private static Dialog uploadDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back, because loading dialogs opened later lack
        // tv_cancel_upload and would hide the upload dialog. Returns null when no upload dialog
        // was shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.tv_cancel_upload) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static void waitForMessage(Dialog dialog, String text) throws Exception {
        // Matches a substring of no_internet, because the upload messages wrap counts or other
        // words around the fixed text.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.no_internet)).getText().toString().contains(text));
    }

    private static List<MyLitePal> stored() {
        return DataSupport.findAll(MyLitePal.class);
    }

    private static JSONObject record(String taskid, String locationid) {
        // Holding the lock keeps the app's requests from changing the records list while it is
        // searched.
        synchronized (server.state()) {
            for (Object o : server.state().getJSONArray("records")) {
                JSONObject r = (JSONObject) o;
                if (taskid.equals(r.getString("taskid")) && locationid.equals(r.getString("locationid"))) {
                    // The first record matching both the task and the checkpoint is cloned, so the
                    // caller can read it after the lock is released. Null means nothing was
                    // uploaded for that checkpoint.
                    return r.clone();
                }
            }
        }
        return null;
    }

    /**
     * Returns the server's own object, so calls to put on it change the server directly. It takes
     * no lock, so the callers that change it wrap the call in synchronized.
     */
    private static JSONObject serverTask(String id) {
        for (Object o : server.state().getJSONArray("tasks")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String inMinutes(long minutes) {
        // The result is clamped to 23:59 today so the date never rolls over. For example, at 23:40
        // inMinutes(30) gives today's 23:59 rather than 00:10 the next day.
        LocalDateTime t = LocalDateTime.now().plusMinutes(minutes);
        LocalDateTime last = LocalDateTime.now().withHour(23).withMinute(59);
        return (t.isAfter(last) ? last : t).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** A finger pulling the view down from its top. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down 5 px from the top and then moves in 50 px steps to 800 px, with
        // each event's time offset by its y in milliseconds. The up event comes at +900 ms, at the
        // same 800 px.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 50; y <= 800; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    @Test
    public void listsTasksFiltersByStateAndRefreshes() throws Exception {
        // The seeded server gives patrol01 three tasks, in order t1, t2, t3.
        TaskListActivity list = taskList("patrol01");
        assertEquals(3, tasks(list).size());
        assertEquals("日常巡更", trimmedText(row(list, 0), R.id.txt_content));
        assertEquals("待办", trimmedText(row(list, 0), R.id.txt_state));
        assertEquals("已结束", trimmedText(row(list, 2), R.id.txt_state));

        list.findViewById(R.id.ll_left).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView states = popup.getContentView().findViewById(R.id.list);
        // Entry 3 of the state popup is the ended state, as the label check below confirms, and
        // only t3 is in that state.
        states.performItemClick(states.getAdapter().getView(3, null, states), 3, 3);
        waitFor(() -> tasks(list).size() == 1);
        assertEquals("t3", tasks(list).get(0).getId());
        assertEquals("已结束", ((TextView) list.findViewById(R.id.txt_left)).getText().toString());

        synchronized (server.state()) {
            // Setting taskstate 3 on t2 moves it into the ended state. The pull-to-refresh must
            // reload with the chosen filter still applied, which gives 2 rows with t2 first.
            serverTask("t2").put("taskstate", 3);
        }
        pull(list.findViewById(R.id.mSwipe));
        waitFor(() -> tasks(list).size() == 2);
        assertEquals("t2", tasks(list).get(0).getId());
    }

    @Test
    public void loadsTheNextPageOnScrollAfterARefresh() throws Exception {
        synchronized (server.state()) {
            // Starting with only t1 makes the first load a single row.
            server.state().getJSONArray("tasks").removeIf(t -> !((JSONObject) t).getString("id").equals("t1"));
        }
        TaskListActivity list = taskList("patrol01");
        assertEquals(1, tasks(list).size());
        synchronized (server.state()) {
            JSONArray all = server.state().getJSONArray("tasks");
            for (int i = 0; i < 11; i++) {
                JSONObject t = serverTask("t1").clone();
                t.put("id", "x" + i);
                all.add(t);
            }
        }
        pull(list.findViewById(R.id.mSwipe));
        // After the refresh, 12 tasks exist but only 10 arrive, which is the first page.
        waitFor(() -> tasks(list).size() == 10);
        RecyclerView rows = list.findViewById(R.id.recycle_content);
        // Scrolling to the last row must fetch the next page, which brings the total to 12. The
        // refresh just before it must not break paging.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor(() -> tasks(list).size() == 12);
    }

    @Test
    public void plateNeedsThePatrolRight() throws Exception {
        // patrol02 lacks the patrol right, so the plate only shows a toast and starts no screen.
        NewMainActivity home = tapPatrolPlate("patrol02");
        assertEquals("请联系社区管理员开通权限！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void alarmLogsAndDialsTheLinkedContact() throws Exception {
        TaskListActivity list = taskList("patrol01");
        click(list, R.id.img_alarm);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.versionNew) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog shows the linked contact's phone number from the server.
        assertEquals("13800000000", ((TextView) confirm.findViewById(R.id.versionNew)).getText().toString());
        confirm.findViewById(R.id.rightNow).performClick();
        Intent[] dial = new Intent[1];
        // The dial intent is started after an asynchronous step, so the test polls for it and
        // keeps it in a one-element array that the lambda can assign.
        waitFor(() -> (dial[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals("tel:13800000000", dial[0].getDataString());
        synchronized (server.state()) {
            // Confirming also posts an alarm log naming the contact lm01 with alarm type 1.
            JSONObject log = server.state().getJSONArray("alarmlogs").getJSONObject(0);
            assertEquals("lm01", log.getString("linkman"));
            assertEquals(1, log.getIntValue("alarmtype"));
        }

        synchronized (server.state()) {
            // With the contact's phone empty, a newly opened list gets the updated contact, and
            // the alarm button only shows a toast.
            server.state().getJSONObject("linkman").put("phone", "");
        }
        TaskListActivity again = open(TaskListActivity.class);
        waitFor(() -> tasks(again).size() > 0);
        click(again, R.id.img_alarm);
        waitFor(() -> "暂无报警电话".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailShowsCheckpointsAndTheirState() throws Exception {
        TaskListActivity list = taskList("patrol01");
        // Row 1 is t2. Its checkpoint 0 was already visited, so its grid has one server photo plus
        // the add cell; checkpoint 1 was not, so it has only the add cell.
        TaskDetailActivity detail = detail(list, 1);
        assertEquals("正在进行", ((TextView) detail.findViewById(R.id.txt_state)).getText().toString().trim());
        assertEquals("车库专项巡更", ((TextView) detail.findViewById(R.id.txt_content)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_upload).getVisibility());
        ListView points = detail.findViewById(R.id.recycle_content);
        assertEquals(3, points.getAdapter().getCount());
        assertEquals("东门岗亭", trimmedText(point(detail, 0), R.id.txt_name));
        assertEquals("已巡到", trimmedText(point(detail, 0), R.id.txt_state));
        assertTrue(trimmedText(point(detail, 0), R.id.txt_over).startsWith("图片已于"));
        assertEquals(2, photos(detail, 0).getAdapter().getCount());
        assertEquals("未巡到", trimmedText(point(detail, 1), R.id.txt_state));
        assertEquals(1, photos(detail, 1).getAdapter().getCount());

        synchronized (server.state()) {
            // The list keeps showing t1, but opening it now finds nothing on the server, so the
            // screen must show the no-data view.
            server.state().getJSONArray("tasks").remove(serverTask("t1"));
        }
        assertEquals(View.VISIBLE, detail(list, 0).findViewById(R.id.ll_noData).getVisibility());
    }

    @Test
    public void visitedPointShowsAStoredPhotoTheServerDoesNotListOnce() throws Exception {
        // The stored row claims a photo that was already sent (state 1) for t2 at L01, stored at a
        // server file URL.
        MyLitePal sent = new MyLitePal();
        sent.setTaskid("t2");
        sent.setStripid("L01");
        sent.setPospic(1);
        sent.setPicurl("/sdcard/VallaVan/sent.jpg");
        sent.setUrl(server.base() + "/files/F9");
        sent.setState(1);
        sent.setEndtime(System.currentTimeMillis());
        sent.save();
        TaskDetailActivity detail = detail(taskList("patrol01"), 1);
        // The viewer must list 2 images on both taps, the server's one plus the stored one. A
        // second tap must not merge the stored photo in again.
        for (int tap = 0; tap < 2; tap++) {
            GridView grid = photos(detail, 0);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            Intent viewer = shadowOf(detail).getNextStartedActivity();
            assertEquals(2, viewer.getStringArrayListExtra("imgurl").size());
        }
        // Two photos plus the add cell.
        assertEquals(3, photos(detail, 0).getAdapter().getCount());
    }

    @Test
    public void photoIsWatermarkedStoredAndShownAtItsPoint() throws Exception {
        TaskDetailActivity detail = detail(taskList("patrol01"), 0);
        ShadowActivity.IntentForResult camera = tapAddCell(detail, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shoot(detail, camera);
        ShadowActivity.IntentForResult pic = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(TaskPicActivity.class.getName(), pic.intent.getComponent().getClassName());
        TaskPicActivity screen = Robolectric.buildActivity(TaskPicActivity.class, pic.intent).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.img_pic)).getDrawable());

        // A long press offers to save to the gallery. The first time it is allowed and shows the
        // success toast.
        screen.findViewById(R.id.img_pic).performLongClick();
        Dialog save = ShadowDialog.getLatestDialog();
        TextView toGallery = save.findViewById(R.id.Public_Maintain_Dialog_Camera);
        assertEquals("保存图片至相册", toGallery.getText().toString());
        toGallery.performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // With write permission denied, the same action must ask for it instead of saving.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.img_pic).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Public_Maintain_Dialog_Camera).performClick();
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Giving up starts the camera again from the photo screen itself, so the new shot is
        // delivered to that screen.
        click(screen, R.id.txt_giveup);
        ShadowActivity.IntentForResult retake = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, retake.intent.getAction());
        shoot(screen, retake);

        click(screen, R.id.txt_submit);
        assertTrue(screen.isFinishing());
        List<MyLitePal> rows = stored();
        assertEquals(1, rows.size());
        assertEquals("t1", rows.get(0).getTaskid());
        assertEquals("L01", rows.get(0).getStripid());
        // State 0 marks a photo that was taken but not yet uploaded, and its file must have been
        // written.
        assertEquals(0, rows.get(0).getState());
        assertTrue(new File(rows.get(0).getPicurl()).length() > 0);

        shadowOf(detail).receiveResult(pic.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        GridView grid = photos(detail, 0);
        assertEquals(2, grid.getAdapter().getCount());
        // After the result, checkpoint 0 shows one photo plus the add cell, and its own submit
        // button appears.
        assertEquals(View.VISIBLE, point(detail, 0).findViewById(R.id.txt_submit).getVisibility());
    }

    @Test
    public void photoSurvivesTheScreensBeingRecreatedWhileTheCameraIsOpen() throws Exception {
        TaskListActivity list = taskList("patrol01");
        row(list, 0).performClick();
        // A controller is kept instead of a bare activity, so that this screen can be destroyed
        // and restored while the camera is open.
        ActivityController<TaskDetailActivity> detailScreen = Robolectric.buildActivity(TaskDetailActivity.class, started(list, TaskDetailActivity.class)).setup();
        waitFor(() -> ((ListView) detailScreen.get().findViewById(R.id.recycle_content)).getAdapter().getCount() > 0);
        ShadowActivity.IntentForResult camera = tapAddCell(detailScreen.get(), 0);
        // no signal when the camera comes back
        System.setProperty("vallavan.server", server.base() + "/offline");
        TaskDetailActivity detail = recreate(TaskDetailActivity.class, detailScreen);
        shoot(detail, camera);
        ShadowActivity.IntentForResult pic = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("L01", pic.intent.getStringExtra("locationid"));
        // The working server address is restored before the photo screen is used.
        System.setProperty("vallavan.server", server.base());

        ActivityController<TaskPicActivity> picScreen = Robolectric.buildActivity(TaskPicActivity.class, pic.intent).setup();
        click(picScreen.get(), R.id.txt_giveup);
        ShadowActivity.IntentForResult retake = shadowOf(picScreen.get()).getNextStartedActivityForResult();
        // The photo screen is also recreated while its retake camera is open, and the later submit
        // must still save the photo under t1.
        TaskPicActivity screen = recreate(TaskPicActivity.class, picScreen);
        shoot(screen, retake);
        click(screen, R.id.txt_submit);
        assertEquals("t1", stored().get(0).getTaskid());
        shadowOf(detail).receiveResult(pic.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(2, photos(detail, 0).getAdapter().getCount());
    }

    @Test
    public void photoOnlyInsideTheTaskWindow() throws Exception {
        // In the day's last two minutes no task can start later today: wait for the next day, on a fresh server.
        LocalDateTime now = LocalDateTime.now();
        if (now.getHour() == 23 && now.getMinute() >= 58) {
            stopServer();
            // Sleeps until one second past midnight. For example, at 23:58:30 that is 91 seconds.
            Thread.sleep(Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).toMillis() + 1000);
            startServer();
        }
        synchronized (server.state()) {
            // t9 copies t1 but starts in 30 minutes and ends in 90. It comes first in the list,
            // which pushes the seeded tasks down by one row.
            JSONObject later = serverTask("t1").clone();
            later.put("id", "t9");
            later.put("taskstartdate", inMinutes(30));
            later.put("taskenddate", inMinutes(90));
            server.state().getJSONArray("tasks").add(later);
        }
        TaskListActivity list = taskList("patrol01");
        assertEquals("t9", tasks(list).get(0).getId());
        TaskDetailActivity notYet = detail(list, 0);
        // Before the start time, tapping the add cell starts no camera and shows a toast.
        assertNull(tapAddCell(notYet, 0));
        assertEquals("巡更时间还未开始", ShadowToast.getTextOfLatestToast());
        // Clearing toasts proves that the upload button shows its own toast, and that the
        // assertion below is not reading the old one.
        ShadowToast.reset();
        click(notYet, R.id.txt_upload);
        assertEquals("巡更时间还未开始", ShadowToast.getTextOfLatestToast());

        // With t9 added, row 3 is the seeded ended task, and its checkpoints refuse new photos.
        TaskDetailActivity ended = detail(list, 3);
        assertNull(tapAddCell(ended, 1));
        assertEquals("任务已过，不能进行拍照", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadsOnePointOnMobileDataAfterConfirming() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        TaskDetailActivity detail = detail(taskList("patrol01"), 0);
        takePhoto(detail, 0);
        takePhoto(detail, 1);
        // Only checkpoint 0's submit is tapped, so L02's photo must stay local.
        point(detail, 0).findViewById(R.id.txt_submit).performClick();
        Dialog upload = uploadDialog();
        // On mobile data the upload first shows a warning naming the mobile network.
        // tv_cancel_upload then acts as the button that goes on with the upload.
        waitForMessage(upload, "移动网");
        upload.findViewById(R.id.tv_cancel_upload).performClick();
        waitForMessage(upload, "所有照片提交完成");

        JSONObject l01 = record("t1", "L01");
        // The server record holds the uploaded file's URL, and the stored row moves to state 1,
        // while L02's row stays at state 0.
        assertEquals(stored().get(0).getUrl(), l01.getString("patrollingpics"));
        assertNull(record("t1", "L02"));
        assertEquals(1, stored().get(0).getState());
        assertEquals(0, stored().get(1).getState());
        waitFor(() -> "已巡到".equals(trimmedText(point(detail, 0), R.id.txt_state)));
    }

    @Test
    public void uploadsTheWholeTaskThenFindsNothingLeft() throws Exception {
        TaskDetailActivity detail = detail(taskList("patrol01"), 0);
        takePhoto(detail, 0);
        takePhoto(detail, 0);
        takePhoto(detail, 2);
        // The whole-task upload sends every checkpoint's photos; patrollingpics joins their URLs
        // with commas, 2 for L01 and 1 for L03.
        click(detail, R.id.txt_upload);
        Dialog upload = uploadDialog();
        waitForMessage(upload, "所有照片提交完成");
        assertEquals(2, record("t1", "L01").getString("patrollingpics").split(",").length);
        assertNull(record("t1", "L02"));
        assertEquals(1, record("t1", "L03").getString("patrollingpics").split(",").length);
        upload.findViewById(R.id.tv_cancel_upload).performClick();

        // A second whole-task upload finds no photos in state 0 and only shows a toast.
        click(detail, R.id.txt_upload);
        assertEquals("所有照片已全部上传", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithoutNetworkAsksToRetry() throws Exception {
        TaskDetailActivity detail = detail(taskList("patrol01"), 0);
        takePhoto(detail, 1);
        network(-1);
        click(detail, R.id.txt_upload);
        Dialog upload = uploadDialog();
        // Without a network the failure text appears at once, with no request made, so it is
        // checked without waiting.
        assertEquals("提交失败，请检查网络状态", ((TextView) upload.findViewById(R.id.no_internet)).getText().toString());
        assertNull(record("t1", "L02"));

        network(ConnectivityManager.TYPE_WIFI);
        // Once Wi-Fi is back, the same dialog button retries, and this time the upload succeeds.
        upload.findViewById(R.id.tv_cancel_upload).performClick();
        waitForMessage(upload, "所有照片提交完成");
        assertNotNull(record("t1", "L02"));
    }

    @Test
    public void uploadOfAMissingPhotoEndsAsNotSent() throws Exception {
        TaskDetailActivity detail = detail(taskList("patrol01"), 0);
        takePhoto(detail, 1);
        assertTrue(new File(stored().get(0).getPicurl().replace("file://", "")).delete());
        click(detail, R.id.txt_upload);
        // An upload whose file has gone reports it as not sent and leaves the server without a
        // record.
        waitForMessage(uploadDialog(), "1张图片未提交成功");
        assertNull(record("t1", "L02"));
    }

    @Test
    public void uploadsEverythingFromTheListAndReloadsItOnce() throws Exception {
        // A stored photo for t0 whose end time was 13 hours ago. After the upload from the list it
        // is gone, and only the two new rows remain.
        MyLitePal expired = new MyLitePal();
        expired.setTaskid("t0");
        expired.setStripid("L02");
        expired.setPos(1);
        expired.setPospic(0);
        expired.setPicurl("/sdcard/VallaVan/old.jpg");
        expired.setEndtime(System.currentTimeMillis() - 13 * 3600 * 1000L);
        expired.save();
        TaskListActivity list = taskList("patrol01");
        TaskDetailActivity first = detail(list, 0);
        takePhoto(first, 0);
        TaskDetailActivity second = detail(list, 1);
        takePhoto(second, 1);
        // The list's upload button sends photos from every task, not just one screen's.
        click(list, R.id.btn_upload);
        Dialog upload = uploadDialog();
        waitForMessage(upload, "所有照片提交完成");
        assertNotNull(record("t1", "L01"));
        assertNotNull(record("t2", "L02"));
        assertEquals(2, stored().size());
        waitFor(() -> "正在进行".equals(trimmedText(row(list, 0), R.id.txt_state)));
        // After the upload, t1 shows as in progress and the list still has 3 rows, so the reload
        // replaced the rows instead of adding a second copy.
        assertEquals(3, tasks(list).size());
    }

    @Test
    public void listReloadedAfterAnUploadKeepsTheChosenState() throws Exception {
        TaskListActivity list = taskList("patrol01");
        takePhoto(detail(list, 0), 0);
        list.findViewById(R.id.ll_left).performClick();
        ListView states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // Entry 2 of the popup is the in-progress state. t1 is not in it before its photo is
        // uploaded, so the list shows only 1 row.
        states.performItemClick(states.getAdapter().getView(2, null, states), 2, 2);
        waitFor(() -> tasks(list).size() == 1);
        click(list, R.id.btn_upload);
        waitForMessage(uploadDialog(), "所有照片提交完成");
        // After the upload, the reload keeps the in-progress filter, and t1 now joins it, giving 2
        // rows.
        waitFor(() -> tasks(list).size() != 1);
        assertEquals("正在进行", text(list, R.id.txt_left));
        assertEquals(2, tasks(list).size());
    }

    @Test
    public void deletesAStoredPhoto() throws Exception {
        TaskDetailActivity detail = detail(taskList("patrol01"), 0);
        takePhoto(detail, 0);
        takePhoto(detail, 0);
        String kept = stored().get(1).getPicurl();
        GridView grid = photos(detail, 0);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ImgDel).performClick();

        assertEquals(2, photos(detail, 0).getAdapter().getCount());
        List<MyLitePal> rows = stored();
        assertEquals(1, rows.size());
        assertEquals(kept, rows.get(0).getPicurl());
        assertEquals(0, rows.get(0).getPospic());
    }

    @Test
    public void deletesAnUploadedPhotoOnlyWhenTheServerAgrees() throws Exception {
        TaskListActivity list = taskList("patrol01");
        TaskDetailActivity detail = detail(list, 0);
        takePhoto(detail, 0);
        point(detail, 0).findViewById(R.id.txt_submit).performClick();
        waitForMessage(uploadDialog(), "所有照片提交完成");
        String url = stored().get(0).getUrl();
        synchronized (server.state()) {
            // Removing t1's server records makes the reopened screen know the uploaded photo only
            // from the stored row in state 1.
            server.state().getJSONArray("records").removeIf(r -> "t1".equals(((JSONObject) r).getString("taskid")));
        }
        TaskDetailActivity again = detail(list, 0);
        GridView grid = photos(again, 0);
        assertEquals(2, grid.getAdapter().getCount());

        System.setProperty("vallavan.server", server.base() + "/offline");
        // While offline, deleting an uploaded photo must first ask the server. The loading dialog
        // closes on failure, and both the row and the cell remain.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ImgDel).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(1, stored().size());
        assertEquals(2, photos(again, 0).getAdapter().getCount());

        System.setProperty("vallavan.server", server.base());
        // Once the server is back, the same delete removes the stored row and the cell, and the
        // server marks the file as deleted.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ImgDel).performClick();
        waitFor(() -> stored().isEmpty());
        assertEquals(1, photos(again, 0).getAdapter().getCount());
        synchronized (server.state()) {
            for (Object f : server.state().getJSONArray("files")) {
                if (url.equals(((JSONObject) f).getString("url"))) {
                    assertEquals(1, ((JSONObject) f).getIntValue("deleted"));
                }
            }
        }
    }

    @Test
    public void mapTracksFixesAndPostsThePositions() throws Exception {
        // The map screen reads the patroller's details from these extras and shows the name and
        // community.
        Intent intent = new Intent();
        intent.putExtra("phone", "13900000009");
        intent.putExtra("name", "巡更一号");
        intent.putExtra("community", "示例花园");
        intent.putExtra("banci", "夜班");
        intent.putExtra("paichusuo", "东区");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location must be on and the GPS provider enabled before the screen can receive fixes.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapActivity map = open(MapActivity.class, intent);
        assertEquals("巡更一号", ((TextView) map.findViewById(R.id.Txt_Name)).getText().toString());
        assertEquals("示例花园", ((TextView) map.findViewById(R.id.Txt_CommName)).getText().toString());

        click(map, R.id.LL_Quzheng);
        assertEquals("暂未开通该服务", ShadowToast.getTextOfLatestToast());

        click(map, R.id.Btn_Location_Ditu);
        // The button switches to its stop label while tracking runs.
        assertEquals("停止巡更", ((TextView) map.findViewById(R.id.Btn_Location_Ditu)).getText().toString());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 seconds. Each loop moves the main looper's clock on by 500 ms for
        // work scheduled on it and sleeps 200 ms of real time for requests running elsewhere.
        while (positions().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200);
        }
        JSONArray sent = positions();
        assertTrue(sent.size() > 0);
        // at most one point a second
        assertEquals(sent.size(), sent.stream().map(p -> ((JSONObject) p).getString("time")).distinct().count());
        // The first posted point carries the phone number from the intent and the fix's
        // coordinates.
        assertEquals("13900000009", sent.getJSONObject(0).getString("mobilephone"));
        assertEquals(22.5431, sent.getJSONObject(0).getDoubleValue("lat"), 1e-6);
        assertEquals(114.0579, sent.getJSONObject(0).getDoubleValue("lng"), 1e-6);
        click(map, R.id.Btn_Location_Ditu);
        // Closing the map stops the location updates.
        map.finish();
        // finish alone does not run onDestroy under Robolectric, so it is called directly before
        // checking that no location listeners remain.
        new Instrumentation().callActivityOnDestroy(map);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    private static JSONArray positions() {
        synchronized (server.state()) {
            // The copy is taken under the lock, so callers can iterate it while the server keeps
            // adding positions.
            return (JSONArray) server.state().getJSONArray("positions").clone();
        }
    }
}
