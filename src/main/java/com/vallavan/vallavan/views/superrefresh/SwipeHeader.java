/*
 * Builds the pull-to-refresh header and animates it through its states: PullEnable while dragging,
 * onRefresh when refreshing starts and overRef when it ends. getView must be called first, because
 * it inflates the views and reads the frame animation the other methods use. The constructor only
 * prepares the two rotations.
 */
package com.vallavan.vallavan.views.superrefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.vallavan.R;

public class SwipeHeader{

    public Context mContxt;

    public ImageView iv_normal_refresh_header_arrow;
    public ImageView iv_normal_refresh_header_chrysanthemum;
    public TextView tv_normal_refresh_header_status;

    //旋转动画
    private RotateAnimation mUpAnim;//未到释放距离时的动画
    private RotateAnimation mDownAnim;//可释放及刷新时的动画

    //头部动画
    private AnimationDrawable mHeaderChrysanthemumAd;

    public SwipeHeader(Context mContext) {
        this.mContxt = mContext;
        //初始化动画
        initAnimation();
    }

    /**
     * Both rotations turn one full circle about the view's centre; mUpAnim always lasts 150 ms,
     * while mDownAnim gets its duration on each call.
     */
    private void initAnimation() {
        //绕自身中心旋转一周
        mUpAnim = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        mUpAnim.setDuration(150);
        mUpAnim.setFillAfter(true);//动画结束后保持转在当前的状态

        mDownAnim = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        mDownAnim.setFillAfter(true);
    }

    public View getView(){
        View child = LayoutInflater.from(mContxt).inflate(R.layout.view_refresh_header_normal, null);
        iv_normal_refresh_header_arrow = child.findViewById(R.id.iv_normal_refresh_header_arrow);
        iv_normal_refresh_header_chrysanthemum = child.findViewById(R.id.iv_normal_refresh_header_chrysanthemum);
        tv_normal_refresh_header_status = child.findViewById(R.id.tv_normal_refresh_header_status);

        iv_normal_refresh_header_chrysanthemum.setVisibility(View.VISIBLE);
        // Only the spinner image is shown and the arrow stays hidden, so both rotations are
        // applied to the spinner.
        iv_normal_refresh_header_arrow.setVisibility(View.GONE);
        mHeaderChrysanthemumAd = (AnimationDrawable) iv_normal_refresh_header_chrysanthemum.getDrawable();
        return child;
    }

    public void PullEnable(boolean enable){
        // The duration goes back to 150 ms here because onRefresh sets it to 0.
        mDownAnim.setDuration(150);
        iv_normal_refresh_header_chrysanthemum.startAnimation(enable ? mDownAnim : mUpAnim);
        // enable is true once the drag is past the release distance.
        tv_normal_refresh_header_status.setText(enable?"别报警，放开我":"下拉刷新");
    }

    public void onRefresh() {

        // With a duration of 0 and fill-after, the rotation ends at once, and the frame animation
        // started below does the visible spinning.
        mDownAnim.setDuration(0);
        iv_normal_refresh_header_chrysanthemum.startAnimation(mDownAnim);
        tv_normal_refresh_header_status.setText("我们正在赶来...");
        mHeaderChrysanthemumAd.start();  //开启动画
    }

    public void overRef(){
        mHeaderChrysanthemumAd.stop();  //关闭动画
        // clearAnimation drops the rotation kept in place by fill-after.
        iv_normal_refresh_header_chrysanthemum.clearAnimation();//把动画清除掉
    }

}
