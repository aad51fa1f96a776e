package com.vallavan.vallavan.message;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.MgNoticeAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.RefreshExpandableListView;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.MgNoticeListBean;
import com.vallavan.vallavan.present.GetMsgNumberAndListPersent;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

//平台通知 view
public class PlatformActivity extends BaseActivity implements TViewUpdate, RefreshExpandableListView.IRefreshListener{

    private RefreshExpandableListView exlistview;
    private RelativeLayout rl_back;
    private FgmtNavTitle fgmtNavTitle;
    private FragmentManager fm;
    private List<MgNoticeListBean.ListBean> list;
    private int postion;
    private GetMsgNumberAndListPersent msgNumberAndListPersent;
    private int page=1;
    private MgNoticeAdapter adapter;
    private MgNoticeListBean mgNoticeListBean;
    private View emptyview;
    private LinearLayout LL_Loadfail;
    private boolean markedRead=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform);
        initTitle();
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        exlistview.setInterface(this);
        exlistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                list.get(groupPosition).getIsnew();
                int isRead= list.get(groupPosition).getIsread();
                postion=groupPosition;
                if (isRead==1){
                    msgNumberAndListPersent.setMsgRead(XgBaseApp.getToken(), list.get(groupPosition).getId());
                    list.get(postion).setIsread(0);
                    adapter.updataView(groupPosition, exlistview);
                    EventBus.getDefault().post("","backpuish");
                }
            }
        });
    }

    private void initData() {
        list=new ArrayList<>();
        msgNumberAndListPersent=new GetMsgNumberAndListPersent(this,this);
        msgNumberAndListPersent.getMgNoticeList(XgBaseApp.getToken(), 20, page);
        adapter=new MgNoticeAdapter(list,this);
        exlistview.setAdapter(adapter);

    }

    private void initView() {
        exlistview= findViewById(R.id.exlistview);
        rl_back= findViewById(R.id.rl_back);
        emptyview=findViewById(R.id.emptyview);
        LL_Loadfail= findViewById(R.id.linearLayout);
        LL_Loadfail.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        exlistview.setGroupIndicator(null);
        exlistview.setEmptyView(emptyview);
        rl_back.setBackgroundColor(Color.WHITE);
    }

    private void initTitle() {
        fm=getSupportFragmentManager();
        fgmtNavTitle= (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("平 台 通 知");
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
    //通过事件通知订阅方更新数据
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (markedRead){
            EventBus.getDefault().post("","backpuish");
        }
    }

    //设置视图显示
    @Override
    public void setViewShow(Message msg) {

    }

    //设置视图隐藏
    @Override
    public void setViewHide(Message msg) {
        if (msg.what==0){
            list.get(postion).setIsnew(0);
            list.get(postion).setIsread(0);
            adapter.updataView(postion, exlistview);
            markedRead=true;
        }else {
            exlistview.updateCompleted();
        }
    }
    @Override
    public void setViewContent(Message msg) {
        if (msg.what==0){
            mgNoticeListBean= (MgNoticeListBean) msg.obj;
                if (page==1){
                    exlistview.updateCompleted();
                    list.clear();
                    list.addAll(mgNoticeListBean.getList());
                    for (int i=0;i<list.size();i++){
                        if (exlistview.isGroupExpanded(i)){
                            exlistview.collapseGroup(i);
                        }
                    }
                }else {
                    if (list!=null&&mgNoticeListBean.getList().size()>0){
                        list.addAll(mgNoticeListBean.getList());
                    }else {
                        page--;
                    }
                    exlistview.loadCompleted();
                }
            adapter.notifyDataSetChanged();
        }
    }
    //复杂的页面之间关系利用此方法实现
    @Override
    public void setViewDataChange(Message msg) {

    }

    //页面之间跳转展示
    @Override
    public void viewGoNext(Message msg) {

    }
    //页面返回
    @Override
    public void viewToBack(Message msg) {
        showDialog(PlatformActivity.this);
    }
    //页面显示Toast提示
    @Override
    public void setToastShow(String msg, int Type) {
        ToastUtil.ShowError(this,msg,Type);
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void onRefresh() {
            page=1;
            msgNumberAndListPersent.getMgNoticeList(XgBaseApp.getToken(), 20,page);
    }

    @Override
    public void onLoadingMore() {
        LogUtils.i("TAG","加载更多去了");
        page++;
        msgNumberAndListPersent.getMgNoticeList(XgBaseApp.getToken(), 20,page);
    }
}
