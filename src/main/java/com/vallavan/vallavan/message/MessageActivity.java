package com.vallavan.vallavan.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.TViewUpdate;

import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

//消息 View
public class MessageActivity extends BaseActivity implements TViewUpdate{

    private FgmtNavTitle fgmtNavTitle;
    private FragmentManager fm;
    private TextView tv_count;
    private int msgNumber;
    private LinearLayout ll_back;
    private int notread;
    private RelativeLayout rl_notice;
    private NoticePresent noticePresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initTitle();
        initView();
        initListener();
    }

    private void initListener() {
        rl_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActAnim(new Intent(MessageActivity.this,PlatformActivity.class));
            }
        });
    }

    private void initView() {
        tv_count = findViewById(R.id.tv_count);
        rl_notice = findViewById(R.id.rl_notice);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setBackgroundColor(Color.WHITE);
        msgNumber = getIntent().getIntExtra("MsgNumber", 0);
        if (msgNumber <= 99) {
            if (msgNumber > 0) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(msgNumber+"");
            } else {
                tv_count.setVisibility(View.GONE);
            }
        } else {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("99+");
        }
    }

    private void initTitle() {
        fm=getSupportFragmentManager();
        fgmtNavTitle= (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("消 息");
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
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "backpuish")
    public void puishPager(String content){
        noticePresent=new NoticePresent(this,this);
        noticePresent.appWaitDo();
    }
    //设置视图显示
    @Override
    public void setViewShow(Message msg) {

    }

    //设置视图隐藏
    @Override
    public void setViewHide(Message msg) {
        if (msg.what == 99999) {
            tv_count.setVisibility(View.GONE);
        }
    }
    @Override
    public void setViewContent(Message msg) {

    }
    //复杂的页面之间关系利用此方法实现
    @Override
    public void setViewDataChange(Message msg) {
        if (msg.what==0){
            Map map= (Map) msg.obj;
            notread= Integer.parseInt(map.get("noticenoread").toString());
            if (notread <= 99) {
                if (notread > 0) {
                    tv_count.setVisibility(View.VISIBLE);
                    tv_count.setText(""+notread);
                } else {
                    tv_count.setVisibility(View.GONE);
                }
            } else {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText("99+");
            }
        }
    }

    //页面之间跳转展示
    @Override
    public void viewGoNext(Message msg) {

    }
    //页面返回
    @Override
    public void viewToBack(Message msg) {
        showDialog(this);
    }
    //页面显示Toast提示
    @Override
    public void setToastShow(String msg, int Type) {

    }

    @Override
    public Context getContext() {
        return null;
    }
}
