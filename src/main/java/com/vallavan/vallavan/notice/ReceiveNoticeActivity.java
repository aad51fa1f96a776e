/*
 * Shows notices in two tabs, received and sent, and keeps exactly one tab's panel visible while
 * the isReceive flag records which tab is active. Queries go to NoticePresent, which owns the
 * list_notice_receive and list_notice lists. Results come back as Message codes through
 * setViewContent and setViewDataChange, which point the matching adapter at the presenter's list,
 * set its isHaveData and isSuccessData flags, move that tab's page counter, and end the spinner
 * and the list's refresh or load state. Delete and voice-notify actions from the sent list pass
 * through a confirmation dialog. A short voice balance or a disabled voice feature offers the
 * phone dialer once CALL_PHONE is granted through AndPermission.
 */
package com.vallavan.vallavan.notice;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.ReceiveAdapter;
import com.vallavan.vallavan.adapter.SendAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.RefreshListView;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.EventTag;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 公告通知接收列表
 */
public class ReceiveNoticeActivity extends BaseActivity implements TViewUpdate, RefreshListView.IRefreshListener, SendAdapter.SendHandle, PermissionListener {
    /**
     * Which of these two is visible is chosen once in onCreate, from xgBaseApp.getNotices() == 1,
     * and is not changed again here.
     */
    private LinearLayout ll_haveData, ll_noData;
    /**
     * ll_receive and ll_send act as the two tab buttons; every tab switch restyles both of them
     * together.
     */
    private LinearLayout ll_title, ll_receive, ll_send;
    private TextView t_receive, t_send;
    /**
     * Panels that hold each list. After any tab switch one is VISIBLE and the other GONE.
     */
    private LinearLayout ll_background_receive, ll_background_send;
    private RefreshListView list_receive;

    /**
     * Both adapters are given references to this presenter's lists rather than copies, so changes
     * the presenter makes to a list show after the next notifyDataSetChanged.
     */
    private NoticePresent noticePresent;//公告事务类
    private ReceiveAdapter receiveAdapter;
    private SendAdapter sendAdapter;

    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;

    /**
     * Vertical tab padding in pixels, 5 dip each, set in onCreate. It is reapplied after every
     * setBackgroundResource call so the new background cannot leave the tabs with a different
     * height.
     */
    private int top, bottom;
    /**
     * color_focus is white and marks the selected tab's text; color_normal is used for the other
     * tab.
     */
    private int color_normal, color_focus;

    /**
     * Read for two switches: getNotices() decides whether the lists are shown at all, and
     * getNotice_add() decides whether publishing is allowed.
     */
    private XgBaseApp xgBaseApp;
    private Intent intent;

    /**
     * Next page that load-more requests for the received list. A first page or a refresh sets it
     * to 2, and each loaded page adds one. For example, after a refresh it is 2, load-more asks
     * for page 2, and case 21 then makes it 3.
     */
    private int page_receive = 1;
    /**
     * Passed unchanged as the first argument of every received-list query. Its counterpart
     * sendtype_send is used the same way for every sent-list query.
     */
    private int sendtype_receive = 0;
    /**
     * Spinner for receive refreshes and loads. It can still be null when a result arrives, because
     * onCreate loads without one.
     */
    private DialogLoading mypDialog_receive = null;

    private RefreshListView list_send;
    private int page_send = 1;
    private int sendtype_send = 1;
    private DialogLoading mypDialog_send = null;

    /**
     * true while the receive tab is shown. It routes every refresh or load-more and every presenter
     * result except refresh results.
     */
    public boolean isReceive = true;

    /**
     * The tab whose pull-to-refresh was sent last. Refresh results (cases 10, 11 and 19) go to
     * that tab even when the other tab is shown by the time they arrive.
     */
    private boolean isReceiveRefresh = true;

    /**
     * Cleared on the first tap of the send tab, so only that tap loads page 1. Later taps only
     * switch the view.
     */
    private boolean issendfirst = true;//判断发送是不是第一次请求网络

