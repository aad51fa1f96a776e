/*
 * Decides where the app goes after the splash layout appears. One second after onCreate, a
 * background thread posts message 0 to handler, whose handleMessage runs on the main thread, reads
 * the "vallavan_account" flags and opens LeadingActivity or MainActivity, or asks noticePresent
 * for a version check. The activity is the presenter's TViewUpdate, so setViewDataChange receives
 * the version result and chooses between the update dialog and loginff, and setViewContent routes
 * what 0 or 1 to FramActivity or MainActivity. listversion is shared by setViewDataChange and
 * showupdateDialog and must hold an entry before the dialog is built.
 */
package com.vallavan.vallavan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.MyVersion;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen. After a one-second delay it sends the user to the guide screen, to MainActivity,
 * or to a version check followed by auto-login, based on flags in the "vallavan_account"
 * preferences.
 */
public class SplashActivity extends BaseActivity implements TViewUpdate {
    /**
     * Holds the saved account, password and routing flags read by the handler and loginff; it also
     * stores the forced-update counter and the "sp_login" flag written in setViewContent.
     */
    private SharedPreferences sp_login;
    private NoticePresent noticePresent;
    /**
     * Installed version name passed to the version check; stays null if the package lookup in
     * onCreate throws, because the exception is only printed.
     */
    public String versionName;
    /**
     * Application object whose token is set to null before MainActivity is opened without a login
     * call.
     */
    private XgBaseApp xgBaseApp;
   /**
    * Starts empty and is replaced by the presenter's list in setViewDataChange; only entry 0 is
    * ever read, for the update state, release notes and download URL.
    */
   private  List<MyVersion> listversion = new ArrayList<MyVersion>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sp_login=getSharedPreferences("vallavan_account", Context.MODE_PRIVATE);
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        xgBaseApp = (XgBaseApp)this.getApplication();
        // Passes this activity both as the Context and as the TViewUpdate whose callbacks are
        // implemented below.
        noticePresent = new NoticePresent(this,this);
        loadImg();
    }

    //广告界面跳转
    private void loadImg() {
            // The main-thread Handler waits 1000 ms, then a short-lived thread sends message 0;
            // handler was created on the main thread, so handleMessage still runs there and may
            // start activities.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage(0);
                            msg.sendToTarget();
                        }
                    }).start();
                }
            }, 1000);

    }
    //登录
    private void loginff()
    {
        // Missing keys read as empty strings, so a login attempt needs both account and password
        // stored.
        String username = sp_login.getString("account", "");
        String password = sp_login.getString("password", "");
        boolean isAutoLogin = sp_login.getBoolean("isImage_AutoLogin", false);
        if (username.length() > 0&& password.length() > 0) {
            // With credentials and the auto-login flag, appLogin runs with mode 2 and this method
            // opens nothing itself; the splash stays until a later callback moves on.
            if(isAutoLogin)
            {
                noticePresent.appLogin(username, password,2);
            }
            else
            {
                // The token is cleared before MainActivity opens, so that screen starts with no
                // token from an earlier session.
                if(xgBaseApp!=null)
                    xgBaseApp.token = null;//token置为null
                Intent i = new Intent(XgBaseApp.context, MainActivity.class);
                startActivity(i);
                finish();
            }

        } else {
            if(xgBaseApp!=null)
                xgBaseApp.token = null;//token置为null
            Intent i = new Intent(XgBaseApp.context, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // flag2016 false opens LeadingActivity. flag2016 true with isLogin (default
                    // true) and isImage_AutoLogin true starts the version check. Every other
                    // combination opens MainActivity at once.
                    if(sp_login.getBoolean("flag2016", false))
                    {
                        if(sp_login.getBoolean("isLogin", true)){
                            boolean isAutoLogin=sp_login.getBoolean("isImage_AutoLogin", false);
                            if(isAutoLogin)
                            {
                                // The version check runs only on the auto-login path; the flow
                                // resumes in setViewDataChange.
                                noticePresent.isVersionUpd(versionName,2);
                            }
                            else{
                                Intent i = new Intent(XgBaseApp.context,MainActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }
                        else
                        {
                            Intent i = new Intent(XgBaseApp.context,MainActivity.class);
                            startActivity(i);
                            finish();
                        }

                    }
                    else
                    {
                        Intent i = new Intent(XgBaseApp.context,LeadingActivity.class);
                        startActivity(i);
                        finish();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Builds a dialog that cannot be cancelled from listversion.get(0), so listversion must not be
     * empty. updstate 1 labels the second button 取消 and pressing it ends the activity; any other
     * value labels it 以后再说 and continues to loginff.
     */
    public void showupdateDialog(final int updstate) {
        String appcontent = listversion.get(0).getAppContent();
        LinearLayout layout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first; the width and content set below then act on its live window.
        dialog.show();
        dialog.setCancelable(false);//防止点击对话框以外的地方回退
        WindowManager windowManager =this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80% of the display width, truncated to an int: a 1080 px display gives 864 px.
        lp.width = (int) (display.getWidth() *0.8); //设置宽度
        dialog.getWindow().setAttributes(lp);
        //设置窗口的内容页面,layout.xml文件中定义view内容
        dialog.getWindow().setContentView(layout);
        TextView appContent=layout.findViewById(R.id.appContent);
        appContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Html.fromHtml parses the release notes, and + "" turns the result into a plain String,
        // so the text shown carries no span styling.
        appContent.setText(Html.fromHtml(appcontent)+"");
        TextView btn_Yes = layout.findViewById(R.id.rightNow);
        TextView btn_No = layout.findViewById(R.id.later);
        if(updstate==1)
        {
            btn_No.setText("取    消");
        }
        else
        {
            btn_No.setText("以后再说");
        }
        //为按钮绑定事件
        btn_Yes.setOnClickListener(new View.OnClickListener() {
            // Opens the first entry's apk URL with ACTION_VIEW, so the download is handled by
            // whichever app takes the link, then closes the splash.
            public void onClick(View v) {
                //直接跳浏览器
                String strURL=listversion.get(0).getApkUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strURL));
                startActivity(intent);
                finish();

            }
        });
        btn_No.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss(); //关闭dialog
                // Under updstate 1 the second button closes the app without any login attempt.
                if(updstate==1)
                {
                    finish();
                }
                else
                {
                    loginff();
                }
            }
        });
    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what) {
            case 0:

                // Case 0 stores "sp_login" true and opens FramActivity; case 1 stores false and
                // opens MainActivity. commit writes synchronously before the next screen starts.
                sp_login.edit().putBoolean("sp_login", true).commit();
                Intent intent = new Intent();
                intent.setClass(this, FramActivity.class);

                startActAnim(intent);
                break;
            case 1:
                sp_login.edit().putBoolean("sp_login", false).commit();
                Intent intent1 = new Intent();
                intent1.setClass(this, MainActivity.class);

                startActAnim(intent1);
                break;


            default:
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what) {

            case 0:
                // The presenter's list replaces the local one before any get(0) below.
                listversion = noticePresent.listversion;
                // updstate 1 always shows the dialog; 2 shows it only on every third pass; any
                // other value logs and goes straight to loginff.
                if(listversion.get(0).getUpdstate()==1)
                {
                    showupdateDialog(1);
                }
                else if(listversion.get(0).getUpdstate()==2)
                {
                    // The counter grows by one per pass and wraps past 1000: stored 2 becomes 3
                    // and shows the dialog, stored 4 becomes 5 and logs in, stored 1000 becomes
                    // 1001, is reset to 1 and logs in.
                    int forced=sp_login.getInt("timesOSASforced", 0);
                    forced++;
                    if(forced>1000)
                    {
                        forced=1;
                    }
                    SharedPreferences.Editor edit = sp_login.edit();

                    edit.putInt("timesOSASforced", forced);
                    edit.commit();
                    //每3次强制更新弹出一次
                    if(forced%3==0)
                    {
                        showupdateDialog(2);
                    }
                    else{
                        loginff();
                    }
                }
                else
                {
                    LogUtils.i("不更新","不更新");
                    loginff();
                }
                break;

            case 1:
                // what 1 skips the update decision and goes straight to loginff.
                loginff();
                break;
            default:
                break;
        }
    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {

    }

    @Override
    public void setToastShow(String msg, int Type) {
        ToastUtil.ShowError(this, msg, Type);
    }

    @Override
    public Context getContext() {
        return null;
    }
}
