/*
 * Builds the load-more footer view for the refresh layout and drives its status text and frame
 * animation. initView must run before startAnim, stopAnim or PullEnable, because it fills the
 * fields they use.
 */
package com.vallavan.vallavan.views.superrefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.vallavan.R;

public class SwipeFooter {

    public Context mContxt;

    public ImageView iv_normal_refresh_footer_chrysanthemum;
    public TextView tv_normal_refresh_footer_status;
    //加载动画
    public AnimationDrawable mHeaderChrysanthemumAd;

    public SwipeFooter(Context mContext) {
        this.mContxt = mContext;
    }


    public View initView() {
        View child = LayoutInflater.from(mContxt).inflate(R.layout.view_normal_refresh_footer, null);
        iv_normal_refresh_footer_chrysanthemum = child.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum);
        tv_normal_refresh_footer_status = child.findViewById(R.id.tv_normal_refresh_footer_status);
        //获取动画
        mHeaderChrysanthemumAd = (AnimationDrawable) iv_normal_refresh_footer_chrysanthemum.getDrawable();
        return child;
    }
    public void startAnim(){
        tv_normal_refresh_footer_status.setText("加载中...");
        mHeaderChrysanthemumAd.start();
    }
    public void stopAnim(){
        mHeaderChrysanthemumAd.stop();
    }
    /**
     * true means the pull has passed the release point and shows the release-to-load text; false
     * shows the pull-up-to-load text.
     */
    public void PullEnable(boolean enable){
        tv_normal_refresh_footer_status.setText(enable?"松开加载":"上拉加载");
    }
}