    /**
     * Passed on to showVoice, whose confirm button calls removeCmmNotice when it is true and
     * sendVoice when it is false.
     */
    private boolean isDel = true;//判断是删除还是发语音

    /**
     * Taken from the "isMain" intent extra. When true, the left nav button shows, the panels get
     * no bottom margin instead of 50 dip, and onCreate loads the received list at once.
     */
    private boolean isMain = false;

    /**
     * Runs on the main thread for the "refreshnoticeli" event. It switches to the sent tab and
     * asks again for page 1 of the sent list, whatever issendfirst holds.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refreshnoticeli")
    public void refreshNotice(EventTag eventTag) {
        t_send.setTextColor(color_focus);
        ll_receive.setBackgroundResource(R.drawable.border_blue_line_left);
        ll_receive.setPadding(0, top, 0, bottom);
        t_receive.setTextColor(color_normal);
        ll_send.setBackgroundResource(R.drawable.border_blue_inner_right);
        ll_send.setPadding(0, top, 0, bottom);
        isReceive = false;
        ll_background_send.setVisibility(View.VISIBLE);
        ll_background_receive.setVisibility(View.GONE);
        noticePresent.getSearchCmmnotice(sendtype_send, 1);

    }

    /**
     * The event's int flag is used as an index into the presenter's received list. The
     * receive-list click passes the same kind of index to NoticeDetail in the "position" extra.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refreshreceivenoticeli")
    public void refreshReceive(EventTag eventTag) {
        int pos = eventTag.getInt_flag();
        YiDu(pos);

    }


    /**
     * 生命周期 onCreate 创建活动 对应 onDestroy
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化界面
        setContentView(R.layout.activity_receive_notice);
        // The cast requires the application class to be XgBaseApp.
        xgBaseApp = (XgBaseApp) getApplication();
        intent = getIntent();
        try {
            // Any failure while reading the extra falls back to false, the same value as a missing
            // extra.
            isMain = intent.getBooleanExtra("isMain", false);
        } catch (Exception e) {
            e.printStackTrace();
            isMain = false;
        }

        //初始化数据
        initData();

        //设置导航栏颜色等
        color_normal = Color.rgb(29, 32, 135);
        color_focus = Color.rgb(255, 255, 255);

        top = diptopx(this, 5);
        bottom = diptopx(this, 5);

        // Only when isMain is true is the receive tab styled and queried here. Otherwise the
        // layout's own initial state stays until a tab is tapped.
        if (isMain) {
            isReceive = true;
            displayReceive();
            receiveData();
        }


        if (xgBaseApp.getNotices() == 1) {
            ll_haveData.setVisibility(View.VISIBLE);
            ll_noData.setVisibility(View.GONE);
        } else {
            ll_haveData.setVisibility(View.GONE);
            ll_noData.setVisibility(View.VISIBLE);
        }

        // Tapping the receive tab only restyles and switches panels. It does not query, because
        // the received list is loaded by receiveData or a pull.
        ll_receive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isMain) {
                    // The top margin is always 5 dip. The bottom margin is 0 when isMain and 50
                    // dip otherwise. Both panels get the same params, so switching tabs never
                    // moves the content.
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, dip2px(ReceiveNoticeActivity.this, 5), 0, 0);
                    ll_background_send.setLayoutParams(lp);
                    ll_background_receive.setLayoutParams(lp);
                } else {
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, dip2px(ReceiveNoticeActivity.this, 5), 0, dip2px(ReceiveNoticeActivity.this, 50));
                    ll_background_send.setLayoutParams(lp);
                    ll_background_receive.setLayoutParams(lp);
                }

                t_receive.setTextColor(color_focus);
                ll_receive.setBackgroundResource(R.drawable.border_blue_inner_left);
                ll_receive.setPadding(0, top, 0, bottom);
                t_send.setTextColor(color_normal);
                ll_send.setBackgroundResource(R.drawable.border_blue_line_right);
                ll_send.setPadding(0, top, 0, bottom);
                isReceive = true;
                ll_background_receive.setVisibility(View.VISIBLE);
                ll_background_send.setVisibility(View.GONE);

            }
        });
        ll_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isMain) {
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, dip2px(ReceiveNoticeActivity.this, 5), 0, 0);
                    ll_background_send.setLayoutParams(lp);
                    ll_background_receive.setLayoutParams(lp);
                } else {
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, dip2px(ReceiveNoticeActivity.this, 5), 0, dip2px(ReceiveNoticeActivity.this, 50));
                    ll_background_send.setLayoutParams(lp);
                    ll_background_receive.setLayoutParams(lp);
                }
                t_send.setTextColor(color_focus);
                ll_receive.setBackgroundResource(R.drawable.border_blue_line_left);
                ll_receive.setPadding(0, top, 0, bottom);
                t_receive.setTextColor(color_normal);
                ll_send.setBackgroundResource(R.drawable.border_blue_inner_right);
                ll_send.setPadding(0, top, 0, bottom);
                isReceive = false;
                ll_background_send.setVisibility(View.VISIBLE);
                ll_background_receive.setVisibility(View.GONE);


                // For example, the first tap loads page 1. A second tap finds issendfirst false
                // and only shows the panel, so newer data needs a pull or the "refreshnoticeli"
                // event.
                if (issendfirst) {
                    issendfirst = false;
                    noticePresent.getSearchCmmnotice(sendtype_send, 1);
                }

            }
        });


        // Positions are offset by one: list position 1 reads entry 0 of the adapter list.
        list_receive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When isHaveData is false the rows are not real notices, so taps are ignored.
                if (receiveAdapter.isHaveData) {
                    Map<String, Object> map = receiveAdapter.list.get(position - 1);
                    Intent intent = new Intent();
                    intent.setClass(ReceiveNoticeActivity.this, NoticeDetail.class);
                    // Every row must have non-null id, title, content and isread values, or
                    // toString throws. isread must also be an integer string, or parseInt throws.
                    intent.putExtra("id", map.get("id").toString());
                    intent.putExtra("title", map.get("title").toString());
                    intent.putExtra("content", map.get("content").toString());
                    int isread = Integer.parseInt(map.get("isread").toString());
                    intent.putExtra("isread", isread);
                    // The index is passed here so the "refreshreceivenoticeli" event can later
                    // name the row to mark as read.
                    intent.putExtra("position", position - 1);
                    // The piclist value must be Serializable for this cast and putExtra to
                    // succeed.
                    intent.putExtra("piclist", (Serializable) map.get("piclist"));
                    startActAnim(intent);
                }
            }
        });

        // Sent rows go through the same checks as received rows but carry no "position" extra.
        list_send.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sendAdapter.isHaveData) {
                    Map<String, Object> map = sendAdapter.list.get(position - 1);
                    Intent intent = new Intent();
                    intent.setClass(ReceiveNoticeActivity.this, NoticeDetail.class);
                    intent.putExtra("id", map.get("id").toString());
                    intent.putExtra("title", map.get("title").toString());
                    intent.putExtra("content", map.get("content").toString());
                    int isread = Integer.parseInt(map.get("isread").toString());
                    intent.putExtra("isread", isread);
                    intent.putExtra("piclist", (Serializable) map.get("piclist"));
                    startActAnim(intent);
                }
            }
        });
    }

    //初始化数据
    private void initData() {
        // Receives this activity for both arguments. Results come back through the TViewUpdate
        // methods further down.
        noticePresent = new NoticePresent(this, this);

        //navTitle
        fm = getSupportFragmentManager();
        // The title fragment must exist under R.id.top in the layout, or the calls that follow
        // fail.
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("公 告 通 知");
        fgmtNavTitle.setRightBtnDisplay(View.VISIBLE);
        // isMain is already set here because onCreate reads the extra before calling initData.
        if (isMain) {
            fgmtNavTitle.setLeftBtnDisplay(View.VISIBLE);
        } else {
            fgmtNavTitle.setLeftBtnDisplay(View.GONE);
        }
        fgmtNavTitle.setRightBtnContent("", R.drawable.add_blue);
        //navTitle点击事件
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {

            @Override
            public void onRightBtnEvent(View v) {
                // Publishing opens only when getNotice_add() returns 1; any other value shows an
                // error toast. The text handler below repeats this same rule.
                if (xgBaseApp.getNotice_add() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(ReceiveNoticeActivity.this, PublicNotice.class);
                    startActAnim(intent);
                } else {
                    ToastUtil.ShowError(ReceiveNoticeActivity.this, "请联系社区管理员开通权限！", 1);
                }


            }

            @Override
            public void onLeftBtnEvent(View v) {
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View v) {
                if (xgBaseApp.getNotice_add() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(ReceiveNoticeActivity.this, PublicNotice.class);
                    startActAnim(intent);
                } else {
                    ToastUtil.ShowError(ReceiveNoticeActivity.this, "请联系社区管理员开通权限！", 1);
                }

            }
        });

        ll_noData = findViewById(R.id.ll_noData);
        ll_noData.setBackgroundColor(getResources().getColor(R.color.bg_gray));

        ll_haveData = findViewById(R.id.ll_haveData);

        ll_title = findViewById(R.id.ll_title);
        ll_title.setBackgroundColor(getResources().getColor(R.color.white));

        ll_receive = findViewById(R.id.ll_receive);
        ll_send = findViewById(R.id.ll_send);
        t_receive = findViewById(R.id.t_receive);
        t_send = findViewById(R.id.t_send);

        ll_background_receive = findViewById(R.id.ll_background_receive);
        ll_background_receive.setBackgroundColor(getResources().getColor(R.color.white));
        ll_background_receive.setVisibility(View.VISIBLE);

        //接收
        list_receive = findViewById(R.id.list_receive);
        // Both lists call the same onRefresh and onLoadingMore in this activity, which is why
        // those methods branch on isReceive.
        list_receive.setInterface(this);

        receiveAdapter = new ReceiveAdapter(this);
        list_receive.setAdapter(receiveAdapter);


        //发送
        ll_background_send = findViewById(R.id.ll_background_send);
        ll_background_send.setBackgroundColor(getResources().getColor(R.color.white));
        ll_background_send.setVisibility(View.GONE);

        list_send = findViewById(R.id.list_send);
        list_send.setInterface(this);


        // Registers this activity for the delete and voice actions that sendAdapter raises through
        // delNotice and sendVoice.
        sendAdapter = new SendAdapter(this);
        sendAdapter.setSendHandle(this);
        list_send.setAdapter(sendAdapter);
    }

    //接收数据
    public void receiveData() {
        // Requests page 1 of the received list without a spinner. The answer arrives as case 0 or
        // case 1, which read isReceive only when they arrive.
        noticePresent.getSearchCmmnotice_receive(sendtype_receive, 1);
    }

    //切换显示接收
    public void displayReceive() {
        // Applies the same styling as the tab click handlers, chosen by the current isReceive, but
        // never changes isReceive itself.
        if (isReceive) {
            if (isMain) {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.setMargins(0, dip2px(this, 5), 0, 0);
                ll_background_send.setLayoutParams(lp);
                ll_background_receive.setLayoutParams(lp);
            } else {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.setMargins(0, dip2px(this, 5), 0, dip2px(this, 50));
                ll_background_send.setLayoutParams(lp);
                ll_background_receive.setLayoutParams(lp);
            }
            t_receive.setTextColor(color_focus);
            ll_receive.setBackgroundResource(R.drawable.border_blue_inner_left);
            ll_receive.setPadding(0, top, 0, bottom);
            t_send.setTextColor(color_normal);
            ll_send.setBackgroundResource(R.drawable.border_blue_line_right);
            ll_send.setPadding(0, top, 0, bottom);

            ll_background_receive.setVisibility(View.VISIBLE);
            ll_background_send.setVisibility(View.GONE);
        } else {
            if (isMain) {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.setMargins(0, dip2px(this, 5), 0, 0);
                ll_background_send.setLayoutParams(lp);
                ll_background_receive.setLayoutParams(lp);
            } else {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.setMargins(0, dip2px(this, 5), 0, dip2px(this, 50));
                ll_background_send.setLayoutParams(lp);
                ll_background_receive.setLayoutParams(lp);
            }
            t_send.setTextColor(color_focus);
            ll_receive.setBackgroundResource(R.drawable.border_blue_line_left);
            ll_receive.setPadding(0, top, 0, bottom);
            t_receive.setTextColor(color_normal);
            ll_send.setBackgroundResource(R.drawable.border_blue_inner_right);
            ll_send.setPadding(0, top, 0, bottom);
            ll_background_send.setVisibility(View.VISIBLE);
            ll_background_receive.setVisibility(View.GONE);
        }
    }


    public void YiDu(int pos) {
        // Changes the presenter's own map in place and then rebinds it. A pos outside the list
        // throws IndexOutOfBoundsException.
        Map<String, Object> map = noticePresent.list_notice_receive.get(pos);
        map.put("isread", 1);
        receiveAdapter.list = noticePresent.list_notice_receive;
        receiveAdapter.notifyDataSetChanged();
    }

    //隐藏菊花等
    private void dismissdialog_receive() {
        // Any exception from dismissing, including one for a dialog that was never shown, is
        // swallowed so the list can still finish its refresh or load.
        try {
            DialogLoading.dismissDialog(mypDialog_receive);
        } catch (Exception e) {

        }
    }

    private void dismissdialog_send() {
        try {
            DialogLoading.dismissDialog(mypDialog_send);
        } catch (Exception e) {

        }
    }

    /**
     * 接口方法 显示视图
     */
    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    /**
     * 接口方法 设置页面内容
     */
    @Override
    public void setViewContent(Message msg) {
        // Results carry no tab marker. Refresh results follow isReceiveRefresh; the other cases
        // update whichever adapter matches isReceive when the message arrives.
        switch (msg.what) {
            // Both flags are cleared and the page counter is left as it is. isReceive picks the
            // tab at the moment the result arrives.
            case 0:
                //查询公告通知
                if (isReceive) {

                    receiveAdapter.isHaveData = false;
                    receiveAdapter.isSuccessData = false;
                    receiveAdapter.list = noticePresent.list_notice_receive;
                    receiveAdapter.notifyDataSetChanged();
                } else {

                    sendAdapter.isHaveData = false;
                    sendAdapter.isSuccessData = false;
                    sendAdapter.list = noticePresent.list_notice;
                    sendAdapter.notifyDataSetChanged();
                }
                break;
            // runOnUiThread runs the Runnable at once when already on the UI thread; otherwise it
            // is posted. Setting the page counter to 2 means the next load-more asks for page 2.
            case 1:
                //查询公告通知
                if (isReceive) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            receiveAdapter.isHaveData = true;
                            receiveAdapter.list = noticePresent.list_notice_receive;
                            receiveAdapter.notifyDataSetChanged();
                            page_receive = 2;
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendAdapter.isHaveData = true;
                            sendAdapter.list = noticePresent.list_notice;
                            sendAdapter.notifyDataSetChanged();
                            page_send = 2;
                        }
                    });

                }
                break;
            // Here isSuccessData becomes true while isHaveData stays false. Because isHaveData is
            // false, load-more is skipped for this tab.
            case 9:
                //刷新查询公告通知
                if (isReceive) {

                    receiveAdapter.isHaveData = false;
                    receiveAdapter.isSuccessData = true;
                    receiveAdapter.list = noticePresent.list_notice_receive;
                    receiveAdapter.notifyDataSetChanged();
                } else {

                    sendAdapter.isHaveData = false;
                    sendAdapter.isSuccessData = true;
                    sendAdapter.list = noticePresent.list_notice;
                    sendAdapter.notifyDataSetChanged();
                }
                break;
            // A page counter of 1 means no page has loaded, so both flags are cleared. Otherwise
            // isHaveData is set back to true so rows stay clickable and load-more still works. For
            // example, with page_send at 3 the sent list keeps its rows and its next load still
            // asks for page 3.
            case 10:
                //数据错误
                if (isReceiveRefresh) {
                    if (page_receive == 1) {
                        receiveAdapter.isHaveData = false;
                        receiveAdapter.isSuccessData = false;
                    } else {
                        receiveAdapter.isHaveData = true;
                    }
                    dismissdialog_receive();
                    list_receive.updateCompleted();
                } else {
                    if (page_send == 1) {
                        sendAdapter.isHaveData = false;
                        sendAdapter.isSuccessData = false;
                    } else {
                        sendAdapter.isHaveData = true;
                    }
                    dismissdialog_send();
                    list_send.updateCompleted();
                }


                break;
            // Like case 1, but it also closes that tab's spinner and refresh header.
            // isReceiveRefresh picks the tab, not isReceive.
            case 11:
                //刷新
                if (isReceiveRefresh) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            receiveAdapter.isHaveData = true;
                            receiveAdapter.list = noticePresent.list_notice_receive;
                            receiveAdapter.notifyDataSetChanged();
                            page_receive = 2;

                            dismissdialog_receive();
                            list_receive.updateCompleted();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendAdapter.isHaveData = true;
                            sendAdapter.list = noticePresent.list_notice;
                            sendAdapter.notifyDataSetChanged();
                            page_send = 2;

                            dismissdialog_send();
                            list_send.updateCompleted();
                        }
                    });

                }

                break;
            // Resets the counter to 1 and clears isHaveData, so a following load-more on this tab
            // just calls loadCompleted.
            case 19:
                //没有更多数据
                if (isReceiveRefresh) {

                    receiveAdapter.isHaveData = false;
                    receiveAdapter.isSuccessData = true;
                    receiveAdapter.list = noticePresent.list_notice_receive;
                    receiveAdapter.notifyDataSetChanged();
                    page_receive = 1;
                    dismissdialog_receive();
                    list_receive.updateCompleted();
                } else {
                    sendAdapter.isHaveData = false;
                    sendAdapter.isSuccessData = true;
                    sendAdapter.list = noticePresent.list_notice;
                    sendAdapter.notifyDataSetChanged();
                    page_send = 1;
                    dismissdialog_send();
                    list_send.updateCompleted();
                }

                break;
            // A load-more result that keeps the page counter as it is; only loadCompleted ends the
            // footer.
            case 20:
                //没有更多数据
                if (isReceive) {

                    receiveAdapter.isHaveData = true;
                    receiveAdapter.list = noticePresent.list_notice_receive;
                    receiveAdapter.notifyDataSetChanged();

                    dismissdialog_receive();
                    list_receive.loadCompleted();
                } else {
                    sendAdapter.isHaveData = true;
                    sendAdapter.list = noticePresent.list_notice;
                    sendAdapter.notifyDataSetChanged();

                    dismissdialog_send();
                    list_send.loadCompleted();
                }

                break;
            // Advances the counter by one, for example from 2 to 3, so the next load-more asks for
            // the following page.
            case 21:
                //加载数据
                if (isReceive) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            receiveAdapter.isHaveData = true;
                            receiveAdapter.list = noticePresent.list_notice_receive;
                            receiveAdapter.notifyDataSetChanged();
                            page_receive++;

                            dismissdialog_receive();
                            list_receive.loadCompleted();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendAdapter.isHaveData = true;
                            sendAdapter.list = noticePresent.list_notice;
                            sendAdapter.notifyDataSetChanged();
                            page_send++;

                            dismissdialog_send();
                            list_send.loadCompleted();
                        }
                    });

                }

                break;
            // Handled the same way as case 20: rows rebound, counter unchanged, footer ended.
            case 29:
                //没有更多数据
                if (isReceive) {

                    receiveAdapter.isHaveData = true;
                    receiveAdapter.list = noticePresent.list_notice_receive;
                    receiveAdapter.notifyDataSetChanged();

                    dismissdialog_receive();
                    list_receive.loadCompleted();
                } else {
                    sendAdapter.isHaveData = true;
                    sendAdapter.list = noticePresent.list_notice;
                    sendAdapter.notifyDataSetChanged();

                    dismissdialog_send();
                    list_send.loadCompleted();
                }

                break;


            // Any other code is ignored.
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("TAGNotic", "onDestroy");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    //刷新界面 notifyDataSetChanged，界面数据改变
    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what) {
            case 0:
                // arg1 is an index into the presenter's sent list, and it is removed only when the
                // list is not empty.
                int pos = msg.arg1;
                if (noticePresent.list_notice.size() > 0) {
                    noticePresent.list_notice.remove(pos);
                    sendAdapter.list = noticePresent.list_notice;
                    sendAdapter.notifyDataSetChanged();
                }

                // If that removal left the list empty, one row holding only an id is added and
                // isHaveData is cleared. The list then has a row to show, while clicks and
                // load-more are skipped.
                if (noticePresent.list_notice.size() == 0) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", "");
                    noticePresent.list_notice.add(map);
                    sendAdapter.isHaveData = false;
                    sendAdapter.isSuccessData = true;
                    sendAdapter.list = noticePresent.list_notice;
                    sendAdapter.notifyDataSetChanged();
                }

                break;
            case 1:

                // The map must carry state, balance, num and id as integer-parsable strings,
                // except id. Only state 1 goes on to the balance check.
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                int state = Integer.parseInt(map.get("state").toString());
                if (state == 1) {
                    int balance = Integer.parseInt(map.get("balance").toString());
                    int num = Integer.parseInt(map.get("num").toString());
                    // For example, balance 5 and num 3 opens the confirmation showing 3. Balance 2
                    // and num 3 instead opens the shortfall dialog quoting 2.
                    if (balance >= num) {
                        String id = map.get("id").toString();
                        String str = "当前待发送条数为：" + num + "，确定要语音通知该公告未读用户吗？";
                        // The position argument 1 is not used in the voice branch of showVoice.
                        isDel = false;
                        showVoice(str, id, 1, isDel);
                    } else {
                        showChangeAcout("您当前剩余语音条数" + balance + "条，不满足本次发送，请先增加条数后再发送语音通知！\n客服电话：");
                    }
                } else {
                    showChangeAcout("您的语音通知功能已关闭，请联系总部客服人员开启，客服电话：");
                }

                break;
        }
    }


    //界面滑动前
    @Override
    public void viewGoNext(Message msg) {

    }

    //界面滑回后
    @Override
    public void viewToBack(Message msg) {

        // Only code 10000 is acted on; any other code is ignored.
        switch (msg.what) {
            case 10000:
                showDialog(this);
                break;
        }

    }


    @Override
    public void setToastShow(String content, int type) {
        // Lets the presenter show a toast through this activity.
        ToastUtil.ShowError(this, content, type);
    }

    @Override
    public Context getContext() {
        return null;
    }


    @Override
    public void onRefresh() {
        // Records which tab was pulled. For example, pulling the received list and then tapping
        // the send tab before the answer arrives still lets case 11 update the received list.
        isReceiveRefresh = isReceive;
        if (isReceive) {
            mypDialog_receive = DialogLoading.show(this, "正在刷新...", true, null);
            noticePresent.getSearchCmmnoticeReceive_refresh(sendtype_receive, 1);
        } else {
            mypDialog_send = DialogLoading.show(this, "正在刷新...", true, null);
            noticePresent.getSearchCmmnotice_refresh(sendtype_send, 1);
        }

    }

    @Override
    public void onLoadingMore() {
        if (isReceive) {
            // Only asks for a page when the tab holds real rows. Otherwise it calls loadCompleted
            // at once so the footer does not stay in its loading state.
            if (receiveAdapter.isHaveData) {
                mypDialog_receive = DialogLoading.show(this, "正在刷新...", true, null);
                // Requests the page held in the counter. For example, page_receive 2 asks for page
                // 2, and case 21 then moves the counter to 3.
                noticePresent.getSearchCmmnoticeReceive_load(sendtype_receive, page_receive);
            } else {
                list_receive.loadCompleted();
            }
        } else {
            if (sendAdapter.isHaveData) {
                mypDialog_send = DialogLoading.show(this, "正在刷新...", true, null);
                noticePresent.getSearchCmmnotice_load(sendtype_send, page_send);
            } else {
                list_send.loadCompleted();
            }
        }

    }

    @Override
    public void delNotice(int position, String id) {
        // Sets the field before showing the dialog. showVoice also receives true directly, so its
        // confirm button calls removeCmmNotice.
        isDel = true;
        showVoice("是否删除该公告?", id, position, isDel);
    }

    @Override
    public void sendVoice(String id, int num) {
        // Only asks the presenter for counts here. The voice confirmation is opened later, from
        // setViewDataChange case 1.
        noticePresent.getCmmVoiceNum(id, num);
    }

    ////////////余额不足提示，无法发送////////////
    public void showChangeAcout(String str) {

        // Shows a non-cancelable dialog 70 percent as wide as the display; for example, 1080 px
        // gives 756 px. The R.string.phone number is appended to the message, and confirming asks
        // for CALL_PHONE.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_update_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before getWindow().setContentView so the custom layout replaces the
        // AlertDialog's own content, which is installed when the dialog is first shown.
        dialog.show();
        dialog.setCancelable(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.7); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(layout);

        TextView btn_No = layout.findViewById(R.id.later);
        TextView btn_Yes = layout.findViewById(R.id.rightNow);
        TextView appContent = layout.findViewById(R.id.versionNew);
        ImageView line = layout.findViewById(R.id.line);

        appContent.setText(str + getResources().getString(R.string.phone));
        appContent.setTextColor(getResources().getColor(R.color.text_gray));
        btn_Yes.setText("确定");
        btn_No.setText("取消");

        btn_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        btn_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Request code 101 ties this request to onSucceed and onFailed. rationaleListener
                // explains the permission when the system asks for a rationale.
                AndPermission.with(ReceiveNoticeActivity.this).requestCode(REQUEST_CODE_PERMISSION_CALL_PHONE).permission(Manifest.permission.CALL_PHONE).callback(ReceiveNoticeActivity.this).rationale(rationaleListener).start();
            }
        });
    }

    ///////删除或语音通知确认提示///////
    public void showVoice(String str, final String id, final int pos, final boolean isDel) {

        // Uses the same dialog setup as showChangeAcout. id, pos and isDel are final so the
        // confirm listener can use them.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_update_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.7); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(layout);

        TextView btn_No = layout.findViewById(R.id.later);
        TextView btn_Yes = layout.findViewById(R.id.rightNow);
        TextView appContent = layout.findViewById(R.id.versionNew);
        ImageView line = layout.findViewById(R.id.line);

        appContent.setText(str);
        appContent.setTextColor(getResources().getColor(R.color.text_gray));
        btn_Yes.setText("确定");
        btn_No.setText("取消");

        btn_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        btn_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This is the parameter, not the field, so the choice is fixed when the dialog
                // opens.
                if (isDel) {
                    noticePresent.removeCmmNotice(pos, id);
                } else {
                    noticePresent.sendVoice(id);
                }
            }
        });
    }


    ////////////////敏感权限申请封装此处////////////////////////////////////////
    private static final int REQUEST_CODE_SETTING = 300;// 设置权限
    /**
     * Matched against requestCode in onSucceed and onFailed to recognise the dial request.
     */
    private static final int REQUEST_CODE_PERMISSION_CALL_PHONE = 101;

    /**
     * Rationale支持，弹出权限说明对话框。
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Shows AndPermission's own rationale dialog for the pending request.
            AndPermission.rationaleDialog(ReceiveNoticeActivity.this, rationale).show();
        }
    };
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // 相应权限成功。
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CALL_PHONE: {
                try {
                    // ACTION_DIAL only opens the dialer with the R.string.phone number filled in;
                    // the user still places the call. Any failure, such as having no dialer, is
                    // only logged.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + getResources().getString(R.string.phone));
                    intent.setData(data);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // 申请权限失败。
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CALL_PHONE: {
                // Failing any other request code shows no toast.
                ToastUtil.ShowError(this, "获取电话权限失败，功能不可用!", 1);
                break;
            }
        }

        // 如果勾选了不再提醒，这里可以弹窗询问用户是否打开权限设置页，方便用户自己给APP授权权限。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING).show();
        }
    }


}
