/*
 * Shows a non-cancelable dialog saying the login has expired, with a choice to log in again or to
 * go back to the login start page. Both buttons stop the polling alarm. Going back also stops
 * JPush, sends the finish-activity action through the host BaseActivity's local broadcast manager,
 * and finishes the host and the activities held by MyActivityManager. Logging in again reads the
 * saved account prefs and calls NoticePresent.appLogin only when the login flag, both credentials
 * and the auto-login flag are set. The presenter reports back through setViewContent, where what 0
 * opens FramActivity and what 1 tears down in the same way as going back.
 */
package com.vallavan.vallavan.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.vallavan.vallavan.FramActivity;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.PollUtil;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

public class AgainLogin extends Dialog implements TViewUpdate {
    public Context mContext;
    public AgainLogin aLong = null;

    /**
     * Static, so every instance of this dialog uses the same style.
     */
    static int theme = R.style.DialogLoadingStyle;
    public SharedPreferences sp;
    public TextView btn_Yes;
    public TextView Txtcancle;
    public XgBaseApp tBaseApp;
    private LinearLayout ll_background;
    private SharedPreferences sp_login;
    private NoticePresent noticePresent;

    /**
     * context must be a BaseActivity, since the button handlers cast to it. Its application must be
     * an XgBaseApp.
     */
    public AgainLogin(Context context) {
        super(context, theme);
        mContext = context;
        // The keys account, password, isImage_AutoLogin and isLogin are read in loginff, and
        // isLogin is written again in setViewContent.
        sp_login=mContext.getSharedPreferences("vallavan_account",Context.MODE_PRIVATE);
        // The presenter gets this dialog as its TViewUpdate, so login results come back through
        // setViewContent and setToastShow.
        noticePresent = new NoticePresent(this, mContext);
        init();
        // The back key and outside taps cannot close the dialog, so the user has to pick one of
        // the two buttons.
        setCancelable(false);
    }

    void init() {
        tBaseApp = (XgBaseApp) this.mContext
                .getApplicationContext();
        sp = mContext.getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_dialog);
        TextView almost_add = findViewById(R.id.almost_add);
        ll_background = findViewById(R.id.ll_background);
        ll_background.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        almost_add.setText("登录失效了，请重新登录");
        btn_Yes = findViewById(R.id.Txtok);
        btn_Yes.setText("重新登录");
        Txtcancle = findViewById(R.id.Txtcancle);
        Txtcancle.setText("返回登录首页");
        btn_Yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the login attempt starts, but it stays the
                // presenter's view, so its callbacks still run after it is gone.
                dismiss();
                //关闭轮询服务后重新登录
                PollUtil.stopAlarm(mContext);
                loginff();
            }
        });

        Txtcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭轮询服务
                PollUtil.stopAlarm(mContext);
                //停止接收推送信息
                JPushInterface.stopPush(mContext);
                //发送关闭页面的广播
                Intent finishIntent = new Intent();
                finishIntent.setAction("com.vallavan.vallavan.finishactivity");
                ((BaseActivity) mContext).localBroadcastManager.sendBroadcast(finishIntent);
                ((BaseActivity) mContext).finish();
                MyActivityManager.getInstance().finishAllActivity();
                dismiss();
            }
        });
    }


    /**
     * Every combination of saved values except one runs the same teardown as the back-to-start
     * button. The one exception is a login flag that is true, a non-empty account and password,
     * and auto-login on; only that case calls the login interface.
     */
    private void loginff() {
        //账号
        String username=   sp_login.getString("account","");
        //密码
        final String password=   sp_login.getString("password","");
        //自动登录标记
        boolean isAutoLogin=sp_login.getBoolean("isImage_AutoLogin",false);
        //是否是登录标识
        boolean isLogin=sp_login.getBoolean("isLogin",true);
        // isLogin defaults to true when it was never stored, so a first run goes on to check the
        // credentials. It is false only after a failed relogin (what 1 below).
        if (isLogin){
            // Both values must be non-empty; for example, a saved account with an empty password
            // skips straight to teardown.
            if (username.length()>0&&password.length()>0){
                //是否是自动登录
                if (isAutoLogin){
                    //走登录接口
                    noticePresent.appLogin(username,password,1);
                }else {
                    //停止接收推送信息
                    JPushInterface.stopPush(mContext);
                    //发送关闭页面的广播
                    Intent finishIntent = new Intent();
                    finishIntent.setAction("com.vallavan.vallavan.finishactivity");
                    ((BaseActivity) mContext).localBroadcastManager.sendBroadcast(finishIntent);
                    ((BaseActivity) mContext).finish();
                    MyActivityManager.getInstance().finishAllActivity();
                    dismiss();
                }
            }else {
                //停止接收推送信息
                JPushInterface.stopPush(mContext);
                //发送关闭页面的广播
                Intent finishIntent = new Intent();
                finishIntent.setAction("com.vallavan.vallavan.finishactivity");
                ((BaseActivity) mContext).localBroadcastManager.sendBroadcast(finishIntent);
                ((BaseActivity) mContext).finish();
                MyActivityManager.getInstance().finishAllActivity();
                dismiss();
            }
        }else {
            //停止接收推送信息
            JPushInterface.stopPush(mContext);
            //发送关闭页面的广播
            Intent finishIntent = new Intent();
            finishIntent.setAction("com.vallavan.vallavan.finishactivity");
            ((BaseActivity) mContext).localBroadcastManager.sendBroadcast(finishIntent);
            ((BaseActivity) mContext).finish();
            MyActivityManager.getInstance().finishAllActivity();
            dismiss();
        }
    }


    /**
     * Only setViewContent and setToastShow act here; the other TViewUpdate callbacks are empty, so
     * messages the presenter sends through them change nothing in this dialog.
     */
    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what) {
            case 0://请求成功
                // commit writes synchronously, so the flag is stored before the app moves to
                // FramActivity and the current activities are finished.
                sp_login.edit()
                        .putBoolean("isLogin",true) // 是否有登录
                        .commit();
                Intent framIntent = new Intent();
                framIntent.setClass(mContext, FramActivity.class);
                framIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(framIntent);
                ((Activity) mContext).finish();
                MyActivityManager.getInstance().finishAllActivity();
                break;
            // Storing false makes later calls to loginff go straight to teardown, even though the
            // credentials are still saved.
            case 1://请求失败
                sp_login.edit()
                        .putBoolean("isLogin",false) // 是否有登录
                        .commit();
                //发送关闭页面的广播
                Intent finishIntent = new Intent();
                finishIntent.setAction("com.vallavan.vallavan.finishactivity");
                ((BaseActivity) mContext).localBroadcastManager.sendBroadcast(finishIntent);
                ((BaseActivity) mContext).finish();
                MyActivityManager.getInstance().finishAllActivity();
                dismiss();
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
    public void setToastShow(String msg,int Type) {
       // Passes the presenter's message and type straight to ToastUtil.ShowError.
       ToastUtil.ShowError(mContext,msg,Type);
    }
}
