/*
 * Shows the about-us screen: a navigation title whose left button closes the activity, a white
 * background, and a contact line built from the phone string resource.
 */
package com.vallavan.vallavan.set;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.utils.FgmtNavTitle;

public class AboutActivity extends BaseActivity {
    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;
    private RelativeLayout ll_background;
    private TextView txt_aboutus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initTitle();
    }

    public void initTitle() {
        fm = getSupportFragmentManager();
        // The title bar is a fragment declared in the layout, so it can only be looked up after
        // setContentView has run in onCreate.
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("关 于 我 们");
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View v) {
            }

            @Override
            public void onLeftBtnEvent(View v) {
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View v) {
            }
        });
        ll_background = findViewById(R.id.ll_background);
        // 设置背景颜色
        ll_background.setBackgroundColor(getResources().getColor(
                R.color.white));

        // The shown text is a fixed contact label followed by the value of R.string.phone.
        txt_aboutus = findViewById(R.id.txt_aboutus);
        // 设置联系方式
        txt_aboutus.setText("联系我们：" + getResources().getString(R.string.phone));
    }
}
