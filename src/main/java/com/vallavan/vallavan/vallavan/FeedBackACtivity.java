/*
 * Shows the feedback record screen by inflating its layout; the activity keeps no other state or
 * logic.
 */
package com.vallavan.vallavan.vallavan;

import android.os.Bundle;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;

/**
 * 反馈记录
 */
public class FeedBackACtivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_activity);
    }
}
