/*
 * Shows one notice passed in through the launching Intent: its title, content and a list of
 * picture maps, with pictures sized to the screen width minus 30dp at a 2:1 ratio. onCreate first
 * measures the screen, then initData builds the title bar, presenter, views and picture adapter,
 * and only after that are the extras read into fields and pushed into the views, since the views
 * and adapter must already exist. When the notice arrives with isread 0, its id goes to the
 * presenter's readNotice. The presenter answers through the TViewUpdate callbacks, and a what-0
 * content message makes the screen post the list position on the EventBus.
 */
package com.vallavan.vallavan.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.DetailPicAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.ListViewForScroll;
import com.vallavan.vallavan.entity.EventTag;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 公告的详情
 */
public class NoticeDetail extends BaseActivity implements TViewUpdate{

    private FragmentManager fm ;
    private FgmtNavTitle fgmtNavTitle;
    private NoticePresent noticePresent;
    private LinearLayout ll_title;                  //标题的父布局
    private TextView txt_title;                     //标题
    private TextView txt_content;                   //内容
    private ListViewForScroll list_pic;             //图片的展示列表
    private DetailPicAdapter detailPicAdapter;
    /**
     * Filled by diptopx in onCreate and used only as the horizontal margin subtracted from the
     * screen width when sizing pictures.
     */
    private int dp_30;                              //30dp所对应的像素
    /**
     * Derived once in onCreate and passed by value to the adapter's constructor, so changing these
     * fields later does not reach the adapter.
     */
    private int banner_width;                       //图片的宽度
    private int banner_height;                      //图片的高度

    private Intent intent;
    private String id = "";                         //公告的id
    private String title = "";                      //公告的标题
    private String content = "";                    //公告的内容
    /**
     * Stays -1 when the extra is absent; only the value 0 makes onCreate call readNotice, so any
     * other value, -1 included, sends nothing.
     */
    private int isread = -1;                        //是否被阅读了
    private List<Map<String,Object>> piclist;       //图片的地址
    /**
     * Row position in the calling list; -1 means none was passed, and setViewContent then posts no
     * refresh event.
     */
    private int position = -1;                       //位置

    /**
     * EventBus tag for the position post; a subscriber must register under this same string to
     * receive it.
     */
    public final static String refreshReceiveNotice_li = "refreshreceivenoticeli";  //刷新收到公告的列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These must be computed before initData, because the adapter is constructed there with
        // banner_width and banner_height. Example: on a 1080 px wide screen where diptopx returns
        // 90 for 30dp, pictures become 990 px wide and 495 px high.
        dp_30 = diptopx(NoticeDetail.this, 30);
        banner_width = dm.widthPixels - dp_30;
        banner_height = (banner_width) / 2;

        initData();

        // Each extra is read in its own try block with a fallback, so a missing or wrongly typed
        // extra leaves an empty string, an empty list or -1 rather than null, and the later
        // equals, toString and setData calls get usable values.
        intent = getIntent();
        try {
            id = intent.getStringExtra("id");
            if (id == null){
                id = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            id = "";
        }
        try {
            title = intent.getStringExtra("title");
            if (title == null){
                title = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            title = "";
        }

        try {
            content = intent.getStringExtra("content");
            if (content == null){
                content = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            content = "";
        }

        try {
            piclist = (List<Map<String, Object>>) intent.getSerializableExtra("piclist");
            if (piclist == null){
                piclist = new ArrayList<>();
            }
        }catch (Exception e){
            e.printStackTrace();
            piclist = new ArrayList<>();
        }
        try {
            isread = intent.getIntExtra("isread",-1);
        }catch (Exception e){
            e.printStackTrace();
            isread = -1;
        }
        try {
            position = intent.getIntExtra("position",-1);
        }catch (Exception e){
            e.printStackTrace();
            position = -1;
        }

        txt_title.setText(title);
        txt_content.setText(content);

        LogUtils.i("过来的图片",piclist.toString() + "KKKKKK");

        // The adapter is given the list built from the extras; notifyDataSetChanged makes the list
        // view redraw its rows from it.
        detailPicAdapter.setData(piclist);
        detailPicAdapter.notifyDataSetChanged();


        //如果未阅读
        if (isread == 0){
            // An empty id means the caller sent none; instead of requesting with no id, an error
            // toast is shown.
            if (!id.equals("")){
                noticePresent.readNotice(id);
            }else{
                ToastUtil.ShowError(NoticeDetail.this,"id错误",1);
            }
        }


    }

    private void initData(){
        fm = getSupportFragmentManager();
        // The title bar is a fragment found in the layout under R.id.top, so it can only be looked
        // up after setContentView has run.
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("公 告 详 情");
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

        // The presenter gets this activity both as a context and as the TViewUpdate that receives
        // its results in the callbacks below.
        noticePresent = new NoticePresent(NoticeDetail.this,this);

        txt_title = findViewById(R.id.txt_title);
        txt_content = findViewById(R.id.txt_content);
        ll_title = findViewById(R.id.ll_title);
        ll_title.setBackgroundColor(getResources().getColor(R.color.white));
        list_pic = findViewById(R.id.list_pic);

        // Depends on onCreate having set banner_width and banner_height first; if this ran
        // earlier, both would still be 0.
        detailPicAdapter = new DetailPicAdapter(NoticeDetail.this,banner_width,banner_height);
        list_pic.setAdapter(detailPicAdapter);
    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {
        // Only what 0 is handled. With position -1 nothing is posted, and only the int flag of the
        // EventTag is filled, carrying the row to refresh.
        switch (msg.what){
            case 0:
                if (position >= 0){
                    EventTag eventTag = new EventTag();
                    eventTag.setInt_flag(position);
                    EventBus
                            .getDefault()
                            .post(eventTag, refreshReceiveNotice_li);
                }

                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {

    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {
        // Only what 10000 is acted on, by showing the base class dialog; other values are ignored.
        switch (msg.what){
            case 10000:
                showDialog(NoticeDetail.this);
                break;
        }
    }

    @Override
    public void setToastShow(String msg, int Type) {
        ToastUtil.ShowError(NoticeDetail.this,msg,Type);
    }

    @Override
    public Context getContext() {
        return null;
    }
}
