/*
 * In onCreate, subclasses get a LocalBroadcastManager and an EventBus registration, and onDestroy
 * undoes both. A subclass may call registerReceiver to have matching local broadcasts routed to
 * its onBaseReceive override. The start and exit helpers pair each navigation with matching slide
 * animations, and the static dip helpers defer to SystemUtil.
 */
package com.vallavan.vallavan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.utils.SystemUtil;

import org.simple.eventbus.EventBus;

/**
 * Base of every screen: slide transitions, the local broadcast receiver, the event bus
 * registration and the re-login dialog.
 */
public class BaseActivity extends FragmentActivity {
    public LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver baseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so a destroyed screen gets no further events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The receiver exists only if registerReceiver was called.
        if (baseReceiver != null) {
            localBroadcastManager.unregisterReceiver(baseReceiver);
        }
        super.onDestroy();
    }

    //注册本地广播，收到的广播交给onBaseReceive
    public void registerReceiver(String[] actions) {
        // Builds one filter from every action in the array. Each matching intent is handed to
        // onBaseReceive.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        baseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBaseReceive(intent);
            }
        };
        localBroadcastManager.registerReceiver(baseReceiver, filter);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onBaseReceive(Intent intent) {
    }

    //登录失效，弹出重新登录的对话框
    public void showDialog(Context context) {
        new AgainLogin(context).show();
    }

    /*************Act跳转相关操作****************/
    //启动Act
    public void startActAnim(Intent intent) {
        startActivity(intent);
        // Must come right after startActivity. The new screen slides in from the right while this
        // one leaves to the left, and exitAct plays the reverse.
        overridePendingTransition(R.anim.act_dync_in_from_right, R.anim.act_dync_out_to_left);
    }

    public void startActivityForResultAnim(Intent intent, int code) {
        startActivityForResult(intent, code);
        overridePendingTransition(R.anim.act_dync_in_from_right, R.anim.act_dync_out_to_left);
    }

    //结束Act
    public void exitAct() {
        finish();
        overridePendingTransition(R.anim.act_dync_in_from_left, R.anim.act_dync_out_to_right);
    }

    public void hideSoftInputView() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean hasSdcard() {
        // True only when external storage reports MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Both this and diptopx return SystemUtil.dip2px for the same arguments.
     */
    public static int dip2px(Context context, int dp) {
        return SystemUtil.dip2px(context, dp);
    }

    public static int diptopx(Context context, int dp) {
        return SystemUtil.dip2px(context, dp);
    }
}
