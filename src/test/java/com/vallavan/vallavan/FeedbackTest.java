/*
 * Exercises the feedback screen end to end. Each test logs in and walks from the home screen to
 * the patrol task list and its feedback button. It then fills the form, adds photos through camera
 * or gallery with a crop step, records voice clips by holding the voice button, and submits;
 * assertions read toasts, the screen's lists and the server's state tables. Other tests cover the
 * records list with paging and refresh, the detail screen's playback and sharing, empty lists, a
 * denied microphone and a refused token. Taps are spaced apart by tap(), and server state is read
 * and changed only under a lock on server.state().
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.vallavan.base.AgainLogin;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.FeedDetailBean;
import com.vallavan.vallavan.vallavan.FeedBackDetailActivity;
import com.vallavan.vallavan.vallavan.NewFeedBackActivity;
import com.vallavan.vallavan.vallavan.TaskListActivity;
import com.vallavan.vallavan.views.MyDialog;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.PermissionActivity;

import cn.finalteam.rxgalleryfinal.MediaActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FeedbackTest extends AppTest {

    /**
     * Content written into every camera, album and crop output file in these tests.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /**
     * Held so a test can pause, stop, destroy or recreate the feedback screen after building it.
     */
    private ActivityController<NewFeedBackActivity> controller;

    /** Logs in, opens Home's 巡更任务 plate and its title-bar 问题反馈. */
    private NewFeedBackActivity feedback() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        // The Home tab's activity is read from FramActivity's private manager under the id main.
        NewMainActivity home = (NewMainActivity) ReflectionHelpers.<LocalActivityManager>getField(fram, "manager").getActivity("main");
        RecyclerView plates = home.findViewById(R.id.rv_content);
        // The list is measured 1080 px wide with at most 1920 px of height and laid out at its
        // measured height, so the plate at position 3 has a view holder to click.
        plates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        plates.layout(0, 0, 1080, plates.getMeasuredHeight());
        plates.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_info).performClick();
        // Each screen the app starts is caught with started and opened by hand.
        TaskListActivity list = open(TaskListActivity.class, started(home, TaskListActivity.class));
        click(list, R.id.nav_right_txv);
        Intent intent = started(list, NewFeedBackActivity.class);
        // Built through its own controller rather than open, so the controller stays available for
        // later lifecycle calls.
        controller = Robolectric.buildActivity(NewFeedBackActivity.class, intent).setup();
        return controller.get();
    }

    private static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        // An exact 1080x1920 measure and layout of the whole window binds view holders for
        // whatever fits. cell repeats this before each lookup so newly added items have views.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
    }

    private static RecyclerView recycler(Activity a, int id) {
        return a.findViewById(id);
    }

    private static int count(Activity a, int id) {
        return recycler(a, id).getAdapter().getItemCount();
    }

    private static View cell(Activity a, int recycler, int position, int id) {
        layout(a);
        // A position that is not laid out has no holder, and this line then throws a
        // NullPointerException.
        return recycler(a, recycler).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void tapCell(Activity a, int recycler, int position, int id) {
        cell(a, recycler, position, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits past RepeatClick's 500 ms, as a person does between taps, and taps. */
    private static void tap(Activity a, int id) throws Exception {
        Thread.sleep(510);
        click(a, id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the field and picks a row of the drop-down list it opens. */
    private static void pick(Activity a, int id, int index) throws Exception {
        // The popup shown before is kept so the wait ends only when the tap opens a new one. The
        // row is clicked by position, with index used as both position and id.
        PopupWindow before = popup();
        tap(a, id);
        waitFor(() -> popup() != before);
        ListView lsv = popup().getContentView().findViewById(R.id.lsv);
        lsv.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the latest dialog. */
    private static void answer(int id) {
        // Only the most recently shown dialog is searched, so the button must be in the dialog
        // just opened.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(PNG);
        }
    }

    /** Answers uCrop's request: writes the cropped image where it asked. */
    private static void crop(Activity a) throws Exception {
        // Takes the oldest unanswered request for a result, which here is the crop that the camera
        // or album step has just started.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        Uri out = req.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        write(out.getPath());
        // The result is fed back with the request's own intent, which is how Robolectric finds its
        // request code. The output uri goes back under uCrop's key.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the add cell, 拍照, shoots into the media store's file and crops. */
    private static void camera(NewFeedBackActivity fb) throws Exception {
        // The add cell is always last, so before-1 is its position. Once a picture is added,
        // before is also the picture count: with no pictures, before is 1 and the wait ends at one
        // picture.
        int before = count(fb, R.id.mRecyImg);
        tapCell(fb, R.id.mRecyImg, before - 1, R.id.item_image);
        answer(R.id.Public_Maintain_Dialog_Camera);
        ShadowActivity.IntentForResult shot = shadowOf(fb).getNextStartedActivityForResult();
        // The camera gets its target in EXTRA_OUTPUT, and writing the bytes there makes the photo.
        // The result carries no data intent because the photo is already in the file.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(output.getPath());
        shadowOf(fb).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop(fb);
        waitFor(() -> uploaded(fb) == before);
    }

    /** The pictures shown (cells other than the add cell). */
    private static int uploaded(NewFeedBackActivity fb) {
        int n = 0;
        for (int i = 0; i < count(fb, R.id.mRecyImg); i++) {
            // A cell counts as a picture when its delete icon is visible; the add cell hides that
            // icon.
            if (cell(fb, R.id.mRecyImg, i, R.id.ImgDel).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    /** Taps the add cell, 相册, picks the album's picture and crops. */
    private static void gallery(NewFeedBackActivity fb) throws Exception {
        // The file is written in the app's cache and listed in Media.paths, so the gallery's media
        // store query returns it.
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        write(img.getPath());
        Media.paths.add(img.getPath());
        int before = uploaded(fb);
        tapCell(fb, R.id.mRecyImg, count(fb, R.id.mRecyImg) - 1, R.id.item_image);
        answer(R.id.Public_Maintain_Dialog_Album);
        MediaActivity media = open(MediaActivity.class, started(fb, MediaActivity.class));
        GridView grid = find(media.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        // The crop request is read from MediaActivity, which starts the crop itself and must
        // finish once it returns, as the next line checks.
        crop(media);
        assertTrue(media.isFinishing());
        waitFor(() -> uploaded(fb) == before + 1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void touch(NewFeedBackActivity fb, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends one pointer at x=10 and the given y straight to the voice button, with down time
        // and event time both set to now. The idle then runs what the touch posted.
        fb.findViewById(R.id.yunTxt).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the voice button for the given time, slid to y, and lets go. */
    private static void hold(NewFeedBackActivity fb, long ms, float y) throws Exception {
        // Real time passes between press and release. In these tests 300 ms is refused as too
        // short, 1100 ms gives a clip, and sliding to y=-200 before release keeps nothing.
        touch(fb, MotionEvent.ACTION_DOWN, 10);
        Thread.sleep(ms);
        touch(fb, MotionEvent.ACTION_MOVE, y);
        touch(fb, MotionEvent.ACTION_UP, y);
    }

    private static void record(NewFeedBackActivity fb) throws Exception {
        int before = count(fb, R.id.mRecycle);
        hold(fb, 1100, 10);
        // Keeps the looper running until the voice list has grown by exactly one.
        waitFor(() -> count(fb, R.id.mRecycle) == before + 1);
    }

    private static JSONObject last(String table) {
        // Reads under a lock on the state object, like every state access here, so it does not
        // interleave with changes made under the same lock. An empty table throws.
        synchronized (server.state()) {
            JSONArray rows = server.state().getJSONArray(table);
            return rows.getJSONObject(rows.size() - 1);
        }
    }

    private static boolean deleted(String url) {
        synchronized (server.state()) {
            for (Object o : server.state().getJSONArray("files")) {
                JSONObject f = (JSONObject) o;
                // The first file with this url decides; its deleted field must be 1 to count, and
                // a url that is not listed fails the test.
                if (url.equals(f.getString("url"))) return f.getIntValue("deleted") == 1;
            }
        }
        throw new AssertionError("no file " + url);
    }

    private static String fileUrl(String id) {
        synchronized (server.state()) {
            for (Object o : server.state().getJSONArray("files")) {
                // Maps a file id from a feedback row, such as a picids entry, to its url; an
                // unknown id fails the test.
                if (id.equals(((JSONObject) o).getString("id"))) return ((JSONObject) o).getString("url");
            }
        }
        throw new AssertionError("no file " + id);
    }

    @Test
    public void submitsPatrolProblemWithPhotosAndClips() throws Exception {
        NewFeedBackActivity fb = feedback();
        // An empty form is refused first. After typing, the counter shows the 6 characters against
        // a limit of 200.
        tap(fb, R.id.sureTxt);
        assertEquals("反馈内容不能为空", toast());
        type(fb, R.id.editStr, "东门栏杆坏了");
        assertEquals("6/200", ((TextView) fb.findViewById(R.id.info_num)).getText().toString());
        camera(fb);
        gallery(fb);
        // A 300 ms hold is too short and adds nothing; the two record calls then add two clips.
        hold(fb, 300, 10);
        assertEquals("录音时间太短，录音无效", toast());
        record(fb);
        record(fb);
        tap(fb, R.id.sureTxt);
        waitFor(fb::isFinishing);
        assertEquals("提交反馈成功", toast());
        JSONObject report = last("feedbacks");
        // Opened from the patrol task list, the report is sent with feedbacktype 2. Photo and clip
        // ids arrive comma-separated, two of each.
        assertEquals(2, report.getIntValue("feedbacktype"));
        assertEquals("东门栏杆坏了", report.getString("feedbackinfo"));
        assertEquals(2, report.getString("picids").split(",").length);
        assertEquals(2, report.getString("voiceids").split(",").length);
        // After a successful submit, the screen is destroyed, then a second of real time and a
        // looper pass follow. Every submitted file must still be undeleted.
        controller.pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        for (String id : (report.getString("picids") + "," + report.getString("voiceids")).split(",")) {
            assertFalse(deleted(fileUrl(id)));
        }
    }

    @Test
    public void submitsRepairForCategory() throws Exception {
        NewFeedBackActivity fb = feedback();
        // Type position 1 is the repair form, which shows the phone field.
        pick(fb, R.id.repairType, 1);
        assertEquals(View.VISIBLE, fb.findViewById(R.id.phone_ll).getVisibility());
        type(fb, R.id.editStr, "3 栋门禁刷卡无反应");
        // The checks come in order: device category, then empty phone, then phone format. Each
        // refusal leaves the form open for the next try.
        tap(fb, R.id.sureTxt);
        assertEquals("请先选择设备类别", toast());
        pick(fb, R.id.deviceType, 1);
        assertEquals("门禁", ((TextView) fb.findViewById(R.id.deviceType)).getText().toString());
        tap(fb, R.id.sureTxt);
        assertEquals("手机号不能为空", toast());
        type(fb, R.id.phoneEdit, "12345");
        tap(fb, R.id.sureTxt);
        assertEquals("手机号格式错误", toast());
        type(fb, R.id.phoneEdit, "13800000000");
        tap(fb, R.id.sureTxt);
        waitFor(fb::isFinishing);
        assertEquals("提交反馈成功", toast());
        JSONObject report = last("feedbacks");
        // A repair goes out as feedbacktype 0, with the device picked at position 1 sent as its id
        // rt02.
        assertEquals(0, report.getIntValue("feedbacktype"));
        assertEquals("rt02", report.getString("typeid"));
        assertEquals("13800000000", report.getString("phone"));
    }

    @Test
    public void submitsComplaintAgainstProperty() throws Exception {
        NewFeedBackActivity fb = feedback();
        // Type position 2 is the complaint form, which needs a property before it submits.
        pick(fb, R.id.repairType, 2);
        type(fb, R.id.editStr, "物业电话无人接听");
        tap(fb, R.id.sureTxt);
        assertEquals("请先选择投诉的物业", toast());
        pick(fb, R.id.property, 1);
        assertEquals("第二物业", ((TextView) fb.findViewById(R.id.property)).getText().toString());
        camera(fb);
        tap(fb, R.id.sureTxt);
        waitFor(fb::isFinishing);
        JSONObject report = last("feedbacks");
        // A complaint goes out as feedbacktype 1, with the property picked at position 1 sent as
        // pr02.
        assertEquals(1, report.getIntValue("feedbacktype"));
        assertEquals("pr02", report.getString("propertyid"));
        assertEquals(1, report.getString("picids").split(",").length);
    }

    @Test
    public void photosStopAtThreeAndRemovalDiscardsTheFile() throws Exception {
        NewFeedBackActivity fb = feedback();
        camera(fb);
        camera(fb);
        camera(fb);
        // After three photos the add cell is gone, so cells and pictures both number 3.
        assertEquals(3, count(fb, R.id.mRecyImg));
        assertEquals(3, uploaded(fb));
        // The last uploaded file is captured before removal. The test expects deleting position 0
        // to mark this file deleted on the server.
        JSONObject third = last("files");
        tapCell(fb, R.id.mRecyImg, 0, R.id.ImgDel);
        assertEquals("您确定删除当前图片吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        answer(R.id.sure);
        assertEquals(2, uploaded(fb));
        // The count stays 3 because the add cell comes back in place of the removed picture.
        assertEquals(3, count(fb, R.id.mRecyImg));
        waitFor(() -> deleted(third.getString("url")));
    }

    @Test
    public void clipsPlayStopAtFourAndAreDiscardedOnLeaving() throws Exception {
        NewFeedBackActivity fb = feedback();
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "audio_manager_disk_cache");
        // Sliding up to y=-200 before release cancels the recording: no clip is listed and the
        // disk cache stays empty.
        hold(fb, 1100, -200);
        assertEquals(0, count(fb, R.id.mRecycle));
        assertEquals(0, cache.list().length);
        record(fb);
        String first = last("files").getString("url");
        // The first clip's cache file is registered with ShadowMediaPlayer as 2 s long with no
        // preparation delay, so playing it can finish within the 3 s of looper time below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.listFiles()[0].getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        record(fb);
        // Waits out the 500 ms gap between taps before tapping the first clip.
        Thread.sleep(510);
        tapCell(fb, R.id.mRecycle, 0, R.id.rel_bg);
        // The icon is an AnimationDrawable while the clip plays and something else once playback
        // ends.
        assertTrue(((ImageView) cell(fb, R.id.mRecycle, 0, R.id.voiceImg)).getDrawable() instanceof AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(((ImageView) cell(fb, R.id.mRecycle, 0, R.id.voiceImg)).getDrawable() instanceof AnimationDrawable);
        record(fb);
        record(fb);
        // Four clips switch the voice button off, and removing one switches it back on.
        assertFalse(fb.findViewById(R.id.yunTxt).isEnabled());
        JSONObject fourth = last("files");
        tapCell(fb, R.id.mRecycle, 3, R.id.delImg);
        answer(R.id.sure);
        assertEquals(3, count(fb, R.id.mRecycle));
        assertTrue(fb.findViewById(R.id.yunTxt).isEnabled());
        waitFor(() -> deleted(fourth.getString("url")));
        // Destroying the screen without submitting must delete the remaining uploads, the first
        // clip included, and remove the cache directory.
        controller.pause().stop().destroy();
        waitFor(() -> deleted(first));
        assertFalse(cache.exists());
    }

    @Test
    public void emptyCategoryAndPropertyListsAreTold() throws Exception {
        JSONArray types, props;
        synchronized (server.state()) {
            // put returns the previous array, which the finally block puts back even when the test
            // fails.
            types = (JSONArray) server.state().put("reservetypes", new JSONArray());
            props = (JSONArray) server.state().put("properties", new JSONArray());
        }
        try {
            NewFeedBackActivity fb = feedback();
            pick(fb, R.id.repairType, 1);
            tap(fb, R.id.deviceType);
            // The toast is awaited while the looper runs, because it shows only after the list
            // request has been answered.
            waitFor(() -> "暂无报修设备分类，请联系物业".equals(toast()));
            pick(fb, R.id.repairType, 2);
            tap(fb, R.id.property);
            waitFor(() -> "暂无可投诉物业信息，请联系物业".equals(toast()));
        } finally {
            synchronized (server.state()) {
                server.state().put("reservetypes", types);
                server.state().put("properties", props);
            }
        }
    }

    @Test
    public void deniedMicrophoneRecordsNothing() throws Exception {
        NewFeedBackActivity fb = feedback();
        // The permission is denied after the screen is open, so the first press on the voice
        // button is what asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        touch(fb, MotionEvent.ACTION_DOWN, 10);
        PermissionActivity ask;
        // Each pass opens the next PermissionActivity the screen started, until one has actually
        // requested a permission.
        do {
            ask = open(PermissionActivity.class, started(fb, PermissionActivity.class));
        } while (shadowOf(ask).getLastRequestedPermission() == null);
        // That request is answered as refused.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取录音权限失败，功能不可用!", toast());
        // Releasing after the refusal must show no MyDialog and add no clip.
        touch(fb, MotionEvent.ACTION_UP, 10);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
        assertEquals(0, count(fb, R.id.mRecycle));
    }

    @Test
    public void refusedTokenAsksToLogInAgain() throws Exception {
        NewFeedBackActivity fb = feedback();
        synchronized (server.state()) {
            // Removing the current token from the server's token table makes the server refuse the
            // submit. The screen must stay open and an AgainLogin dialog must appear.
            server.state().getJSONObject("tokens").remove(XgBaseApp.getToken());
        }
        type(fb, R.id.editStr, "东门栏杆坏了");
        tap(fb, R.id.sureTxt);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgainLogin);
        assertFalse(fb.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneFormAndSwitchesTabs() throws Exception {
        feedback();
        // recreate destroys the screen and builds a new one from its saved state. The content
        // frame must then hold one form, not two, and switching to the list tab hides it.
        NewFeedBackActivity fb = controller.recreate().get();
        ViewGroup content = fb.findViewById(R.id.fl_content);
        assertEquals(1, content.getChildCount());
        openList(fb);
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
    }

    private static void openList(NewFeedBackActivity fb) throws Exception {
        click(fb, R.id.rb_feedBackList);
        // Waits until the recycler exists and shows at least one item; the empty-view row counts
        // too.
        waitFor(() -> recycler(fb, R.id.recyclerView) != null && count(fb, R.id.recyclerView) > 0);
    }

    private static List<?> rows(NewFeedBackActivity fb) {
        // getData is the record list alone, without empty or loading views.
        return ((BaseQuickAdapter<?, ?>) recycler(fb, R.id.recyclerView).getAdapter()).getData();
    }

    @Test
    public void listsRecordsWithPagingAndRefresh() throws Exception {
        // Adds 20 records for managerid 1001, then counts every row with that id, older ones
        // included, as the full list the paging must reach.
        int mine = 0;
        synchronized (server.state()) {
            JSONArray all = server.state().getJSONArray("feedbacks");
            for (int i = 0; i < 20; i++) {
                JSONObject f = new JSONObject();
                f.put("id", "fbp" + i);
                f.put("managerid", "1001");
                f.put("feedbacktype", i % 3);
                f.put("feedbackinfo", "记录" + i);
                f.put("feedbackdate", "2020-01-01 00:" + (10 + i));
                f.put("picids", "");
                f.put("voiceids", "");
                all.add(f);
            }
            for (Object o : all) if ("1001".equals(((JSONObject) o).getString("managerid"))) mine++;
        }
        NewFeedBackActivity fb = feedback();
        openList(fb);
        // The first load brings 20 rows.
        waitFor(() -> rows(fb).size() == 20);
        RecyclerView rv = recycler(fb, R.id.recyclerView);
        layout(fb);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to the last item and laying out again lets the list load the rest. The list
        // then ends with 记录0, the first of the added records, as its last row.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(fb);
        final int total = mine;
        waitFor(() -> rows(fb).size() == total);
        assertEquals("记录0", ((FeedDetailBean.ListBean) rows(fb).get(total - 1)).getFeedbackinfo());
        SwipeRefreshLayout swipe = fb.findViewById(R.id.swipeLayout);
        swipe.setRefreshing(true);
        // setRefreshing(true) does not notify the listener, so the listener is called directly.
        // Refreshing goes back to the first 20 rows.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(20, rows(fb).size());
    }

    @Test
    public void emptyListSaysNoRecords() throws Exception {
        JSONArray saved;
        synchronized (server.state()) {
            saved = (JSONArray) server.state().put("feedbacks", new JSONArray());
        }
        try {
            NewFeedBackActivity fb = feedback();
            click(fb, R.id.rb_feedBackList);
            // An empty table still leaves one adapter item, which is the empty view.
            waitFor(() -> recycler(fb, R.id.recyclerView) != null && recycler(fb, R.id.recyclerView).getAdapter().getItemCount() == 1);
            layout(fb);
            TextView txt = recycler(fb, R.id.recyclerView).getChildAt(0).findViewById(R.id.txtdata);
            assertEquals("暂无记录", txt.getText().toString());
        } finally {
            synchronized (server.state()) {
                server.state().put("feedbacks", saved);
            }
        }
    }

    @Test
    public void detailPlaysVoiceAndSharesToWeChat() throws Exception {
        NewFeedBackActivity fb = feedback();
        openList(fb);
        waitFor(() -> !rows(fb).isEmpty());
        // The row is found by its text rather than by a fixed position.
        int row = 0;
        while (!"3 栋电梯按钮失灵".equals(((FeedDetailBean.ListBean) rows(fb).get(row)).getFeedbackinfo())) row++;
        layout(fb);
        recycler(fb, R.id.recyclerView).findViewHolderForAdapterPosition(row).itemView.performClick();
        ActivityController<FeedBackDetailActivity> shown = Robolectric.buildActivity(FeedBackDetailActivity.class, started(fb, FeedBackDetailActivity.class)).setup();
        FeedBackDetailActivity detail = shown.get();
        assertEquals("维修问题", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("3 栋电梯按钮失灵", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // The record has one picture and one clip.
        assertEquals(1, ((GridView) detail.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(1, count(detail, R.id.voiceRecycler));
        // F5 is registered as 3 s long with a 100 ms preparation delay. The progress bar shows
        // after the tap, and after 200 ms of looper time it is gone and the animation is running.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fileUrl("F5")), new ShadowMediaPlayer.MediaInfo(3000, 100));
        Thread.sleep(510);
        layout(detail);
        recycler(detail, R.id.voiceRecycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, cell(detail, R.id.voiceRecycler, 0, R.id.progressbar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, cell(detail, R.id.voiceRecycler, 0, R.id.progressbar).getVisibility());
        assertTrue(((ImageView) cell(detail, R.id.voiceRecycler, 0, R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
        click(detail, R.id.tv_shareWeChat);
        // The share goes to the WeChat platform with the type name as title, the record's text,
        // the picture's url, and the share page for record fb1 on this server.
        Platform.ShareParams shared = ShareSDK.getPlatform(Wechat.NAME).getShared();
        assertEquals("维修问题", shared.get("title"));
        assertEquals("3 栋电梯按钮失灵", shared.get("text"));
        assertEquals(fileUrl("F4"), shared.get("imageUrl"));
        assertEquals(server.base() + "/pages/share.html?id=fb1", shared.get("url"));
        // After the tap gap the clip is tapped again and the screen is destroyed. 200 ms later the
        // icon must no longer be animating.
        Thread.sleep(510);
        ImageView voice = (ImageView) cell(detail, R.id.voiceRecycler, 0, R.id.iv_voice);
        recycler(detail, R.id.voiceRecycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        shown.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(voice.getDrawable() instanceof AnimationDrawable);
    }
}
