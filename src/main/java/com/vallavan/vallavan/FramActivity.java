/*
 * Hosts three tab screens, each a separate activity embedded through a LocalActivityManager whose
 * decor view becomes one page of a ViewPager, driven by a bottom bar of icon and text buttons.
 * Tapping the bar sets the page and records the tab in the static XgBaseApp.pageSelect, which the
 * back-key handler reads to return to the first tab before it offers a double-press exit to the
 * background. The host forwards resume, pause and destroy to the manager so the embedded
 * activities follow its lifecycle. At creation it sends the stored community and manager ids to
 * JPush as tags through a Handler, and a finish broadcast returns the user to MainActivity with
 * the token cleared.
 */
package com.vallavan.vallavan;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.CustomPager;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.notice.ReceiveNoticeActivity;
import com.vallavan.vallavan.set.SetActivity;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.ToastUtil;
import com.vallavan.vallavan.utils.Util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public class FramActivity extends BaseActivity {
    /**
     * Owns the embedded tab activities and is the only way back from the ids "main", "notice" and
     * "set" to their activity objects.
     */
    private LocalActivityManager manager = null;

    private XgBaseApp xgBaseApp;
    private SharedPreferences sp_login;

    private CustomPager mTabPager;//用来看内容的界面Viewpager
    private ImageView img_main, img_gonggao, img_set;
    private TextView txt_main, txt_gonggao, txt_set;
    private LinearLayout LnBottom;
    private LinearLayout ll_main, ll_gonggao, ll_set;

    /**
     * Index of the tab currently drawn as selected; it starts at 0, so the first tab is taken as
     * selected before any page change, and onPageSelected uses it to grey out only the tab being
     * left.
     */
    private int currIndex = 0;
    private int clickCount;
    private long preClickTime;

    private View mainView, noticeView, settingsView;
    public static final String finishactivity ="com.vallavan.vallavan.finishactivity";

    /**
     * 设置推送标签的消息
     */
    private static final int MSG_SET_TAGS = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fram);

        // The true argument keeps at most one child resumed at a time; dispatchCreate hands over
        // any saved state and runs before init starts the children.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        mTabPager = findViewById(R.id.mainpager);
        mTabPager.setCanSlid(false);
        // A limit of 3 covers all three pages, so none of them is dropped from the pager as the
        // selection moves between tabs.
        mTabPager.setOffscreenPageLimit(3);
        mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mTabPager.setCurrentItem(0);

        xgBaseApp = (XgBaseApp) getApplication();
        sp_login = getSharedPreferences("vallavan_account",
                Context.MODE_PRIVATE);

        init();
        /**
         * 设置极光推送标签
         */
        setTag();

        //注册广播
        String[] actions = new String[] {finishactivity};
        // Passes the finish action to the base class's registerReceiver; a matching broadcast is
        // handled in onBaseReceive below.
        registerReceiver(actions);
    }

    private void init() {

        LnBottom = findViewById(R.id.LnBottom);
        LnBottom.setBackgroundColor(getResources().getColor(R.color.white));

        ll_main = findViewById(R.id.ll_main);
        ll_gonggao = findViewById(R.id.ll_gonggao);
        ll_set = findViewById(R.id.ll_set);
        img_main = findViewById(R.id.img_main);
        img_gonggao = findViewById(R.id.img_gonggao);
        img_set = findViewById(R.id.img_set);
        txt_main = findViewById(R.id.txt_main);
        txt_gonggao = findViewById(R.id.txt_gonggao);
        txt_set = findViewById(R.id.txt_set);

        // The container, icon and text of each tab all get a listener with the same index, so a
        // tap anywhere on a tab item selects page 0, 1 or 2.
        ll_main.setOnClickListener(new MyOnClickListener(0));
        ll_gonggao.setOnClickListener(new MyOnClickListener(1));
        ll_set.setOnClickListener(new MyOnClickListener(2));
        img_main.setOnClickListener(new MyOnClickListener(0));
        img_gonggao.setOnClickListener(new MyOnClickListener(1));
        img_set.setOnClickListener(new MyOnClickListener(2));
        txt_main.setOnClickListener(new MyOnClickListener(0));
        txt_gonggao.setOnClickListener(new MyOnClickListener(1));
        txt_set.setOnClickListener(new MyOnClickListener(2));
        Intent mainIntent = new Intent(FramActivity.this.getBaseContext(),
                NewMainActivity.class);
        Intent noticeIntent = new Intent(FramActivity.this.getBaseContext(),
                ReceiveNoticeActivity.class);
        Intent settingsIntent = new Intent(FramActivity.this.getBaseContext(),
                SetActivity.class);

        // Each child is started under an id that MyOnClickListener later passes to
        // manager.getActivity, so the two sets of ids must stay in step. The order of the list
        // fixes the page order: main is page 0, notice is 1 and settings is 2.
        mainView = getView("main", mainIntent);
        noticeView = getView("notice", noticeIntent);
        settingsView = getView("set", settingsIntent);
        final ArrayList<View> views = new ArrayList<View>();
        views.add(mainView);
        views.add(noticeView);
        views.add(settingsView);
        // instantiateItem adds the stored view to the pager and returns that same view as the page
        // key, which is why isViewFromObject can compare by identity; destroyItem only detaches
        // the view and keeps it in the list.
        final PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {

                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View view, int position, Object object) {
                ((ViewPager) view).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View view, int position) {
                ((ViewPager) view).addView(views.get(position));
                return views.get(position);
            }

        };

        mTabPager.setAdapter(mPagerAdapter);
    }

    /**
     * Reads the community id and the manager id from XgBaseApp and hands them to mHandler as a tag
     * set. If either id fails Util.isValidTagAndAlias, the method returns and no tags are sent at
     * all.
     */
    private void setTag() {

        ArrayList<String> list = new ArrayList<String>();

        /**
         * 社区id和物业id作为tag push给指定用户
         */
        list.add(XgBaseApp.getInstance().communityid);
        list.add(XgBaseApp.getInstance().managerid);

        if (list != null && list.size() > 0) {
            String[] sArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                sArray[i] = list.get(i);
            }
            // LinkedHashSet keeps insertion order and collapses duplicates, so if communityid and
            // managerid are the same string, only one tag is sent.
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                if (!Util.isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }
            // 调用 Handler 来异步设置标签
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    // The double-back exit calls stopPush when isImage_AutoLogin is false, so push
                    // is resumed here before the tags are set.
                    if (JPushInterface.isPushStopped(getApplicationContext())) {
                        LogUtils.i("重启推送", "重启推送");
                        JPushInterface.resumePush(getApplicationContext());
                    }
                    LogUtils.i("TAG", "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    break;
            }
        }
    };

    // 设置标签的结果不做处理
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                default:
                    return;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        manager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether the children are only pausing or should finish
        // along with the host.
        manager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.dispatchDestroy(isFinishing());
    }

    private View getView(String id, Intent intent) {
        // Starts the child under the given id and returns the decor view of its window, which
        // becomes the page content.
        return manager.startActivity(id, intent).getDecorView();

    }

    // 拦截返回键：非首页时回到首页，首页时两秒内连按两次退到后台
    @SuppressLint("NewApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on every back event that is not UP, that is, key down, and always returns true for
        // them. The back key therefore never reaches the default handling that would finish this
        // activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {
            // On any tab but the first, back only returns to tab 0 and resets pageSelect; it does
            // not count toward the exit.
            if (XgBaseApp.pageSelect > 0) {
                mTabPager.setCurrentItem(0);
                XgBaseApp.pageSelect = 0;
            } else if (event.getRepeatCount() == 0) {
                // Key repeats from holding the key are skipped by the repeat-count check. Example:
                // a first press at 1000 ms shows the hint. A second press at 2500 ms is 1500 ms
                // later, under 2000, so the task moves to the back. A second press at 3500 ms is
                // 2500 ms later, so nothing happens and the counters reset, which makes the next
                // press a first press again.
                if (clickCount == 0) {
                    preClickTime = System.currentTimeMillis();
                    clickCount++;
                    ToastUtil.ShowError(getApplicationContext(),
                            "再按一次退出平安社区管家", Toast.LENGTH_SHORT);
                } else if (clickCount == 1) {

                    long curTime = System.currentTimeMillis();
                    if (curTime - preClickTime < 2000) {
                        // moveTaskToBack keeps the activity alive in the background rather than
                        // finishing it. Push is stopped only when the stored isImage_AutoLogin
                        // flag is false, and the flag defaults to true when it is unset.
                        moveTaskToBack(true);
                        boolean isAutoLogin =sp_login.getBoolean(
                                "isImage_AutoLogin", true);
                        if (!isAutoLogin) {
                            JPushInterface
                                    .stopPush(getApplicationContext());
                        }
                    }
                    clickCount = 0;
                    preClickTime = 0;
                } else {
                    clickCount = 0;
                    preClickTime = 0;
                }
            }

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When the page changes, the new tab gets the blue colour and icon, and only the tab recorded
     * in currIndex is set back to grey, so the bar relies on exactly one tab having been drawn as
     * selected.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int selectedColor, unselectedColor;

        public MyOnPageChangeListener() {
            selectedColor = Color.rgb(29, 32, 135);// 选中颜色
            unselectedColor = Color.rgb(142, 142, 142);// 未选中颜色
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            switch (index) {
                case 0:
                    txt_main.setTextColor(selectedColor);
                    img_main.setImageResource(R.drawable.main_shouye_blue);
                    // Example: moving from settings (currIndex 2) to home greys the settings text
                    // and icon and leaves the notice tab untouched.
                    if (currIndex == 1) {
                        txt_gonggao.setTextColor(unselectedColor);
                        img_gonggao.setImageResource(R.drawable.main_gonggao_white);
                    } else if (currIndex == 2) {
                        txt_set.setTextColor(unselectedColor);
                        img_set.setImageResource(R.drawable.main_set_white);
                    }
                    break;
                case 1:
                    txt_gonggao.setTextColor(selectedColor);
                    img_gonggao.setImageResource(R.drawable.main_gonggao_blue);
                    if (currIndex == 0) {
                        txt_main.setTextColor(unselectedColor);
                        img_main.setImageResource(R.drawable.main_shouye_white);
                    } else if (currIndex == 2) {
                        txt_set.setTextColor(unselectedColor);
                        img_set.setImageResource(R.drawable.main_set_white);
                    }
                    break;
                case 2:
                    txt_set.setTextColor(selectedColor);
                    img_set.setImageResource(R.drawable.main_set_blue);
                    if (currIndex == 0) {
                        txt_main.setTextColor(unselectedColor);
                        img_main.setImageResource(R.drawable.main_shouye_white);
                    } else if (currIndex == 1) {
                        txt_gonggao.setTextColor(unselectedColor);
                        img_gonggao
                                .setImageResource(R.drawable.main_gonggao_white);
                    }
                    break;
            }
            currIndex = index;
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mTabPager.setCurrentItem(index);
            switch (index) {
                case 0:
                    XgBaseApp.pageSelect = 0;
                    NewMainActivity newMainActivity = (NewMainActivity) manager
                            .getActivity("main");
                    if (newMainActivity != null
                            && newMainActivity instanceof NewMainActivity) {
                    }
                    break;
                case 1:
                    XgBaseApp.pageSelect = 1;
                    // Each tap on the notice tab refreshes the embedded notice screen directly
                    // through the manager, which returns null when no child is running under that
                    // id.
                    ReceiveNoticeActivity noticeActivity = (ReceiveNoticeActivity) manager
                            .getActivity("notice");
                    if (noticeActivity != null
                            && noticeActivity instanceof ReceiveNoticeActivity) {
                        noticeActivity.isReceive = true;
                        noticeActivity.displayReceive();
                        noticeActivity.receiveData();
                    }
                    break;
                case 2:
                    XgBaseApp.pageSelect = 2;
                    SetActivity setActivity = (SetActivity) manager
                            .getActivity("set");
                    if (setActivity != null
                            && setActivity instanceof SetActivity) {
                    }
                    break;
            }
        }
    }

    @Override
    public void onBaseReceive(Intent intent) {
        super.onBaseReceive(intent);
        // MainActivity is started before the token is cleared and this host finishes; the finish
        // in turn lets onDestroy destroy the embedded tabs with isFinishing true.
        if(intent.getAction().equals(finishactivity)){

            LogUtils.i("接受到广播","KKKKKKK");

            Intent loginIntent = new Intent(FramActivity.this,
                    MainActivity.class);
            startActivity(loginIntent);
            if(xgBaseApp != null){
                xgBaseApp.setToken(null);
                xgBaseApp = null;
            }

            FramActivity.this.finish();
        }
    }
}
