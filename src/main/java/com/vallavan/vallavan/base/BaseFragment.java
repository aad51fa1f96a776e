/*
 * Fixes the setup order. onCreate registers with the EventBus and onCreateView inflates
 * getLayoutId(). onViewCreated then calls initViews before lazyFetchData, and onDestroy
 * unregisters.
 */
package com.vallavan.vallavan.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.simple.eventbus.EventBus;

/**
 * Fragment基类：加载布局、初始化控件、加载数据
 */
public abstract class BaseFragment extends Fragment {

    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Runs each time the view is recreated, so both hooks run again against the new root.
        lazyFetchData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void lazyFetchData();

    /**
     * Valid only after onCreateView has stored mRootView; before that, mRootView is null.
     */
    protected <T extends View> T getViewById(int id) {
        return mRootView.findViewById(id);
    }
}
