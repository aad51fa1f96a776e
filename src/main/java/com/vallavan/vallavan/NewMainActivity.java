/*
 * Runs the home screen: a four-cell counter strip, a six-tile menu grid and a banner, with each
 * tile gated on feature flags read from the application object. NoticePresent.appWaitDo() fetches
 * the counts and reports back through the TViewUpdate callbacks, and setViewDataChange rebuilds
 * the strip from them. A refetch is started in onCreate, by three EventBus tags, and by the
 * "red_dot" broadcast, which the inner receiver forwards as a "refresh" event. The receiver is
 * registered once in onCreate and unregistered in onDestroy. The call-phone tile and the support
 * dialog both request CALL_PHONE through AndPermission, and the shared listener dials on success.
 */
package com.vallavan.vallavan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.vallavan.adapter.MainGridAdapter;
import com.vallavan.vallavan.adapter.PlateAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.Kanner_main;
import com.vallavan.vallavan.base.MyActivityManager;
import com.vallavan.vallavan.base.NoScrollGridView;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.EventTag;
import com.vallavan.vallavan.notice.ReceiveNoticeActivity;
import com.vallavan.vallavan.parking.CarNumActivity;
import com.vallavan.vallavan.present.HandlerErrorPresent;
import com.vallavan.vallavan.present.HttpPresent;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.set.AboutActivity;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.NotifictionUtil;
import com.vallavan.vallavan.utils.PollUtil;
import com.vallavan.vallavan.utils.SystemUtil;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.vallavan.vallavan.views.SpacesItemDecoration;
import com.vallavan.vallavan.vallavan.TaskListActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class NewMainActivity extends BaseActivity implements TViewUpdate{

    /**
     * Counter strip; its column count and width are reset from the data size on each count update.
     */
    private NoScrollGridView imgGrid;
    private String phone = "";
    private String name = "";
    private String community = "";
    private String banci = "";
    private String paichusuo = "";
    /**
     * Cleared and refilled on every count update, one map per label with keys "name" and "num".
     */
    private List<Map<String, Object>> grid_data = new ArrayList<>();
    /**
     * Index i of these labels pairs with num[i], so only num[0] to num[3] are ever filled.
     */
    private String[] str_data = {"待查看通知","待处理报修","待处理投诉","待处理认证"};
    private String[] num = new String[6];
    private RelativeLayout kan_rel1;
    private int iscorrset = 0;
    /**
     * Replaced wholesale when setViewContent receives a what-2 message.
     */
    public ArrayList<HashMap<String, String>> blueList;
    private RelativeLayout Main_No_Kanner_Rel;
    private int notread;
    private int waitcorrection;
    public HttpPresent httpPresent;
    private ImageView Main_No_Kanner_Image;
    private Kanner_main Main_Kanner;
    public ReceiveBroadCast receiveBroadCast;
    private HandlerErrorPresent errorPresent;
    private NoticePresent noticePresent;
    private MainGridAdapter mainGridAdapter;
    /**
     * Holds the per-community feature flags; each tile compares its getter with 1 to decide
     * whether to open.
     */
    private XgBaseApp xgBaseApp;
    private TextView txt_reddot;
    /**
     * Parallel to plateImg: index i is tile position i in the click handler below, so reordering
     * one array without the other, or the switch, sends taps to the wrong screen.
     */
    private String[] plateTitle = new String[]{"远程开闸", "车牌查询", "车位查询", "巡更任务", "联系我们", "关于我们"};
    private int[] plateImg = new int[]{R.drawable.main_yckz, R.drawable.main_cpcx
            , R.drawable.main_cwcx, R.drawable.main_xgrw,R.drawable.contact_us, R.drawable.main_about_li};
    private List<HashMap<String, Object>> plate;
    private PlateAdapter plateAdapter;
    private RecyclerView rv_content;
    /**
     * Request codes route permission results in the listener; REQUEST_CODE_SETTING is passed to
     * the settings dialog shown after a permanent denial.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 100;
    private static final int REQUEST_CODE_PERMISSION_CALL_PHONE = 101;
    private static final int REQUEST_CODE_SETTING = 300;

    /**
     * Refetches counts when the notice list posts this tag; runs on the main thread because the
     * result updates views.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refreshreceivenoticeli")
    public void refreshReceive(EventTag eventTag) {
        noticePresent.appWaitDo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // noticePresent must be created before the appWaitDo call further down, and initView must
        // run before the banner sizing, which uses the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        PollUtil.startAlarm(this);

        LinearLayout ll_bg = findViewById(R.id.activity_new_main);
        ll_bg.setBackgroundColor(getResources().getColor(R.color.white));

        httpPresent = new HttpPresent(this);
        noticePresent = new NoticePresent(this, this);
        errorPresent = new HandlerErrorPresent(this,this);
        xgBaseApp = (XgBaseApp) getApplication();

        blueList = new ArrayList<>();
        plate = new ArrayList<>();

        MyActivityManager.getInstance().pushOneActivity(this);

        initView();
        // Registers the "red_dot" receiver; onDestroy unregisters it, so this must run exactly
        // once per instance.
        register();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int banner_width = dm.widthPixels;
        // Keeps the banner at a 2.22:1 ratio, e.g. a 1080 px screen gives 1080 / 2.22 = 486.49,
        // truncated to 486 px high.
        int banner_height = (int) (banner_width / 2.22);
        // Both the banner and its placeholder get the same size, so swapping between them does not
        // shift the layout.
        Main_Kanner.setLayoutParams(new RelativeLayout.LayoutParams(banner_width, banner_height));
        Main_No_Kanner_Rel.setLayoutParams(new RelativeLayout.LayoutParams(banner_width, banner_height));

        // Prompts the user to enable notifications only when the system reports them disabled.
        if (!NotifictionUtil.isNotificationEnabled(this)) {
            showNewsDia(true);
        }

        // First count fetch; the answer arrives asynchronously in setViewDataChange.
        noticePresent.appWaitDo();
        int len = plateTitle.length;
        // Builds one tile map per title with keys "title" and "img", which PlateAdapter binds.
        for (int i = 0; i < len; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("title", plateTitle[i]);
            map.put("img", plateImg[i]);
            plate.add(map);
        }
        // Three columns, vertical, so the six tiles form two rows of three.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        plateAdapter = new PlateAdapter(this);
        plateAdapter.setNewData(plate);
        rv_content.setLayoutManager(mLayoutManager);
        // Draws 1 dp dividers in the given color between tiles.
        rv_content.addItemDecoration(new SpacesItemDecoration(SystemUtil.dip2px(this, 1)
                , SystemUtil.dip2px(this, 1), Color.parseColor("#e9e9e9")));
        rv_content.setAdapter(plateAdapter);

        // Child-click callbacks fire only for child views the adapter registers; only R.id.tv_info
        // is handled here.
        plateAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_info:
                        // Remote gate needs both flags: gate enabled and verified opens
                        // OpenGateActivity; enabled but unverified shows the contact-support
                        // dialog (type 1); disabled shows a toast.
                        if (position == 0) {
                            if (xgBaseApp.getRemotogate() == 1) {
                                if (xgBaseApp.getRemotoverok() == 1) {
                                    Intent intent = new Intent();
                                    intent.setClass(NewMainActivity.this, OpenGateActivity.class);
                                    startActAnim(intent);
                                } else {
                                    showChangeAcout(1);
                                }
                            } else {
                                ToastUtil.ShowError(NewMainActivity.this, "请联系社区管理员开通权限！", 1);
                            }
                        } else if (position == 1) {
                            if (xgBaseApp.getCarfind() == 1) {
                                Intent cpIntent = new Intent();
                                cpIntent.setClass(NewMainActivity.this, CarNumActivity.class);
                                // Plate lookup and space lookup share CarNumActivity; the "type"
                                // extra selects the mode, 0 here and 1 for the space tile.
                                cpIntent.putExtra("type", 0);
                                startActAnim(cpIntent);
                            } else {
                                ToastUtil.ShowError(NewMainActivity.this, "请联系社区管理员开通权限！", 1);
                            }
                        } else if (position == 2) {
                            if (xgBaseApp.getSpacefind() == 1) {
                                Intent cwIntent = new Intent();
                                cwIntent.setClass(NewMainActivity.this, CarNumActivity.class);
                                cwIntent.putExtra("type", 1);
                                startActAnim(cwIntent);
                            } else {
                                ToastUtil.ShowError(NewMainActivity.this, "请联系社区管理员开通权限！", 1);
                            }
                        } else if (position == 3) {
                            if (xgBaseApp.getIspatrolsystem() == 1) {
                                Intent taskIntent = new Intent(NewMainActivity.this, TaskListActivity.class);
                                startActAnim(taskIntent);
                            } else {
                                ToastUtil.ShowError(NewMainActivity.this, "请联系社区管理员开通权限！", 1);
                            }
                        } else if (position == 4) {
                            // The contact tile asks for CALL_PHONE; the dial itself happens in the
                            // listener's onSucceed.
                            AndPermission.with(NewMainActivity.this)
                                    .requestCode(REQUEST_CODE_PERMISSION_CALL_PHONE)
                                    .permission(Manifest.permission.CALL_PHONE)
                                    .rationale(rationaleListener)
                                    .callback(listener)
                                    .start();
                        } else if (position == 5) {
                            Intent intent = new Intent();
                            intent.setClass(NewMainActivity.this, AboutActivity.class);
                            startActAnim(intent);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows a dialog that can send the user to the system notification settings.
     */
    public void showNewsDia(boolean flag) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.activity_notice_open, null);
        final Dialog dialog = new AlertDialog.Builder(NewMainActivity.this).create();
        // The dialog is shown before its window is sized and given the custom layout, which
        // replaces the AlertDialog's default content.
        dialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dialog width is 80% of the display, e.g. 1080 px gives 864 px.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(layout);

        TextView close_notice = layout.findViewById(R.id.close_notice);
        TextView open_notice = layout.findViewById(R.id.open_notice);
        close_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        open_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then opens the notification settings through NotifictionUtil.
                NotifictionUtil.goToSet(NewMainActivity.this);
            }
        });
    }

    private void register() {
        // The filter matches only the "red_dot" action, so the receiver sees no other broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("red_dot");
        receiveBroadCast = new ReceiveBroadCast();
        registerReceiver(receiveBroadCast, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy() to pair with the registration in onCreate.
        unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }


    public void initView() {

        Main_No_Kanner_Rel = findViewById(R.id.Main_No_Kanner_Rel);
        kan_rel1 = findViewById(R.id.kan_rel1);
        Main_No_Kanner_Image = findViewById(R.id.Main_No_Kanner_Image);
        Main_Kanner = findViewById(R.id.Main_Kanner);
        imgGrid = findViewById(R.id.imgGrid);
        rv_content = findViewById(R.id.rv_content);
        txt_reddot = findViewById(R.id.txt_reddot);

        mainGridAdapter = new MainGridAdapter(NewMainActivity.this);
        imgGrid.setAdapter(mainGridAdapter);
        try {
            // getStringExtra returns null for an absent extra, so these fields can become null
            // despite their "" initial values, and they are forwarded as-is to MapActivity.
            phone = getIntent().getStringExtra("phone");
            name = getIntent().getStringExtra("name");
            community = getIntent().getStringExtra("community");
            banci = getIntent().getStringExtra("banci");
            paichusuo = getIntent().getStringExtra("paichusuo");
        } catch (Exception e) {
        }
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first counter cell opens a screen, and only when the notices flag is 1;
                // every other cell shows a toast.
                if (position == 0) {
                    if (xgBaseApp.getNotices() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(NewMainActivity.this, ReceiveNoticeActivity.class);
                        intent.putExtra("isMain", true);
                        startActAnim(intent);
                    } else {
                        ToastUtil.ShowError(NewMainActivity.this, "该社区暂未开通公告权限", 1);
                    }
                } else {
                    ToastUtil.ShowError(NewMainActivity.this, "该功能暂未开通", 1);
                }
            }
        });

        // Tapping the placeholder banner opens ActWebView with a help page passed in the "url"
        // extra.
        Main_No_Kanner_Rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", "https://app.vendor.example/help/explain/wuyeapp_intro.html");
                intent.setClass(NewMainActivity.this, ActWebView.class);
                startActAnim(intent);
            }
        });
    }


    //远程开闸未通过验证时，提示联系客服
    public void showChangeAcout(final int type) {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_update_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(NewMainActivity.this).create();
        dialog.show();
        dialog.setCancelable(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 70% of the display, e.g. 1080 px gives 756 px.
        lp.width = (int) (display.getWidth() * 0.7);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(layout);

        TextView btn_No = layout.findViewById(R.id.later);
        TextView btn_Yes = layout.findViewById(R.id.rightNow);
        TextView appContent = layout.findViewById(R.id.versionNew);
        ImageView lineView = layout.findViewById(R.id.line);


        // type selects the message and the confirm label: 1 shows CarVersionDown with "联系客服", and
        // any other value shows the phone string with "确定".
        if (type == 1)
            appContent.setText(R.string.CarVersionDown);
        else
            appContent.setText(R.string.phone);

        appContent.setTextColor(getResources().getColor(R.color.text_gray));
        if (type == 1) {
            btn_Yes.setText("联系客服");
        } else {
            btn_Yes.setText("确定");
        }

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
                dialog.dismiss();
                // Confirm dismisses the dialog, then requests CALL_PHONE; the same listener dials
                // on success.
                AndPermission.with(NewMainActivity.this)
                        .requestCode(REQUEST_CODE_PERMISSION_CALL_PHONE)
                        .permission(Manifest.permission.CALL_PHONE)
                        .rationale(rationaleListener)
                        .callback(listener)
                        .start();

            }
        });
    }

    /**
     * Shown when the system asks for a rationale; the library dialog lets the user resume or
     * cancel the request.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AndPermission.rationaleDialog(NewMainActivity.this, rationale).show();
        }
    };

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Results are routed by request code; the location code opens MapActivity with the
            // five values read from the launch intent.
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_LOCATION: {
                    Intent xgIntent = new Intent();
                    xgIntent.setClass(NewMainActivity.this, MapActivity.class);
                    xgIntent.putExtra("name", name);
                    xgIntent.putExtra("community", community);
                    xgIntent.putExtra("banci", banci);
                    xgIntent.putExtra("paichusuo", paichusuo);
                    xgIntent.putExtra("phone", phone);
                    startActAnim(xgIntent);
                    break;
                }
                case REQUEST_CODE_PERMISSION_CALL_PHONE: {
                    try {
                        //用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + getResources().getString(R.string.phone));
                        intent.setData(data);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Shows a toast naming the denied permission, then, if the denial is permanent, offers
            // the system settings dialog.
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_LOCATION: {
                    ToastUtil.ShowError(NewMainActivity.this, "获取定位权限失败，功能不可用!", 1);
                    break;
                }
                case REQUEST_CODE_PERMISSION_CALL_PHONE: {
                    ToastUtil.ShowError(NewMainActivity.this, "获取电话权限失败，功能不可用!", 1);
                    break;
                }
            }
            if (AndPermission.hasAlwaysDeniedPermission(NewMainActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(NewMainActivity.this, REQUEST_CODE_SETTING).show();
            }
        }
    };

    /**
     * Refetches counts when an event with the "backpuish" tag arrives.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "backpuish")
    public void puishPager(String text) {
        noticePresent.appWaitDo();
    }

    @Override
    public void setViewShow(Message msg) {
        // what 0 stores arg1 in iscorrset before refetching; what 1 only refetches; other values
        // are ignored.
        switch (msg.what) {
            case 0:
                iscorrset = msg.arg1;
                noticePresent.appWaitDo();
                break;
            case 1:
                noticePresent.appWaitDo();
                break;
        }
    }

    @Override
    public void setViewHide(Message msg) {
        // Only what 99999 hides the red dot; other values leave it as it is.
        if (msg.what == 99999) {
            txt_reddot.setVisibility(View.GONE);
        }
    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what) {
            case 2:
                // Unchecked cast: a payload of another type is not caught here but fails later
                // where a list element is read.
                blueList = (ArrayList<HashMap<String, String>>) msg.obj;
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what) {
            // Expects a map with noticecount, reservecount, complaintcount, certcount,
            // noticenoread and waitcorrection; a missing key throws NullPointerException at
            // toString(), and a non-numeric noticenoread or waitcorrection throws
            // NumberFormatException.
            case 0:
                grid_data.clear();
                Map<String, Object> map_data = (Map) msg.obj;
                num[0] = map_data.get("noticecount").toString();
                num[1] = map_data.get("reservecount").toString();
                num[2] = map_data.get("complaintcount").toString();
                num[3] = map_data.get("certcount").toString();
                notread = Integer.parseInt(map_data.get("noticenoread").toString());
                LogUtils.i("TAG","notread的个数" + notread);
                waitcorrection = Integer.parseInt(map_data.get("waitcorrection").toString());
                for (int i = 0; i < str_data.length; i++) {
                    Map<String, Object> map = new HashMap();
                    map.put("name", str_data[i]);
                    map.put("num", num[i]);
                    grid_data.add(map);
                }
                LogUtils.i("grid数据", grid_data.toString());
                // grid_data always has four entries here, so a 1080 px display gives columns of
                // 270 px and the division never sees zero.
                int width = getWindowManager().getDefaultDisplay().getWidth() / grid_data.size();
                imgGrid.setColumnWidth(width);
                imgGrid.setNumColumns(grid_data.size());
                // The adapter gets the same list instance that is cleared and refilled on the next
                // update, so notifyDataSetChanged must follow each refill.
                mainGridAdapter.setData(grid_data);
                mainGridAdapter.notifyDataSetChanged();
                break;


        }
    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {
        // Delegates to the base class dialog when the presenter sends the user back.
        showDialog(this);
    }

    @Override
    public void setToastShow(String msg, int Type) {
        // Every message is shown with type 1, whatever Type the presenter passes.
        ToastUtil.ShowError(this, msg, 1);
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Inner receiver that turns the "red_dot" broadcast into an EventBus "refresh" event, so the
     * refetch runs through refresh() on the main thread.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Always true for the filter used in register, since "red_dot" is its only action.
            if (intent.getAction().equals("red_dot")) {
                EventBus.getDefault().post("", "refresh");
            }


        }
    }

    /**
     * Logs the refresh and refetches counts; reached from the broadcast receiver above.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refresh")
    public void refresh(String text) {
        LogUtils.i("TAG", "刷新页面");
        noticePresent.appWaitDo();
    }
}
