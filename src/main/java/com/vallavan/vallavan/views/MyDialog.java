/*
 * Square, non-cancellable dialog that shows either a volume image with a slide-up hint or a cancel
 * image with a release hint. Its views are inflated in onCreate, which Dialog runs on the first
 * show, so the view fields are null and the setters throw until show has been called;
 * RecordVoiceView calls show before setRecordImage.
 */
package com.vallavan.vallavan.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.utils.ScreenUtils;

/**
 * 录音提示对话框
 */

public class MyDialog extends Dialog {


    private Context mContext;
    public ImageView dialog_image;
    public TextView dialog_ts;
    public ImageView dialog_cancel;


    public MyDialog(Context context) {
        super(context);
        mContext = context;
    }

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.talk_layout, null);
        setContentView(view);
        //对话框宽高取屏幕宽度的一半
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both sides are half the screen width: a screen 1080 pixels wide gives a 540 by 540
        // window.
        int w = ScreenUtils.getScreenWidthAndHeight(mContext).x/2;
        lp.width=w;
        lp.height=w;
        dialogWindow.setAttributes(lp);
        // Back presses and outside taps do not close it; only dismiss does.
        setCancelable(false);
        //加载控件
        dialog_image = view.findViewById(R.id.talk_log);
        dialog_ts = view.findViewById(R.id.talk_ts);
        dialog_cancel = view.findViewById(R.id.talk_cancel);
    }

    /** 设置音量图片
    *
    * @param resId
    */

    public void setImageRes(int resId) {
        // resId is whatever RecordVoiceView resolved, which can be 0 when no matching drawable
        // exists.
        dialog_image.setImageResource(resId);
    }

    /** 设置dialog文本
    *
    * @param txt
    */



    public void setText(String txt) {
        dialog_ts.setText(txt);
    }

    /** 设置可录音状态
    *
    */
    public void setRecordImage() {
        // The recording and cancel states swap which image is visible, so each setter sets both
        // visibilities and the hint text.
        dialog_cancel.setVisibility(View.GONE);
        dialog_image.setVisibility(View.VISIBLE);
        dialog_image.setImageResource(R.drawable.volume_1);
        dialog_ts.setText("手指上滑，取消发送");
    }

    /** 设置取消状态
    *
    */
    public void showCancel() {
        dialog_cancel.setVisibility(View.VISIBLE);
        dialog_image.setVisibility(View.GONE);
        dialog_ts.setText("松开手指，取消发送");
    }

}
