/*
 * Hosts two tabs inside fl_content: the problem fragment, which is added by default, and the
 * feedback list fragment, which is created on the first tap of its radio button. Switching between
 * tabs hides both fragments and shows one, so each keeps its state and the list is not fetched
 * again. When the activity is recreated, the fragments that the FragmentManager restored are
 * picked up instead of being added a second time. Activity results are passed to
 * SimpleRxGalleryFinal for photo selection, and the problem fragment's images and voice are
 * deleted when the activity is destroyed.
 */
package com.vallavan.vallavan.vallavan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.SimpleRxGalleryFinal;

/**
 * 反馈界面
 */
public class NewFeedBackActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;
    private RadioButton rb_feedBackList, rb_feedBackProblem;
    private FeedBackListFragment feedBackListFragment;
    private FeedBackProblemFragment feedBackProblemFragment;
    private LinearLayout ll_radiogroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initTitle assigns fm, initView wires the tab buttons, and only then
        // is the default fragment attached.
        setContentView(R.layout.activity_feed_back_activity);
        initTitle();
        initView();
        setDefaultFragment();
    }

    private void initTitle() {
        fm = getSupportFragmentManager();
        // The title bar is a fragment declared in the layout under R.id.top, so it already exists
        // after setContentView.
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("反馈记录");
        fgmtNavTitle.setRightBtnDisplay(View.GONE);
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View v) {
            }

            @Override
            public void onLeftBtnEvent(View v) {
                // The left title button closes the screen through exitAct.
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View v) {

            }
        });
    }

    private void initView() {
        ll_radiogroup = findViewById(R.id.ll_radiogroup);
        ll_radiogroup.setBackgroundColor(getResources().getColor(R.color.white));
        rb_feedBackList = findViewById(R.id.rb_feedBackList);
        rb_feedBackProblem = findViewById(R.id.rb_feedBackProblem);
        rb_feedBackList.setOnClickListener(this);
        rb_feedBackProblem.setOnClickListener(this);
    }

    /**
     * 设置一个默认的fragment，一般默认状态下即第一个页面
     */
    private void setDefaultFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 重建时取回已恢复的fragment，不再重复添加
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof FeedBackListFragment) {
                feedBackListFragment = (FeedBackListFragment) fragment;
            } else if (fragment instanceof FeedBackProblemFragment) {
                feedBackProblemFragment = (FeedBackProblemFragment) fragment;
            }
        }
        // A restored problem fragment means the transaction has already happened, so nothing is
        // added. The list fragment keeps whatever visibility was restored with it.
        if (feedBackProblemFragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        feedBackProblemFragment = new FeedBackProblemFragment();
        // Only the problem fragment is added here. The list fragment is not created until its tab
        // is tapped.
        fragmentTransaction.add(R.id.fl_content, feedBackProblemFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 隐藏所有Fragment
        if (feedBackListFragment != null) {
            fragmentTransaction.hide(feedBackListFragment);
        }
        if (feedBackProblemFragment != null) {
            fragmentTransaction.hide(feedBackProblemFragment);
        }
        switch (v.getId()) {
            case R.id.rb_feedBackProblem:
                //为空时新建并添加，否则直接显示
                if (feedBackProblemFragment == null) {
                    feedBackProblemFragment = new FeedBackProblemFragment();
                    fragmentTransaction.add(R.id.fl_content, feedBackProblemFragment);
                } else {
                    fragmentTransaction.show(feedBackProblemFragment);
                }
                break;

            case R.id.rb_feedBackList:
                if (feedBackListFragment == null) {
                    // The first tap on the list tab creates and adds it, which starts that
                    // fragment's first fetch.
                    feedBackListFragment = new FeedBackListFragment();
                    fragmentTransaction.add(R.id.fl_content, feedBackListFragment);
                } else {
                    fragmentTransaction.show(feedBackListFragment);
                }
                break;
        }
        // A single commit applies the hides together with the show or add.
        fragmentTransaction.commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照选择图片回调处理
        SimpleRxGalleryFinal.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // delImgandVoice also runs when the activity is destroyed for a configuration change, not
        // only when the user leaves.
        if (feedBackProblemFragment != null) {
            feedBackProblemFragment.delImgandVoice();
        }
    }

}
