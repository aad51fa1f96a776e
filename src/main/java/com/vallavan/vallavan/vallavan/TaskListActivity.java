/*
 * Shows a paged, filterable list of patrol tasks and also runs a chained upload of patrol pictures
 * stored locally as MyLitePal rows. It also offers an alarm call to a link man. Presenters report
 * back through the TViewUpdate callbacks: setViewContent takes task pages (what 0) and upload
 * steps (2, 3), setViewDataChange takes link-man results, the phone permission request and upload
 * results (0 to 4), and setViewHide ends a refresh or load-more when a result is empty or fails.
 * The shared field page decides whether a task result replaces the list (page 1) or is appended to
 * it. Upload progress is split between fields of uploadPicBean (noUplodPic, isCancle,
 * isLiuLiangClick) and the isuplod column of the local table, which is set back to 0 when a batch
 * finishes and in onDestroy.
 */
package com.vallavan.vallavan.vallavan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.PopAdapter;
import com.vallavan.vallavan.adapter.TaskListAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.LinkManBean;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.entity.PatrolTaskBean;
import com.vallavan.vallavan.present.FeedBackPersent;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.present.VallaVanDetailPresent;
import com.vallavan.vallavan.utils.DateUtil;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.GsonTools;
import com.vallavan.vallavan.utils.InternetUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.vallavan.vallavan.views.ViewNo;
import com.vallavan.vallavan.views.superrefresh.ScrollSuperRefreshLayout;
import com.vallavan.vallavan.views.superrefresh.SwipeHeader;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Implements TViewUpdate so the presenters built here can push Messages back to this screen, and
 * RequestLoadMoreListener so the adapter can ask for the next page when the list is scrolled to
 * its end.
 */
public class TaskListActivity extends BaseActivity implements TViewUpdate , BaseQuickAdapter.RequestLoadMoreListener{
    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;
    private TextView txt_left,txt_right;
    private ImageView img_alarm;
    private LinearLayout ll_title,ll_left,ll_right;
    private RecyclerView recycle_content;
    private SwipeHeader mSwipeHeader;
    /**
     * List handed to the adapter at start and again when an empty first page arrives; pages from
     * the server go to the adapter directly through setNewData or addData, so this list is not
     * always the one the adapter shows.
     */
    private List<PatrolTaskBean.ListBean> data;
    private TaskListAdapter taskListAdapter;
    /**
     * Pull-to-refresh container; its isRefreshing state is what the callbacks use to tell a pull
     * refresh from a load-more when a result comes back.
     */
    private ScrollSuperRefreshLayout mSwipeLayout;
    /**
     * Last task page received in setViewContent case 0.
     */
    private PatrolTaskBean patrolTaskBean;
    /**
     * Labels offered by the left popup; the text shown in txt_left is looked up in map_left, so
     * these labels and the keys put in initData must match exactly.
     */
    private String[] datas_left= {
            "全部", "待办", "正在进行", "已结束"};
    /**
     * Labels offered by the right popup, looked up in map_right the same way through the text of
     * txt_right.
     */
    private String[] datas_right = {
            "今日任务", "近三天任务", "近一周任务"};
    /**
     * Label-to-code tables filled in initData: the left table gives 0 to 3, the right table gives
     * 1 to 3, in the order of the label arrays.
     */
    private Map<String,Integer> map_left = new HashMap<>();
    private Map<String,Integer> map_right = new HashMap<>();

