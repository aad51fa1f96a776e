/*
 * Base for fragments: it caches the application object, offers one reusable full-screen waiting
 * dialog, and starts or finishes the host activity with slide animations. Back-key handling lets a
 * subclass intercept the exit through PreExitDo before the host activity is finished.
 */
package com.vallavan.vallavan.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.XgBaseApp;

/**
 * Fragment 基本抽象类
 *
 */
public abstract class BaseFgmt extends Fragment {
	protected XgBaseApp baseApp;
	// 公共处理dialog等待框
    protected Dialog progressDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the app's Application class to be XgBaseApp; otherwise a
        // ClassCastException is thrown.
        baseApp = (XgBaseApp) getActivity().getApplication();
		// Returns the default Fragment view, which is null, so subclasses that show a layout
		// inflate their own.
		return super.onCreateView(inflater, container, savedInstanceState);
    }
    public void waitingDialong(Context context, String text) {
        // The dialog is built on the first call with that call's context and then reused, so later
        // calls only change its text and show it again.
        if (progressDialog == null) {
            progressDialog = new Dialog(context, R.style.waitDialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.waitingdialg_lay);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        TextView tv = progressDialog.findViewById(R.id.waiting_tv_text);
        tv.setText(text);
        progressDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    /*************Act跳转相关操作****************/
    //启动Act
    public void startActAnim(Intent intent){
        startActivity(intent);
        // Calling overridePendingTransition right after the start makes the new screen slide in
        // from the right while the host slides out to the left.
        getActivity().overridePendingTransition(R.anim.act_dync_in_from_right,R.anim.act_dync_out_to_left);
    }
    public void startActivityForResultAnim(Intent intent,int code){
        startActivityForResult(intent, code);
        getActivity().overridePendingTransition(R.anim.act_dync_in_from_right,R.anim.act_dync_out_to_left);
    }
    //结束Act
    public void exitAct(){
        getActivity().finish();
        // The reverse pair of animations, so closing slides out to the right.
        getActivity().overridePendingTransition(R.anim.act_dync_in_from_left,R.anim.act_dync_out_to_right);
    }

    /**
     * Hook for subclasses: return true to handle the back press yourself and keep the host
     * activity open.
     */
    protected boolean PreExitDo() {
        return false;
    }
    /**
     * Fragment has no key callback of its own, so this runs only when something calls it. Only the
     * first back event (repeat count 0) acts, and held-key repeats are skipped. It returns true
     * for every key, back or not.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (!PreExitDo())
                exitAct();

        }
        return true;
    }

}
