/*
 * Drives the notice screens end to end under Robolectric against the fake server that AppTest
 * exposes as server, whose JSON state the app also reads and writes. Each test logs in, navigates
 * through taps, waits for asynchronous loads to settle, then checks both the bound rows and the
 * stored records. The private helpers read rows through the list adapter and skip its header and
 * footer. Tests seed or change server.state() only while holding its lock, and they change a
 * permission flag before the login that should see it.
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vallavan.vallavan.base.AgainLogin;
import com.vallavan.vallavan.base.RefreshListView;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.notice.AnswerActivity;
import com.vallavan.vallavan.notice.FeedBackActivity;
import com.vallavan.vallavan.notice.NotAnswerActivity;
import com.vallavan.vallavan.notice.NoticeDetail;
import com.vallavan.vallavan.notice.PublicNotice;
import com.vallavan.vallavan.notice.ReceiveNoticeActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.finalteam.rxgalleryfinal.MediaActivity;

public class NoticeTest extends AppTest {
    /**
     * Scans the named table from the start and returns the first record whose key matches value
     * exactly, or null when none does. Records without that key never match, because their
     * getString result is null. The lock is the same object every other state access here takes,
     * so the scan never runs while the array is being changed.
     */
    private static JSONObject stored(String table, String key, String value) {
        synchronized (server.state()) {
            for (Object o : server.state().getJSONArray(table)) {
                if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
            }
            return null;
        }
    }

    /**
     * Only the first account record is changed. The tests treat it as patrol01's account, and they
     * log in again afterwards so the new flag value is read.
     */
    private static void setFlag(String key, int value) {
        synchronized (server.state()) {
            server.state().getJSONArray("accounts").getJSONObject(0).put(key, value);
        }
    }

    /**
     * Each added notice starts from a fixed template: community c01, type 1, voicestate 0, and
     * resident 1001 marked unread with a reads value of 0. The systime decides its place in the
     * list, because the lists put the newest first. A 2099 date lands in row 0, and 2001-01-10
     * lands last.
     */
    private static void addNotice(String id, String systime) {
        JSONObject n = JSON.parseObject("{communityid:'c01',communityname:'示例花园',sender:'1002',type:1,themename:'',"
                + "content:'内容',picids:'',voicestate:0,reads:{'1001':0}}");
        n.put("id", id);
        n.put("title", "通知" + id);
        n.put("systime", systime);
        synchronized (server.state()) {
            server.state().getJSONArray("notices").add(n);
        }
    }

    /** Taps the Notices tab and returns its screen. */
    private static ReceiveNoticeActivity noticeTab(FramActivity fram) {
        // A repeat call taps the tab again and returns the same hosted screen, which lets a test
        // trigger a second tab visit.
        click(fram, R.id.ll_gonggao);
        return (ReceiveNoticeActivity) tab(fram, "notice");
    }

    /** Logs in as patrol01, opens the Notices tab and its sent list. */
    private static ListView sentList() throws Exception {
        // The wait needs both the count and a real item layout in row 0. A count of 3 alone could
        // still be met by placeholder views bound before the data arrived.
        ReceiveNoticeActivity notices = noticeTab(login("patrol01", "123456"));
        click(notices, R.id.ll_send);
        ListView list = notices.findViewById(R.id.list_send);
        waitFor(() -> rows(list) == 3 && row(list, 0).findViewById(R.id.txt_title) != null);
        return list;
    }

    /** Row i of a refresh list (after its header), as the adapter binds it. */
    private static View row(ListView list, int i) {
        // Adapter position 0 is the pull-to-refresh header, so item i sits at position i+1. A null
        // convertView makes the adapter inflate a fresh view on every call. The result is
        // therefore a snapshot, and a test must fetch the row again after the data changes.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static int rows(ListView list) {
        // Subtracts the header and footer, so an adapter count of 5 means 3 notices. When a list
        // is empty, the one empty-state row still counts as 1.
        return list.getAdapter().getCount() - 2;
    }

    private static void tapRow(ListView list, int i) {
        // The position and the id are both shifted past the header. Idling the main looper runs
        // the click work the screen posts, so the started activity can be seen at once.
        list.performItemClick(row(list, i), i + 1, i + 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pullDown(ListView list) {
        // A drag from y 10 to y 1500, with one down, one move and one up event, pulls well past
        // the header height, and that is what triggers a refresh. All three events share one
        // timestamp.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1500, 0));
    }

    /** Lays the whole list out, so its end is in view, and ends the scroll there. */
    private static void scrollToEnd(RefreshListView list) {
        // A height of 100000 px lays out every row, so the last item is in view. The idle scroll
        // state is what the list's load-more check reacts to.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The text of the latest dialog built on activity_update_dialog, and a tap on its 确定. */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.versionNew)).getText().toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.rightNow).performClick();
    }

    private static Intent startedAction(Activity activity, String action) throws Exception {
        // A one-slot array carries the match out of the lambda, because a lambda cannot assign a
        // local variable. Started intents with other actions are taken off the queue and dropped,
        // so a later started() call will not see them.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    private static String home(FramActivity fram) {
        GridView grid = tab(fram, "main").findViewById(R.id.imgGrid);
        // Returns the first tile's badge text. An empty grid yields an empty string instead of
        // failing, so waitFor can keep polling until the tiles load.
        return grid.getAdapter().getCount() == 0 ? "" : text(grid.getAdapter().getView(0, null, grid), R.id.txt_num);
    }

    @Test
    public void listsReceivedNotices() throws Exception {
        // patrol01 receives two notices. Only the first is unread, so only its unread marker is
        // visible.
        ReceiveNoticeActivity notices = noticeTab(login("patrol01", "123456"));
        ListView list = notices.findViewById(R.id.list_receive);
        waitFor(() -> rows(list) == 2 && row(list, 0).findViewById(R.id.txt_title) != null);
        assertEquals("停水通知", text(row(list, 0), R.id.txt_title));
        assertEquals("业主公告", text(row(list, 0), R.id.txt_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rel_haveNotice).getVisibility());
        assertEquals("排班调整", text(row(list, 1), R.id.txt_title));
        assertEquals("物业内部公告", text(row(list, 1), R.id.txt_content));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.rel_haveNotice).getVisibility());
    }

    @Test
    public void pagesAndRefreshesReceivedList() throws Exception {
        // Adds x10 through x20, which is 11 notices. Together with the two seeded ones that makes
        // 13, so the first page shows 10 and the next page brings 3.
        for (int i = 10; i < 21; i++) addNotice("x" + i, "2001-01-" + i + " 08:00:00");
        FramActivity fram = login("patrol01", "123456");
        RefreshListView list = noticeTab(fram).findViewById(R.id.list_receive);
        waitFor(() -> rows(list) == 10 && row(list, 0).findViewById(R.id.txt_title) != null);
        // The second tap on the tab, and the wait for the latest dialog to close, let the loading
        // from the first visit finish before the scroll asks for more.
        noticeTab(fram);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        scrollToEnd(list);
        waitFor(() -> rows(list) == 13);
        // x10 has the oldest date, 2001-01-10, so it ends up in the last of the 13 rows.
        assertEquals("通知x10", text(row(list, 12), R.id.txt_title));
        // Every notice is already shown, so a second load-more must leave the count at 13. The
        // wait only ensures that its loading dialog has closed.
        scrollToEnd(list);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(13, rows(list));

        addNotice("new", "2099-01-01 08:00:00");
        // The refresh reloads only the first page. The count drops back to 10, and the newest
        // notice, dated 2099, comes first.
        pullDown(list);
        waitFor(() -> rows(list) == 10);
        assertEquals("通知new", text(row(list, 0), R.id.txt_title));
    }

    @Test
    public void noticesOffShowsNoList() throws Exception {
        // patrol02 has notices switched off. The tab shows the no-data panel, and the home tile
        // only shows a toast instead of opening the list.
        FramActivity fram = login("patrol02", "123456");
        ReceiveNoticeActivity notices = noticeTab(fram);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.ll_noData).getVisibility());
        assertEquals(View.GONE, notices.findViewById(R.id.ll_haveData).getVisibility());

        click(fram, R.id.ll_main);
        GridView grid = tab(fram, "main").findViewById(R.id.imgGrid);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        assertEquals("该社区暂未开通公告权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeTileOpensReceivedList() throws Exception {
        // A home tile opens the list as a separate activity, and its back arrow is shown there.
        // Opening the unread row marks it read once the list is bound again.
        FramActivity fram = login("patrol01", "123456");
        GridView grid = tab(fram, "main").findViewById(R.id.imgGrid);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        ReceiveNoticeActivity notices = open(ReceiveNoticeActivity.class, started(fram, ReceiveNoticeActivity.class));
        ListView list = notices.findViewById(R.id.list_receive);
        waitFor(() -> rows(list) == 2 && row(list, 0).findViewById(R.id.txt_title) != null);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.nav_left).getVisibility());
        tapRow(list, 0);
        open(NoticeDetail.class, started(notices, NoticeDetail.class));
        waitFor(() -> row(list, 0).findViewById(R.id.rel_haveNotice).getVisibility() == View.GONE);
    }

    @Test
    public void opensNoticeAndMarksItRead() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        // The home badge starts at 1, the one unread notice. It must fall to 0 after the detail
        // screen marks that notice read.
        waitFor(() -> "1".equals(home(fram)));
        ReceiveNoticeActivity notices = noticeTab(fram);
        ListView list = notices.findViewById(R.id.list_receive);
        waitFor(() -> rows(list) == 2 && row(list, 0).findViewById(R.id.txt_title) != null);
        tapRow(list, 0);
        NoticeDetail detail = open(NoticeDetail.class, started(fram, NoticeDetail.class));
        assertEquals("停水通知", text(detail, R.id.txt_title));
        assertEquals("明日 9:00-12:00 小区停水，请提前储水。", text(detail, R.id.txt_content));
        assertEquals(1, ((ListView) detail.findViewById(R.id.list_pic)).getAdapter().getCount());
        waitFor(() -> "0".equals(home(fram)));
        // The read is stored per resident: the entry for 1001 in the reads map of n1 changes from
        // 0 to 1.
        assertEquals(1, stored("notices", "id", "n1").getJSONObject("reads").getIntValue("1001"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rel_haveNotice).getVisibility());
    }

    @Test
    public void noticeWithoutIdIsNotMarked() throws Exception {
        // Without an id extra, the detail screen does not try to mark anything read and shows the
        // toast instead.
        open(NoticeDetail.class, new Intent().putExtra("title", "停水通知").putExtra("isread", 0));
        assertEquals("id错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsSentNoticesWithCounts() throws Exception {
        // Row 0 has no action button. n3 has 1 read and 2 unread, and it offers a voice notice.
        // Row 2 offers its feedback record instead.
        ListView list = sentList();
        assertEquals("会议通知", text(row(list, 0), R.id.txt_title));
        assertEquals("物业内部公告", text(row(list, 0), R.id.txt_content));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_info).getVisibility());
        View n3 = row(list, 1);
        assertEquals("电梯维保", text(n3, R.id.txt_title));
        assertEquals("业主公告", text(n3, R.id.txt_content));
        assertEquals("已读1人", text(n3, R.id.txt_yidu));
        assertEquals("未读2人", text(n3, R.id.txt_weidu));
        assertEquals(View.VISIBLE, n3.findViewById(R.id.txt_info).getVisibility());
        assertEquals("语音通知", text(n3, R.id.txt_info));
        assertEquals("反馈记录", text(row(list, 2), R.id.txt_info));
        tapRow(list, 1);
        // Tapping a sent row opens the same detail screen as a received one, carrying the row's
        // title.
        assertEquals("电梯维保", started((Activity) list.getContext(), NoticeDetail.class).getStringExtra("title"));
    }

    private static PublicNotice compose(FramActivity fram) throws Exception {
        ReceiveNoticeActivity notices = noticeTab(fram);
        // The right nav button on the notices tab is the entry point for writing a new notice.
        click(notices, R.id.nav_right_btn);
        return open(PublicNotice.class, started(fram, PublicNotice.class));
    }

    private static void addPicture(PublicNotice pub) {
        // The last grid cell is the add button. Clicking it opens the camera or album chooser only
        // while there is still room for another picture.
        GridView grid = pub.findViewById(R.id.imgGrid);
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Uri write(Uri uri) throws Exception {
        // Creates the parent folders and writes a few bytes, so the file at the given path exists
        // with content. The URI is returned unchanged for chaining.
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return uri;
    }

    @Test
    public void publishesNoticeWithPictures() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        PublicNotice pub = compose(fram);
        type(pub, R.id.edt_title, "停电通知");
        type(pub, R.id.edt_content, "周日 8:00 停电。");
        click(pub, R.id.txt_neibu_notice);

        addPicture(pub);
        // The camera path reads the capture intent's EXTRA_OUTPUT and writes a file there before
        // returning RESULT_OK. The screen then starts UCrop, whose output file is written and
        // handed back. The counter reads 1/2 once the cropped picture is added.
        ShadowDialog.getLatestDialog().findViewById(R.id.Public_Maintain_Dialog_Camera).performClick();
        Intent camera = startedAction(pub, MediaStore.ACTION_IMAGE_CAPTURE);
        write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(pub).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = started(pub, UCropActivity.class);
        Uri out = write((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        shadowOf(pub).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        waitFor(() -> "1/2".equals(text(pub, R.id.txt_pic_num)));

        // Adding the file to Media.paths gives the album one picture, at grid position 0. The grid
        // itself is found by layout position: the second child of the first child of the content
        // view.
        Media.paths.add(write(Uri.fromFile(new File(pub.getCacheDir(), "album.png"))).getPath());
        addPicture(pub);
        ShadowDialog.getLatestDialog().findViewById(R.id.Public_Maintain_Dialog_Album).performClick();
        MediaActivity media = open(MediaActivity.class, started(pub, MediaActivity.class));
        GridView album = (GridView) ((ViewGroup) ((ViewGroup) media.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        album.performItemClick(null, 0, 0);
        Intent crop2 = started(media, UCropActivity.class);
        Uri out2 = write((Uri) crop2.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        shadowOf(media).receiveResult(crop2, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out2));
        waitFor(() -> "2/2".equals(text(pub, R.id.txt_pic_num)));
        // At 2/2 the add cell no longer opens the chooser, so the latest dialog must stay the same
        // object. Deleting the first picture brings the counter back to 1/2.
        Dialog chooser = ShadowDialog.getLatestDialog();
        addPicture(pub);
        assertSame(chooser, ShadowDialog.getLatestDialog());
        GridView grid = pub.findViewById(R.id.imgGrid);
        tap(grid.getAdapter().getView(0, null, grid), R.id.ImgDel);
        assertEquals("1/2", text(pub, R.id.txt_pic_num));

        click(pub, R.id.txt_publish);
        waitFor(pub::isFinishing);
        JSONObject saved = stored("notices", "title", "停电通知");
        assertEquals("周日 8:00 停电。", saved.getString("content"));
        assertEquals(1, saved.getIntValue("type"));
        // Only one picture is left when publishing, so the notice's picids must equal the id of
        // the last uploaded file.
        synchronized (server.state()) {
            JSONArray files = server.state().getJSONArray("files");
            assertEquals(files.getJSONObject(files.size() - 1).getString("id"), saved.getString("picids"));
        }
        ReceiveNoticeActivity notices = (ReceiveNoticeActivity) tab(fram, "notice");
        ListView sent = notices.findViewById(R.id.list_send);
        // After publishing, the notices tab switches to its sent panel. The new notice heads the
        // list, which has grown from 3 rows to 4.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.ll_background_send).getVisibility());
        waitFor(() -> rows(sent) == 4 && row(sent, 0).findViewById(R.id.txt_title) != null);
        assertEquals("停电通知", text(row(sent, 0), R.id.txt_title));
    }

    @Test
    public void composeNeedsTitleAndRight() throws Exception {
        // An empty title is rejected with a toast, and the screen stays open.
        PublicNotice pub = compose(login("patrol01", "123456"));
        type(pub, R.id.edt_content, "周日 8:00 停电。");
        click(pub, R.id.txt_publish);
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());

        // With notice_add set to 0 and a fresh login, the compose button only shows a toast and
        // opens nothing.
        setFlag("notice_add", 0);
        FramActivity fram = login("patrol01", "123456");
        ReceiveNoticeActivity notices = noticeTab(fram);
        click(notices, R.id.nav_right_btn);
        assertEquals("请联系社区管理员开通权限！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsSentNotice() throws Exception {
        ListView list = sentList();
        // Row 1 is n3. Edit opens the compose screen filled with n3's data. Content of only a
        // space is treated as empty.
        tap(row(list, 1), R.id.txt_edit);
        PublicNotice pub = open(PublicNotice.class, started((Activity) list.getContext(), PublicNotice.class));
        assertEquals("电梯维保", text(pub, R.id.edt_title));
        type(pub, R.id.edt_content, " ");
        click(pub, R.id.txt_publish);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());

        type(pub, R.id.edt_content, "3 栋电梯改为周六上午维保。");
        click(pub, R.id.txt_publish);
        waitFor(pub::isFinishing);
        assertEquals("3 栋电梯改为周六上午维保。", stored("notices", "id", "n3").getString("content"));
    }

    @Test
    public void deletesSentNotices() throws Exception {
        ListView list = sentList();
        // Row 0 is n5, and each delete asks for confirmation first. After the third delete the
        // list holds just the empty-state row, which has NoData_Txt_1 instead of a title.
        tap(row(list, 0), R.id.txt_delet);
        assertEquals("是否删除该公告?", dialogText());
        confirm();
        waitFor(() -> rows(list) == 2);
        assertNull(stored("notices", "id", "n5"));
        assertEquals("电梯维保", text(row(list, 0), R.id.txt_title));

        tap(row(list, 0), R.id.txt_delet);
        confirm();
        waitFor(() -> rows(list) == 1);
        tap(row(list, 0), R.id.txt_delet);
        confirm();
        waitFor(() -> row(list, 0).findViewById(R.id.NoData_Txt_1) != null);
        assertEquals("没有内容哦！", text(row(list, 0), R.id.NoData_Txt_1));
    }

    @Test
    public void rowActionsNeedTheirRights() throws Exception {
        // With all four row rights off, every row action must end in the toast alone. The dialog
        // must stay the one that was latest before, and no activity may be started.
        for (String flag : new String[]{"notice_edit", "notice_del", "notice_voice", "notice_voicelog"}) setFlag(flag, 0);
        ListView list = sentList();
        Dialog before = ShadowDialog.getLatestDialog();
        int[][] taps = {{1, R.id.txt_edit}, {1, R.id.txt_delet}, {1, R.id.txt_info}, {2, R.id.txt_info}};
        for (int[] t : taps) {
            // Resetting before each tap makes every assertion see that tap's toast, not an earlier
            // one.
            ShadowToast.reset();
            tap(row(list, t[0]), t[1]);
            assertEquals("请联系社区管理员开通权限！", ShadowToast.getTextOfLatestToast());
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void sendsVoiceNotice() throws Exception {
        ListView list = sentList();
        tap(row(list, 1), R.id.txt_info);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.versionNew) != null);
        // The pending count is n3's unread count of 2. After confirming, n3's voicestate becomes 1
        // and the community's voice balance ends at 8.
        assertEquals("当前待发送条数为：2，确定要语音通知该公告未读用户吗？", dialogText());
        confirm();
        waitFor(() -> stored("notices", "id", "n3").getIntValue("voicestate") == 1);
        synchronized (server.state()) {
            assertEquals(8, server.state().getJSONObject("voiceaccounts").getJSONObject("c01").getIntValue("balance"));
        }
        pullDown(list);
        // Once the voice notice is sent, a refreshed row 1 offers the feedback record instead of
        // the voice action.
        waitFor(() -> "反馈记录".equals(text(row(list, 1), R.id.txt_info)));
    }

    @Test
    public void voiceNoticeChecksBalanceAndState() throws Exception {
        synchronized (server.state()) {
            // A balance of 1 is below the 2 unread users, so the dialog only warns, and nothing is
            // sent.
            server.state().getJSONObject("voiceaccounts").getJSONObject("c01").put("balance", 1);
        }
        ListView list = sentList();
        tap(row(list, 1), R.id.txt_info);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.versionNew) != null);
        assertEquals("您当前剩余语音条数1条，不满足本次发送，请先增加条数后再发送语音通知！\n客服电话：400-000-0000", dialogText());
        Dialog low = ShadowDialog.getLatestDialog();
        low.dismiss();

        synchronized (server.state()) {
            server.state().getJSONObject("voiceaccounts").getJSONObject("c01").put("state", 0);
        }
        tap(row(list, 1), R.id.txt_info);
        // Comparing with the dismissed dialog makes the wait pass only for a new one. With the
        // voice account state at 0, confirming opens the dialer, and n3 is never sent.
        waitFor(() -> ShadowDialog.getLatestDialog() != low && ShadowDialog.getLatestDialog().findViewById(R.id.versionNew) != null);
        assertEquals("您的语音通知功能已关闭，请联系总部客服人员开启，客服电话：400-000-0000", dialogText());
        confirm();
        Intent dial = startedAction((Activity) list.getContext(), Intent.ACTION_DIAL);
        assertEquals("tel:400-000-0000", dial.getDataString());
        assertEquals(0, stored("notices", "id", "n3").getIntValue("voicestate"));
    }

    private static FeedBackActivity feedback() throws Exception {
        // Adds a voice log for n4 before the list loads. Row 2 is n4, and its feedback action
        // passes that id on.
        JSONObject log = JSON.parseObject("{noticeid:'n4',resident:'r01',isnec:1,time:'2001-01-01 08:00:00'}");
        synchronized (server.state()) {
            server.state().getJSONArray("voicelogs").add(log);
        }
        ListView list = sentList();
        tap(row(list, 2), R.id.txt_info);
        Intent intent = started((Activity) list.getContext(), FeedBackActivity.class);
        assertEquals("n4", intent.getStringExtra("id"));
        return open(FeedBackActivity.class, intent);
    }

    @Test
    public void readsVoiceFeedbackRecord() throws Exception {
        FeedBackActivity fb = feedback();
        // The feedback screen hosts its answered and unanswered pages through a
        // LocalActivityManager kept in its private field manager. Reflection reads that field to
        // reach the page activities.
        LocalActivityManager pages = ReflectionHelpers.getField(fb, "manager");
        AnswerActivity answered = (AnswerActivity) pages.getActivity("answer");
        ListView list = answered.findViewById(R.id.list_answer);
        waitFor(() -> rows(list) == 2 && row(list, 0).findViewById(R.id.txt_tel) != null
                && text(answered, R.id.txt_zong).length() > 0);
        // Two residents answered the call: one has read the notice and one has not. One resident
        // did not answer.
        assertEquals("已接听用户共2人，", text(answered, R.id.txt_zong));
        assertEquals("阅读公告1人，", text(answered, R.id.txt_read));
        assertEquals("未读公告1人。", text(answered, R.id.txt_read_no));
        assertEquals("王五", text(row(list, 0), R.id.txt_name));
        assertEquals("未读", text(row(list, 0), R.id.txt_state));
        assertEquals("张三", text(row(list, 1), R.id.txt_name));
        assertEquals("已读", text(row(list, 1), R.id.txt_state));

        click(fb, R.id.ll_noanswer);
        NotAnswerActivity unanswered = (NotAnswerActivity) pages.getActivity("notanswer");
        ListView list2 = unanswered.findViewById(R.id.list_answer);
        waitFor(() -> rows(list2) == 1 && row(list2, 0).findViewById(R.id.txt_tel) != null
                && text(unanswered, R.id.txt_info).length() > 0);
        assertEquals("未接听用户共1人。", text(unanswered, R.id.txt_info));
        assertEquals("13900000002", text(row(list2, 0), R.id.txt_tel));
    }

    @Test
    public void answeredListStopsAtLastPage() throws Exception {
        FeedBackActivity fb = feedback();
        AnswerActivity answered = (AnswerActivity) ReflectionHelpers.<LocalActivityManager>getField(fb, "manager").getActivity("answer");
        RefreshListView list = answered.findViewById(R.id.list_answer);
        waitFor(() -> rows(list) == 2 && row(list, 0).findViewById(R.id.txt_tel) != null);
        // Scrolling to the end starts a load that shows a loading dialog. No further page exists,
        // so the count stays at 2 and the title bar stays visible.
        scrollToEnd(list);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertEquals(2, rows(list));
        assertEquals(View.VISIBLE, answered.findViewById(R.id.ll_title).getVisibility());
    }

    @Test
    public void expiredLoginAsksToLogInAgain() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        // With a token the server rejects, the tab's load ends in the AgainLogin dialog and its
        // re-login message.
        XgBaseApp.token = "expired";
        noticeTab(fram);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgainLogin);
        assertEquals("登录失效了，请重新登录", text(ShadowDialog.getLatestDialog().findViewById(R.id.ll_background), R.id.almost_add));
    }
}