    /**
     * Next page to request. It starts at 1, goes up by one after each non-empty task page, and is
     * set back to 1 on pull refresh, on a filter choice and when an upload batch ends.
     */
    private int page = 1;
    private FeedBackPersent feedBackPersent;
    private XgBaseApp xgBaseApp;
    /**
     * Request code passed to AndPermission for the phone permission and matched again in the
     * permission listener.
     */
    private static final int REQUEST_CODE_PERMISSION_CALL_PHONE = 101;
    private VallaVanDetailPresent vallaVanDetailPresent;
    /**
     * Filled from the link man loaded in setViewDataChange case 1; linkPhone is dialled and
     * linkmanId goes into the alarm log.
     */
    private String linkPhone,linkmanId;
    /**
     * True once a link man has loaded, false after a failed load; the alarm button refetches the
     * link man while this is false.
     */
    private boolean isSuccessful = false;
    /**
     * Request code given to the settings dialog shown when the phone permission is always denied.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    private Button btn_upload;
    /**
     * Holds the picture-upload state that the upload callbacks read and change: the cancel flag,
     * the mobile-data consent flag and the running index noUplodPic.
     */
    private UploadPicBean uploadPicBean;
    private NoticePresent noticePresent;
    /**
     * Second instance of the same presenter class, used only for addTaskRecord;
     * vallaVanDetailPresent handles the link man and the alarm log.
     */
    private VallaVanDetailPresent present;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData reads xgBaseApp; initListener runs
        // last because it uses the adapter and the views found in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        initTitle();
        initView();
        initData();
        initSwip();
        initListener();
    }

    /**
     * Wires the title fragment: the left button closes the screen, the right text opens
     * NewFeedBackActivity, and the right button does nothing.
     */
    private void initTitle() {
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("巡更任务");
        fgmtNavTitle.setRightTxVDisplay(View.VISIBLE);
        fgmtNavTitle.setRightTxVContent("问题反馈",getResources().getColor(R.color.xunbg));
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View v) {

            }

            @Override
            public void onLeftBtnEvent(View v) {
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View v) {
                Intent feedIntent= new Intent(TaskListActivity.this , NewFeedBackActivity.class);
                startActAnim(feedIntent);
            }

        });
    }

    /**
     * Builds the presenters used by the upload chain and sets up the task list with its adapter
     * and empty view.
     */
    private void initView() {
        noticePresent = new NoticePresent(this , this);
        present = new VallaVanDetailPresent(this , this);
        xgBaseApp = (XgBaseApp) getApplication();
        txt_left = findViewById(R.id.txt_left);
        txt_right = findViewById(R.id.txt_right);
        img_alarm = findViewById(R.id.img_alarm);
        ll_title = findViewById(R.id.ll_title);
        ll_left = findViewById(R.id.ll_left);
        ll_right = findViewById(R.id.ll_right);
        recycle_content = findViewById(R.id.recycle_content);
        btn_upload = findViewById(R.id.btn_upload);
        recycle_content.setLayoutManager(new LinearLayoutManager(this));
        data = new ArrayList<>() ;
        taskListAdapter = new TaskListAdapter(data);
        // Binds the adapter to the RecyclerView so its load-more and empty view can attach to it.
        taskListAdapter.bindToRecyclerView(recycle_content);
        taskListAdapter.openLoadAnimation(4);
        // Item animation plays only the first time an item appears, and the first 6 items are
        // shown without it.
        taskListAdapter.isFirstOnly(true);
        taskListAdapter.setNotDoAnimationCount(6);
        taskListAdapter.setEmptyView(ViewNo.showNoView(this, "暂无数据",R.drawable.nodata));
        recycle_content.setAdapter(taskListAdapter);
        uploadPicBean = new UploadPicBean(this);
    }

    /**
     * Fills the label-to-code tables before any request, because every later fetch looks the shown
     * labels up in them.
     */
    private void initData() {
        map_left.put("全部",0);
        map_left.put("待办",1);
        map_left.put("正在进行",2);
        map_left.put("已结束",3);
        map_right.put("今日任务",1);
        map_right.put("近三天任务",2);
        map_right.put("近一周任务",3);

        vallaVanDetailPresent = new VallaVanDetailPresent(this, this);
        feedBackPersent = new FeedBackPersent(this , this);
        // Loads the link man in the background with flag 0; the alarm button passes 1 instead, and
        // setViewDataChange opens the call dialog only when msg.arg1 is 1.
        vallaVanDetailPresent.getLinkMan("http://api.example/patrolling/getLinkMan", 0);
        // First page of tasks, requested with codes 0 and 1, the same codes that map_left and
        // map_right give the first entries of datas_left and datas_right; page is already 1, so
        // the result replaces the list.
        feedBackPersent.patrolTask(xgBaseApp.getManagerid() ,0, XgBaseApp.getToken() , "http://api.example/patrolling/getTasksByPage",0, 1,1);

    }


    /**
     * Sets up pull-to-refresh; the layout's own load-more is turned off because loading further
     * pages is done by the adapter.
     */
    private void initSwip() {
        mSwipeLayout = findViewById(R.id.mSwipe);
        mSwipeHeader=new SwipeHeader(this);
        mSwipeLayout.setHeaderView(mSwipeHeader.getView());
        mSwipeLayout.setLoadMore(false);
        mSwipeLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over at page 1 using the filters currently shown. Example: with
                // txt_left on datas_left[2] and txt_right on datas_right[1], both lookups give 2,
                // so page 1 is requested with codes 2 and 2.
                mSwipeHeader.onRefresh();
                page =1;
                feedBackPersent.patrolTask(xgBaseApp.getManagerid() ,1, XgBaseApp.getToken() , "http://api.example/patrolling/getTasksByPage", map_left.get(txt_left.getText().toString()), map_right.get(txt_right.getText().toString()), page);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                // Passes the pull state to the header so it can update its look.
                mSwipeHeader.PullEnable(enable);
            }
        });
    }

    /**
     * Hooks up the two filter popups, task item clicks, the alarm button, load-more and the upload
     * button.
     */
    private void initListener() {
        ll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(0);
            }
        });
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(1);
            }
        });

        taskListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The task start and end strings get ":00" appended before conversion, so a value
                // with hours and minutes only gets a seconds field for DateUtil.dateToStamp.
                long taskStartDate = DateUtil.dateToStamp(taskListAdapter.getData().get(position).getTaskstartdate()+":00");
                long taskEndDate = DateUtil.dateToStamp(taskListAdapter.getData().get(position).getTaskenddate()+":00");
                // Current time is taken once here and sent with the task's start and end stamps,
                // so TaskDetailActivity gets all three values from the same moment.
                long currentTime = System.currentTimeMillis();
                LogUtils.i("任务时间",taskStartDate+"");
                LogUtils.i("当前时间",currentTime+"");
                Intent intent = new Intent(TaskListActivity.this , TaskDetailActivity.class);
                intent.putExtra("id" , taskListAdapter.getData().get(position).getId());
                intent.putExtra("tasktime" , taskListAdapter.getData().get(position).getTasktime());
                intent.putExtra("startTime" , taskStartDate);
                intent.putExtra("endTime" , taskEndDate);
                intent.putExtra("currentTime" , currentTime);
                intent.putExtra("taskstate" , taskListAdapter.getData().get(position).getTaskstate());
                startActAnim(intent);
            }
        });
        img_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded link man the call dialog opens at once if a phone number exists;
                // otherwise the link man is fetched again with flag 1, so its result opens the
                // dialog through setViewDataChange case 1.
                if (isSuccessful){
                    if (!TextUtils.isEmpty(linkPhone)){
                        showChangeAcout();
                    }else{
                        ToastUtil.ShowError(TaskListActivity.this , "暂无报警电话",1);
                    }
                }else {
                    vallaVanDetailPresent.getLinkMan("http://api.example/patrolling/getLinkMan", 1);
                }
            }
        });
        // Registers this activity as the adapter's load-more listener, which triggers
        // onLoadMoreRequested.
        taskListAdapter.setOnLoadMoreListener(this, recycle_content);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an upload from the list screen with zero times, empty location and task
                // ids, isChongShi false and submitType 0; uploadPicBean.clickUploadBefore takes
                // the flow from there.
                Map<String,Object> map = new HashMap<>();
                map.put("currentTime", 0);
                map.put("startTime", 0);
                map.put("endTime", 0);
                map.put("isChongShi", false);
                map.put("submitType", 0);
                map.put("locationid", "");
                map.put("taskid", "");
                uploadPicBean.clickUploadBefore(TaskListActivity.this , map);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        LogUtils.i("进入了加载更多的回调page = ",page+"");
        feedBackPersent.patrolTask(xgBaseApp.getManagerid() , 0, XgBaseApp.getToken() , "http://api.example/patrolling/getTasksByPage",map_left.get(txt_left.getText().toString()), map_right.get(txt_right.getText().toString()), page);
    }

    /**
     * 拨打电话提示框
     */
    public void showChangeAcout(){
        // Builds the alarm-call dialog from a custom layout; the two text views act as cancel and
        // confirm and the middle one shows linkPhone.
        LinearLayout layout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_update_dialog,null);//获取自定义布局
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window attributes and content view are set. The width is
        // 70 percent of the display, e.g. 1080 px gives 756 px.
        dialog.show();
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(display.getWidth() * 0.7); //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(layout);
        TextView btn_No = layout.findViewById(R.id.later);
        TextView btn_Yes = layout.findViewById(R.id.rightNow);
        TextView txt_phone = layout.findViewById(R.id.versionNew);
        txt_phone.setText(linkPhone);
        txt_phone.setTextColor(getResources().getColor(R.color.text_gray));
        btn_Yes.setText("确定");
        btn_No.setText("取消");
        btn_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm logs the alarm (current time, linkmanId, alarm type 1) through
                // saveAlarmLog; the call itself follows when setViewDataChange receives what 0 and
                // asks for the phone permission.
                Map<String ,Object> map = new HashMap<>();
                map.put("alarmdate", DateUtil.getCurrentTime());
                map.put("linkman", linkmanId);
                map.put("alarmtype", 1);
                dialog.dismiss();
                vallaVanDetailPresent.saveAlarmLog("http://api.example/patrolling/savealarmlog", GsonTools.toJson(map));
            }
        });
    }


    /**
     * Shows AndPermission's rationale dialog when the system says an explanation is needed before
     * asking again.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            AndPermission.rationaleDialog(TaskListActivity.this, rationale).show();
        }
    };
    /**
     * Permission results for the phone request; only REQUEST_CODE_PERMISSION_CALL_PHONE is
     * handled.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode){
                case REQUEST_CODE_PERMISSION_CALL_PHONE:
                    try {
                        // ACTION_DIAL opens the dialer with linkPhone filled in and leaves placing
                        // the call to the user; any exception from starting it is caught and
                        // printed.
                        Intent intent=new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + linkPhone));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A denial shows an error toast; if the user chose never to be asked again, the
            // default dialog leading to the app settings is shown under REQUEST_CODE_SETTING.
            switch (requestCode){
                case REQUEST_CODE_PERMISSION_CALL_PHONE:
                    ToastUtil.ShowError(TaskListActivity.this ,"获取电话权限失败，功能不可用!",1);
                    break;
            }

            if (AndPermission.hasAlwaysDeniedPermission(TaskListActivity.this, deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(TaskListActivity.this, REQUEST_CODE_SETTING).show();

            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 筛选框
     */
    private void showPopupView(final int flag) {
        // Opens the left (flag 0) or right (flag 1) filter list under its header; both popups take
        // the width of ll_left.
        View popupView = getLayoutInflater().inflate(R.layout.taskpopupwindow, null);
        ListView list = popupView.findViewById(R.id.list);
        PopAdapter popAdapter = new PopAdapter(this);
        if(flag==0){
            popAdapter.setData( datas_left);
        }else{
            popAdapter.setData( datas_right);
        }

        list.setAdapter(popAdapter);
        final PopupWindow window = new PopupWindow(popupView, ll_left.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focusable and outside-touchable lets a tap outside the popup
        // close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        if(flag==0){
            window.showAsDropDown(ll_left,0,0);
        }else{
            window.showAsDropDown(ll_right,0,0);
        }

        // 监听ListView每项的点击事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The arrow drawable needs its bounds set, because setCompoundDrawables uses the
                // drawable's bounds as they are.
                Drawable rightDrawable = getResources().getDrawable(
                        R.drawable.arrow_bottom_gray);
                rightDrawable.setBounds(0, 0,
                        rightDrawable.getMinimumWidth(),
                        rightDrawable.getMinimumHeight());
                // A new filter always starts over at page 1, so the result replaces the list.
                page = 1;
                if(flag==0){
                    txt_left.setCompoundDrawables(null, null,
                            rightDrawable, null);
                    // The label is set before the lookup, so the request uses the new code.
                    // Example: choosing position 3 sets datas_left[3] and map_left gives 3.
                    txt_left.setText(datas_left[position]);
                    feedBackPersent.patrolTask(xgBaseApp.getManagerid() ,0, XgBaseApp.getToken() , "http://api.example/patrolling/getTasksByPage", map_left.get(txt_left.getText().toString()), map_right.get(txt_right.getText().toString()), 1);
                }else{
                    txt_right.setCompoundDrawables(null, null,
                            rightDrawable, null);
                    // Same for the right filter. Example: choosing position 1 sets datas_right[1]
                    // and map_right gives 2.
                    txt_right.setText(datas_right[position]);
                    feedBackPersent.patrolTask(xgBaseApp.getManagerid() ,0, XgBaseApp.getToken() , "http://api.example/patrolling/getTasksByPage", map_left.get(txt_left.getText().toString()), map_right.get(txt_right.getText().toString()), 1);
                }
                // Closes the popup once the fetch for the chosen filter has started.
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
    }
    @Override
    public void setViewShow(Message msg) {

    }

    /**
     * Called when a task fetch produces no content: it ends whichever of pull refresh or load-more
     * is running.
     */
    @Override
    public void setViewHide(Message msg) {
        // For what 99999, load-more is marked as ended; on page 1 the list is also emptied, so a
        // filter with no tasks shows the empty view and no stale rows.
        if (msg.what == 99999){
            if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                mSwipeHeader.overRef();
                mSwipeLayout.setRefreshing(false);
            }else{
                if (taskListAdapter.isLoading()) {
                    taskListAdapter.loadMoreEnd();
                }
            }
            if (page == 1) {
                data.clear();
                taskListAdapter.setNewData(data);
            }
        }else  if (msg.what == 99998){
            if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                mSwipeHeader.overRef();
                mSwipeLayout.setRefreshing(false);
            }else{
                if (taskListAdapter.isLoading()) {
                    taskListAdapter.loadMoreFail();
                }
            }
        }
    }

    @Override
    public void setViewContent(Message msg) {
        // Task pages come as what 0; upload steps come as 2 (add a task record for an uploaded
        // picture) and 3 (handle a picture result during a batch).
        switch (msg.what){
            case 0:
                patrolTaskBean = (PatrolTaskBean) msg.obj;
                // A non-empty page replaces the list when page is 1 and is appended otherwise.
                // Example: 10 tasks on page 1 replace the list and page becomes 2; the next
                // load-more appends and page becomes 3.
                if (patrolTaskBean.getList() != null && patrolTaskBean.getList().size() > 0) {
                    if (page == 1) {
                        taskListAdapter.setNewData(patrolTaskBean.getList());
                    } else {
                        taskListAdapter.addData(patrolTaskBean.getList());
                    }
                    if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                        mSwipeHeader.overRef();
                        mSwipeLayout.setRefreshing(false);
                    }else{
                        if (taskListAdapter.isLoading()) {
                            taskListAdapter.loadMoreComplete();
                        }
                    }
                    // Turns load-more off when the loaded rows do not fill the screen, so a short
                    // first page does not trigger another request.
                    taskListAdapter.disableLoadMoreIfNotFullPage();
                    page++;
                } else {
                    // An empty page leaves page unchanged and marks load-more as ended.
                    if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                        mSwipeHeader.overRef();
                        mSwipeLayout.setRefreshing(false);
                    }else{
                        if (taskListAdapter.isLoading()) {
                            taskListAdapter.loadMoreEnd();
                        }
                    }
                }
                break;
            case 2:
                // The message map carries the uploaded picture's position, ids and server url, the
                // list of local rows and the submit type.
                HashMap<String,Object> mapAll = (HashMap<String, Object>) msg.obj;
                final String posPicAll = (String) mapAll.get("pos");
                String roadsidAll = mapAll.get("roadsid").toString();
                String stripidAll = mapAll.get("stripid").toString();
                 String taskid = mapAll.get("taskid").toString();
                String communityid = mapAll.get("communityid").toString();
                String propertyid = mapAll.get("propertyid").toString();
                String jobid = mapAll.get("jobid").toString();
                String routeid = mapAll.get("routeid").toString();
                String time = "" + mapAll.get("time").toString();
                String url = mapAll.get("url").toString();
                final List<MyLitePal> litePalList = (List<MyLitePal>)mapAll.get("litePalList");
                final int submitType = (int) mapAll.get("submitType");
                // The task-record body sends the route id under routeid, roadsid as planid and
                // stripid as locationid, with locationstate "1", an empty position and creater,
                // and the current time as sorttime.
                Map<String,String> params=new HashMap<String,String>();
                params.put("communityid", communityid);
                params.put("propertyid", propertyid);
                params.put("jobid", jobid);
                params.put("routeid", routeid);
                params.put("planid", roadsidAll);
                params.put("locationid", stripidAll);
                params.put("patrollingpics", url);
                params.put("locationstate", "1");
                params.put("longitude", "");
                params.put("latitude", "");
                params.put("sorttime", ""+DateUtil.stampToDate(System.currentTimeMillis()+""));
                params.put("creater","");
                params.put("taskid",taskid);
                // Also passes the local rows, picture position and ids so the presenter's result
                // can continue the upload chain.
                present.addTaskRecord(submitType, litePalList, posPicAll, url, 1, "http://api.example/patrolling/addTaskRecord", GsonTools.toJson(params), roadsidAll, stripidAll, taskid);
            break;
            case 3:
                // Ignored once uploadPicBean.isCancle is set, so a cancelled batch stops advancing
                // here.
                if (!uploadPicBean.isCancle) {
                    Map<String,Object> map = (Map<String, Object>) msg.obj;
                    String stripid    = map.get("stripid").toString();
                    String pos    = map.get("pos").toString();
                    String taskid1 = map.get("taskid").toString();
                    List<MyLitePal> litepal = (List<MyLitePal>) map.get("litePalList");
                    int submitTypes = (int) map.get("submitType");
                    ContentValues valuesAll = new ContentValues();
                    valuesAll.put("isuplod", 1);
                    // Marks only the row matching this task, strip and picture position as handled
                    // (isuplod 1) without setting its state, so the row still counts as not
                    // uploaded.
                    DataSupport.updateAll(MyLitePal.class, valuesAll, "taskid = ? and stripid = ? and pospic = ?", taskid1,stripid,pos+"");
                    // Counts over every row in the table: rows with state 0 are still waiting,
                    // rows with isuplod 1 have been handled in this batch.
                    List<MyLitePal> myLitepals = DataSupport.findAll(MyLitePal.class);
                    if (myLitepals != null && myLitepals.size() > 0) {
                        List<Integer> picState = new ArrayList<>();
                        List<Integer> picIsUplod = new ArrayList<>();
                        for (int i = 0; i < myLitepals.size(); i++) {
                            if (myLitepals.get(i).getState() == 0) {
                                picState.add(myLitepals.get(i).getState());
                            }
                            if (myLitepals.get(i).getIsuplod() == 1) {
                                picIsUplod.add(myLitepals.get(i).getIsuplod());
                            }
                            LogUtils.i("上传照片失败picIsUplod" , "picIsUplod "+myLitepals.get(i).getIsuplod());
                        }
                        // The batch is over when the handled count equals the size of
                        // UploadPicBean.noUploadPic. Example: with 3 pending pictures, the third
                        // report raises the handled count to 3 and the batch ends.
                        if (picIsUplod.size() == UploadPicBean.noUploadPic.size()) {
                            // setViewRefresh gets the number of rows still at state 0.
                            uploadPicBean.setViewRefresh(picState.size());
                            uploadPicBean.isLiuLiangClick = false;
                            // isuplod is reset to 0 for this task so the next batch's completion
                            // count starts from zero, then page 1 is fetched with the filters
                            // shown.
                            ContentValues values = new ContentValues();
                            values.put("isuplod", 0);
                            DataSupport.updateAll(MyLitePal.class, values, "taskid = ?", taskid1);
                            page = 1;
                            feedBackPersent.patrolTask(xgBaseApp.getManagerid() ,0, XgBaseApp.getToken() , "http://api.example/patrolling/getTasksByPage", map_left.get(txt_left.getText().toString()), map_right.get(txt_right.getText().toString()), 1);
                        }else {
                            // Otherwise the shared index moves to the next row of litepal; the
                            // bound check stops at the end of that list.
                            uploadPicBean.noUplodPic++;
                            if (uploadPicBean.noUplodPic < litepal.size()) {
                                int state = litepal.get(uploadPicBean.noUplodPic).getState();
                                int pos1 = litepal.get(uploadPicBean.noUplodPic).getPospic();
                                String time1 = litepal.get(uploadPicBean.noUplodPic).getTime() + "";
                                String taskidup = litepal.get(uploadPicBean.noUplodPic).getTaskid();
                                String roadsid = litepal.get(uploadPicBean.noUplodPic).getRoadsid();
                                String communityidup = litepal.get(uploadPicBean.noUplodPic).getCommunityid();
                                String propertyidup = litepal.get(uploadPicBean.noUplodPic).getPropertyid();
                                String jobidup = litepal.get(uploadPicBean.noUplodPic).getJobid();
                                String routeidup = litepal.get(uploadPicBean.noUplodPic).getRouteid();
                                // A row is sent only when its state is 0, that is, not yet
                                // uploaded.
                                if (state == 0) {
                                    // Network type 1 uploads at once, the mobile types check
                                    // isLiuLiangClick, and any other value shows the no-network
                                    // view.
                                    int NetType = InternetUtil.getNetworkState(this);
                                   if (NetType == 1) {//wifi
                                        LogUtils.i("UploadPicBean", "流量dialogUploadPicBean");
                                       LogUtils.i("循环上传照片", "for准备去上传" );
                                        noticePresent.pictureUploadVallaVan(submitTypes, litepal, time1, 1, litepal.get(uploadPicBean.noUplodPic).getPicurl(), roadsid, litepal.get(uploadPicBean.noUplodPic).getStripid(), pos1, taskidup, communityidup, propertyidup, jobidup, routeidup);
                                    } else {
                                        if (NetType == 2 || NetType == 3 || NetType == 4 || NetType == 5) {//流量
                                            // On mobile data the upload goes ahead only once
                                            // isLiuLiangClick is set. Otherwise setViewMobileData is shown
                                            // and the chain waits there.
                                            if (uploadPicBean.isLiuLiangClick){
                                                noticePresent.pictureUploadVallaVan(submitTypes, litepal, time1, 1, litepal.get(uploadPicBean.noUplodPic).getPicurl(), roadsid, litepal.get(uploadPicBean.noUplodPic).getStripid(), pos1, taskidup, communityidup, propertyidup, jobidup, routeidup);
                                            }else{
                                                uploadPicBean.setViewMobileData();
                                            }
                                        }else{//无网络
                                            uploadPicBean.setViewNoNetwork();
                                        }
                                    }
                                }
                            }
                         }
                       }
                    }
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {
        // Link-man results come as 1 and 2, the phone permission request as 0, a successful
        // picture upload as 4 and a failed one as 3.
        switch (msg.what){
            case 0:
                // Reached after the alarm log is saved; the permission listener opens the dialer
                // once CALL_PHONE is granted.
                AndPermission.with(this).requestCode(REQUEST_CODE_PERMISSION_CALL_PHONE).permission("android.permission.CALL_PHONE").callback(listener).rationale(rationaleListener).start();
                break;
            case 4:
                // Result of one successful picture upload, with the server url and the ids that
                // pick out its local row.
                Map<String, Object> mapUp = (HashMap<String, Object>) msg.obj;
                String roadsid = mapUp.get("roadsid").toString();
                String stripid = mapUp.get("stripid").toString();
                String taskid = mapUp.get("taskid").toString();
                String type = mapUp.get("type").toString();
                String url = mapUp.get("url").toString();
                String posPic = mapUp.get("pos").toString();
                List<MyLitePal> litepal = (List<MyLitePal>) mapUp.get("litePalList");
                int submitType = (int) mapUp.get("submitType");
                ContentValues valuesAll = new ContentValues();
                valuesAll.put("state", 1);
                valuesAll.put("url", url);
                valuesAll.put("isuplod", 1);
                // The row is marked uploaded (state 1), given its url and counted as handled
                // before the cancel check, so a success is stored even after the batch is
                // cancelled.
                DataSupport.updateAll(MyLitePal.class, valuesAll, "taskid = ? and stripid = ? and pospic = ?", taskid, stripid, posPic);
                if (!uploadPicBean.isCancle) {
                    List<MyLitePal> myLitepal = DataSupport.findAll(MyLitePal.class);
                    if (myLitepal != null && myLitepal.size() > 0) {
                        List<Integer> picState1 = new ArrayList<>();
                        List<Integer> picIsUplod = new ArrayList<>();
                        for (int i = 0; i < myLitepal.size(); i++) {
                            if (myLitepal.get(i).getState() == 0) {
                                picState1.add(myLitepal.get(i).getState());
                            }
                            if (myLitepal.get(i).getIsuplod() == 1) {
                                picIsUplod.add(myLitepal.get(i).getIsuplod());
                            }
                            LogUtils.i("提交成功picIsUplod" , "picIsUplod "+myLitepal.get(i).getIsuplod());
                        }
                        // picNum counts successful uploads for the progress display refreshed by
                        // setViewProgress.
                        UploadPicBean.picNum ++;
                        uploadPicBean.setViewProgress();
                        // Same batch-end test as for a failed picture: the handled count over the
                        // whole table against the size of UploadPicBean.noUploadPic.
                        if (picIsUplod.size() == UploadPicBean.noUploadPic.size()) {
                            // setMyView gets the number of rows still at state 0, then the handled
                            // marks for this task are set back to 0 and page 1 is fetched again.
                            uploadPicBean.setMyView(picState1.size());
                            uploadPicBean.isLiuLiangClick = false;
                            ContentValues values1 = new ContentValues();
                            values1.put("isuplod", 0);
                            DataSupport.updateAll(MyLitePal.class, values1, "taskid = ?", taskid);
                            page = 1;
                            feedBackPersent.patrolTask(xgBaseApp.getManagerid() ,0, XgBaseApp.getToken() , "http://api.example/patrolling/getTasksByPage", map_left.get(txt_left.getText().toString()), map_right.get(txt_right.getText().toString()), 1);
                        }else {
                            // Not finished: move the shared index and send the next row at state 0
                            // under the same network and mobile-data rules as the other upload
                            // steps.
                            uploadPicBean.noUplodPic++;
                            if (uploadPicBean.noUplodPic < litepal.size()) {
                                int state = litepal.get(uploadPicBean.noUplodPic).getState();
                                int pos1 = litepal.get(uploadPicBean.noUplodPic).getPospic();
                                String time = litepal.get(uploadPicBean.noUplodPic).getTime() + "";
                                String taskidup = litepal.get(uploadPicBean.noUplodPic).getTaskid();
                                String roadsid1 = litepal.get(uploadPicBean.noUplodPic).getRoadsid();
                                String communityidup = litepal.get(uploadPicBean.noUplodPic).getCommunityid();
                                String propertyidup = litepal.get(uploadPicBean.noUplodPic).getPropertyid();
                                String jobidup = litepal.get(uploadPicBean.noUplodPic).getJobid();
                                String routeidup = litepal.get(uploadPicBean.noUplodPic).getRouteid();
                                if (state == 0) {
                                    int NetType = InternetUtil.getNetworkState(this);
                                    if (NetType == 1) {//wifi
                                        LogUtils.i("UploadPicBean", "流量dialogUploadPicBean");
                                        LogUtils.i("循环上传照片", "for准备去上传" );
                                        noticePresent.pictureUploadVallaVan(submitType, litepal, time, 1, litepal.get(uploadPicBean.noUplodPic).getPicurl(), roadsid1, litepal.get(uploadPicBean.noUplodPic).getStripid(), pos1, taskidup, communityidup, propertyidup, jobidup, routeidup);
                                    } else {
                                        if (NetType == 2 || NetType == 3 || NetType == 4 || NetType == 5) {//流量
                                            if (uploadPicBean.isLiuLiangClick){
                                                noticePresent.pictureUploadVallaVan(submitType, litepal, time, 1, litepal.get(uploadPicBean.noUplodPic).getPicurl(), roadsid1, litepal.get(uploadPicBean.noUplodPic).getStripid(), pos1, taskidup, communityidup, propertyidup, jobidup, routeidup);
                                            }else{
                                                uploadPicBean.setViewMobileData();
                                            }
                                        }else{//无网络
                                            uploadPicBean.setViewNoNetwork();
                                        }
                                    }
                                }
                            }
                          }
                        }
                    }
                break;
            // A failed link-man load clears isSuccessful, so the next alarm tap tries again.
            case 2://联系人
                isSuccessful = false;
                break;
            case 1:
                isSuccessful = true;
                // Keeps the link man's id and phone for the alarm log and the dial.
                LinkManBean linkManBean = (LinkManBean) msg.obj;
                linkmanId = linkManBean.getId();
                linkPhone = linkManBean.getPhone();
                // Only a load started from the alarm button opens the dialog; the one started from
                // initData just stores the data.
                if (msg.arg1 == 1){
                    if (!TextUtils.isEmpty(linkPhone)){
                        showChangeAcout();
                    }else{
                        ToastUtil.ShowError(TaskListActivity.this , "暂无报警电话",1);
                    }
                }
                break;
            // A failed picture upload during a batch: the row is counted as handled without
            // changing its state, so it stays at state 0 in the count passed to setMyView.
            case 3:
                if (!uploadPicBean.isCancle){
                    Map<String,Object> map = (Map<String, Object>) msg.obj;
                    String taskidNew = map.get("taskid").toString();
                    String stripidNew    = map.get("stripid").toString();
                    String posNew    = map.get("pos").toString();
                    List<MyLitePal> mylitepal = (List<MyLitePal>) map.get("litePalList");
                    int submitTypes = (int) map.get("submitType");
                    ContentValues valuesAls = new ContentValues();
                    valuesAls.put("isuplod", 1);
                    // Same row match as for a success: task id, strip id and picture position.
                    DataSupport.updateAll(MyLitePal.class, valuesAls, "taskid = ? and stripid = ? and pospic = ?", taskidNew,stripidNew,posNew);
                    List<MyLitePal> myLitepals = DataSupport.findAll(MyLitePal.class);
                    if (myLitepals != null && myLitepals.size() > 0) {
                        List<Integer> picState = new ArrayList<>();
                        List<Integer> picIsUplod = new ArrayList<>();
                        for (int i = 0; i < myLitepals.size(); i++) {
                            if (myLitepals.get(i).getState() == 0) {
                                picState.add(myLitepals.get(i).getState());
                            }
                            if (myLitepals.get(i).getIsuplod() == 1) {
                                picIsUplod.add(myLitepals.get(i).getIsuplod());
                            }
                            LogUtils.i("提交失败picIsUplod" , "picIsUplod "+myLitepals.get(i).getIsuplod());
                        }
                        // When the batch ends here the result goes to setMyView, as in case 4; the
                        // same step in setViewContent uses setViewRefresh.
                        if (picIsUplod.size() == UploadPicBean.noUploadPic.size()) {
                            uploadPicBean.setMyView(picState.size());
                            uploadPicBean.isLiuLiangClick = false;
                            ContentValues values = new ContentValues();
                            values.put("isuplod", 0);
                            DataSupport.updateAll(MyLitePal.class, values, "taskid = ?", taskidNew);
                            page = 1;
                            feedBackPersent.patrolTask(xgBaseApp.getManagerid() ,0, XgBaseApp.getToken() , "http://api.example/patrolling/getTasksByPage", map_left.get(txt_left.getText().toString()), map_right.get(txt_right.getText().toString()), 1);
                        }else {
                            // Moves to the next row and continues the chain as in case 4.
                            uploadPicBean.noUplodPic++;
                            if (uploadPicBean.noUplodPic < mylitepal.size()) {
                                int state = mylitepal.get(uploadPicBean.noUplodPic).getState();
                                int pos1 = mylitepal.get(uploadPicBean.noUplodPic).getPospic();
                                String time = mylitepal.get(uploadPicBean.noUplodPic).getTime() + "";
                                String taskidup = mylitepal.get(uploadPicBean.noUplodPic).getTaskid();
                                String roadsid1 = mylitepal.get(uploadPicBean.noUplodPic).getRoadsid();
                                String communityidup = mylitepal.get(uploadPicBean.noUplodPic).getCommunityid();
                                String propertyidup = mylitepal.get(uploadPicBean.noUplodPic).getPropertyid();
                                String jobidup = mylitepal.get(uploadPicBean.noUplodPic).getJobid();
                                String routeidup = mylitepal.get(uploadPicBean.noUplodPic).getRouteid();
                                if (state == 0) {
                                    int NetType = InternetUtil.getNetworkState(this);
                                   if (NetType == 1) {//wifi
                                        LogUtils.i("UploadPicBean", "流量dialogUploadPicBean");
                                       LogUtils.i("循环上传照片", "for准备去上传" );
                                        noticePresent.pictureUploadVallaVan(submitTypes, mylitepal, time, 1, mylitepal.get(uploadPicBean.noUplodPic).getPicurl(), roadsid1, mylitepal.get(uploadPicBean.noUplodPic).getStripid(), pos1, taskidup, communityidup, propertyidup, jobidup, routeidup);
                                    } else {
                                        if (NetType == 2 || NetType == 3 || NetType == 4 || NetType == 5) {//流量
                                            if (uploadPicBean.isLiuLiangClick){
                                                noticePresent.pictureUploadVallaVan(submitTypes, mylitepal, time, 1, mylitepal.get(uploadPicBean.noUplodPic).getPicurl(), roadsid1, mylitepal.get(uploadPicBean.noUplodPic).getStripid(), pos1, taskidup, communityidup, propertyidup, jobidup, routeidup);
                                            }else{
                                                uploadPicBean.setViewMobileData();
                                            }
                                        }else{//无网络
                                            uploadPicBean.setViewNoNetwork();
                                        }
                                    }
                                }
                            }
                         }
                       }
                     }
                break;
        }
    }

    /**
     * 跳转下一个页面
     *
     * @param msg
     */
    @Override
    public void viewGoNext(Message msg) {

    }

    /**
     * 返回上一页
     *
     * @param msg
     */
    @Override
    public void viewToBack(Message msg) {
        // Only what 10000 is handled; it shows the base activity's showDialog.
        if (msg.what == 10000){
            showDialog(TaskListActivity.this);
        }
    }

    @Override
    public void setToastShow(String msg, int Type){
        // Every presenter message is shown as a toast with the given type.
        ToastUtil.ShowError(TaskListActivity.this , msg,Type);
    }



    @Override
    public Context getContext() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Sets isuplod back to 0 on every stored row, so a batch that was cut off does not leave
        // handled marks that would throw off the count of the next batch.
        super.onDestroy();
        if (data != null){
            data.clear();
            data = null;
        }
        ContentValues values = new ContentValues();
        values.put("isuplod", 0 );
        DataSupport.updateAll(MyLitePal.class, values);
    }
}
