/*
 * Main menu screen. Each text tile either opens a feature or shows a toast. Most tiles are gated
 * by a permission flag in XgBaseApp or by the static XgBaseApp.accountType. Runtime permissions go
 * through AndPermission, and the replies come back to onSucceed/onFailed keyed by request code.
 * For account type 1, HttpPresent fetches lift-control data, and setViewContent stores it in
 * blueList for the dttk tile. Two paths leave the screen: a finishactivity broadcast returns to
 * MainActivity and clears the token, and the account-switch dialog sets the new type and closes
 * every activity tracked by MyActivityManager.
 */
package com.vallavan.vallavan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.MyActivityManager;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.notice.ReceiveNoticeActivity;
import com.vallavan.vallavan.present.HttpPresent;
import com.vallavan.vallavan.set.FeekbackActivtiy;
import com.vallavan.vallavan.set.SetActivity;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainSelectActivtiy extends BaseActivity implements TViewUpdate, PermissionListener {
    /**
     * These request codes tell the shared AndPermission callbacks which flow they are answering.
     */
    private static final int REQUEST_CODE_PERMISSION_CALL_PHONE = 101;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 100;
    /**
     * Passed to the settings dialog that onFailed shows.
     */
    private static final int REQUEST_CODE_SETTING = 300;

    private TextView bxjl, cpcx, cwcx, sbgl, znxg, dttk, sqg, contactUS, feedbackUS, toSet;
    private XgBaseApp xgBaseApp;
    public HttpPresent httpPresent;
    /**
     * These start empty, but initView overwrites them with getStringExtra, which gives null when
     * an extra is missing. They are forwarded unchanged to MapActivity.
     */
    private String phone = "";
    private String name = "";
    private String community = "";
    private String banci = "";
    private String paichusuo = "";
    /**
     * Broadcast action this screen registers for in onCreate. onBaseReceive matches incoming
     * intents against it.
     */
    public static final String finishactivity = "com.us150804.youlife.finishactivity";
    /**
     * Filled only when setViewContent gets message 2. Until then it stays empty, and the dttk tile
     * shows the no-permission toast.
     */
    public ArrayList<HashMap<String, String>> blueList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_select);
        httpPresent = new HttpPresent(this);
        xgBaseApp = (XgBaseApp) getApplication();
        blueList = new ArrayList<>();
        // Tracked so that finishAllActivity() in the account-switch dialog closes this screen as
        // well.
        MyActivityManager.getInstance().pushOneActivity(this);
        String[] actions = new String[]{finishactivity};
        registerReceiver(actions);
        initView();

    }

    public void initView() {
        znxg = findViewById(R.id.znxg);
        dttk = findViewById(R.id.dttk);
        cpcx = findViewById(R.id.cpcx);
        cwcx = findViewById(R.id.cwcx);
        sbgl = findViewById(R.id.sbgl);
        bxjl = findViewById(R.id.bxjl);
        sqg = findViewById(R.id.sqg);
        contactUS = findViewById(R.id.contactUS);
        feedbackUS = findViewById(R.id.feedbackUS);
        toSet = findViewById(R.id.toSet);
        try {
            phone = getIntent().getStringExtra("phone");
            name = getIntent().getStringExtra("name");
            community = getIntent().getStringExtra("community");
            banci = getIntent().getStringExtra("banci");
            paichusuo = getIntent().getStringExtra("paichusuo");
        } catch (Exception e) {
        }
        znxg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map feature needs account type 0. Other types are offered a switch to type 0
                // instead.
                if (XgBaseApp.accountType == 0) {
                    // The grant or denial arrives in onSucceed/onFailed with code 100.
                    // rationaleListener handles the explanation prompt.
                    AndPermission.with(MainSelectActivtiy.this)
                            .requestCode(REQUEST_CODE_PERMISSION_LOCATION)
                            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                            .rationale(rationaleListener)
                            .callback(MainSelectActivtiy.this)
                            .send();
                } else {
                    showChangeAcout(0);
                }
            }
        });
        dttk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three checks in order: account type 1, the lift-control flag getLifeset() == 1,
                // and a non-empty blueList. Each failure gives a different outcome.
                if (XgBaseApp.accountType == 1) {
                    if (xgBaseApp.getLifeset() == 1) {
                        if (blueList != null && blueList.size() > 0) {
                            Intent tkIntent = new Intent();
                            tkIntent.setClass(MainSelectActivtiy.this, BlueControlActivity.class);
                            // Passed as a Serializable extra, since ArrayList and HashMap are both
                            // serializable.
                            tkIntent.putExtra("bluedata", blueList);
                            startActAnim(tkIntent);
                        } else {
                            ToastUtil.ShowError(MainSelectActivtiy.this, "您暂无梯控权限,请联系物业", 1);
                        }
                    } else {
                        ToastUtil.ShowError(MainSelectActivtiy.this, "请联系社区管理员开通权限！", 1);
                    }
                } else {
                    showChangeAcout(1);
                }
            }
        });
        cpcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xgBaseApp.getCarfind() == 1) {
                    Intent cpIntent = new Intent();
                    cpIntent.setClass(MainSelectActivtiy.this, CarNumActivity.class);
                    // The type extra picks CarNumActivity's mode: 0 opens plate search and 1 opens
                    // space search.
                    cpIntent.putExtra("type", 0);
                    startActAnim(cpIntent);
                } else {
                    ToastUtil.ShowError(MainSelectActivtiy.this, "请联系社区管理员开通权限！", 1);
                }

            }
        });
        cwcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xgBaseApp.getSpacefind() == 1) {
                    Intent cwIntent = new Intent();
                    cwIntent.setClass(MainSelectActivtiy.this, CarNumActivity.class);
                    cwIntent.putExtra("type", 1);
                    startActAnim(cwIntent);
                } else {
                    ToastUtil.ShowError(MainSelectActivtiy.this, "请联系社区管理员开通权限！", 1);
                }
            }
        });
        sbgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.ShowError(MainSelectActivtiy.this, "暂未开通", 1);
            }
        });
        bxjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.ShowError(MainSelectActivtiy.this, "暂未开通", 1);
            }
        });
        sqg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xgBaseApp.getNotices() == 1) {
                    Intent noticeIntent = new Intent();
                    noticeIntent.setClass(MainSelectActivtiy.this, ReceiveNoticeActivity.class);
                    startActAnim(noticeIntent);
                } else {
                    ToastUtil.ShowError(MainSelectActivtiy.this, "请联系社区管理员开通权限！", 1);
                }
            }
        });
        contactUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndPermission.with(MainSelectActivtiy.this)
                        .requestCode(REQUEST_CODE_PERMISSION_CALL_PHONE)
                        .permission(Manifest.permission.CALL_PHONE)
                        .rationale(rationaleListener)
                        .callback(MainSelectActivtiy.this)
                        .send();
            }
        });
        feedbackUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toFeek = new Intent();
                toFeek.setClass(MainSelectActivtiy.this, FeekbackActivtiy.class);
                startActAnim(toFeek);
            }
        });
        toSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSetIntent = new Intent();
                toSetIntent.setClass(MainSelectActivtiy.this, SetActivity.class);
                startActAnim(toSetIntent);
            }
        });
        // Only type-1 accounts fetch lift-control data. The result comes back through
        // setViewContent with what == 2.
        if (XgBaseApp.accountType == 1) {
            httpPresent.getBluePower();
        }
    }

    @Override
    public void onBaseReceive(Intent intent) {
        super.onBaseReceive(intent);
        if (intent.getAction().equals(finishactivity)) {
            LogUtils.i("接受到广播", "KKKKKKK");
            // Opens the login screen before finishing this one, so the task is not left empty.
            Intent loginIntent = new Intent(this, MainActivity.class);
            startActivity(loginIntent);
            // Null-checked because the account-switch handler may already have cleared the field.
            if (xgBaseApp != null) {
                xgBaseApp.setToken(null);
                xgBaseApp = null;
            }
            finish();
        }
    }

    /**
     * type is the account type to switch to. The znxg tile passes 0, and the dttk tile passes 1.
     */
    public void showChangeAcout(final int type) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_update_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is sized to 70% of the screen width; for example, a 1080-pixel-wide display
        // gives 756 pixels.
        lp.width = (int) (display.getWidth() * 0.7); //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(layout);
        //初始化控件
        TextView btn_No = layout.findViewById(R.id.later);
        TextView btn_Yes = layout.findViewById(R.id.rightNow);
        TextView appContent = layout.findViewById(R.id.versionNew);
        appContent.setText("账户切换？");
        appContent.setTextColor(getResources().getColor(R.color.text_gray));
        btn_Yes.setText("马上切换");
        btn_No.setText("稍后再说");
        btn_No.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        btn_Yes.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent ttMain = new Intent();
                        ttMain.setClass(MainSelectActivtiy.this, MainActivity.class);
                        startActAnim(ttMain);
                        // Stored in the static field so the new account type outlives every
                        // activity finished below.
                        XgBaseApp.accountType = type;
                        if (xgBaseApp != null) {
                            xgBaseApp.setToken(null);
                            xgBaseApp = null;
                        }
                        // Closes every activity pushed to MyActivityManager, this one included.
                        // The MainActivity just started is left to carry on.
                        MyActivityManager.getInstance().finishAllActivity();
                    }
                });
    }


    @Override
    public void setViewShow(Message msg) {
    }

    @Override
    public void setViewHide(Message msg) {
        switch (msg.what) {
            case 2:
                break;
        }
    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what) {
            case 2:
                // Message 2 carries the lift-control list fetched by getBluePower(). The cast
                // assumes that payload type.
                blueList = (ArrayList<HashMap<String, String>>) msg.obj;
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {

    }

    @Override
    public void viewGoNext(Message msg) {
    }

    @Override
    public void viewToBack(Message msg) {
    }

    @Override
    public void setToastShow(String msg, int Type) {
        // The Type argument is not used, and every message is shown with the same duration.
        ToastUtil.ShowError(this, msg, 1);
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        // Back key presses that are not ACTION_UP send the whole task to the background, so this
        // screen stays alive instead of finishing. Key-up events go to the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            moveTaskToBack(true);
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Shows AndPermission's rationale dialog, which lets the user resume or cancel the
            // pending request.
            AndPermission.rationaleDialog(MainSelectActivtiy.this, rationale).show();
        }
    };

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        switch (requestCode) {
            // Forwards the five login extras read in initView to the map screen.
            case REQUEST_CODE_PERMISSION_LOCATION: { // 定位权限申请成功。
                Intent xgIntent = new Intent();
                xgIntent.setClass(this, MapActivity.class);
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
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call. The catch covers a device with no app to handle it.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + "400-000-0000");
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
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION: {
                ToastUtil.ShowError(this, "获取定位权限失败，功能不可用!", 1);
                break;
            }
            case REQUEST_CODE_PERMISSION_CALL_PHONE: {
                ToastUtil.ShowError(this, "获取电话权限失败，功能不可用!", 1);
                break;
            }
        }
        // When the user has blocked the prompt for good, this offers the system settings screen.
        // Its result returns under REQUEST_CODE_SETTING.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
