/*
 * Polls a presenter every 20 seconds for a paged list of items and shows them in a pull-to-refresh
 * list; tapping a row opens a detail screen for that item. A java.util.Timer thread posts messages
 * to a Handler bound to the fragment's thread. The Handler calls one of three presenter loads
 * (initial, refresh, load more), choosing by the flag in arg2 and passing the page in arg1. The
 * presenter answers through setViewContent with a result code, which sets the adapter's two state
 * flags, the list's height, the page counter and the counts shown by the host activity. Every
 * entry point shares the one timer field, so each cancels the old timer before starting a new one,
 * and onDestroyView stops both the timer and any queued messages.
 */
package com.vallavan.vallavan.parking;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.HandlerErrorAdapter;
import com.vallavan.vallavan.base.BaseFragment;
import com.vallavan.vallavan.base.RefreshListView;
import com.vallavan.vallavan.entity.EventTag;
import com.vallavan.vallavan.present.HandlerErrorPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The host activity must be a HandleError, because setViewContent casts getActivity() to that type
 * before passing it the counts.
 */
public class HandlerError_Timeout extends BaseFragment implements RefreshListView.IRefreshListener,TViewUpdate {
    private RefreshListView list_havetime;
    private HandlerErrorPresent errorPresent;
    private List<Map<String, Object>> list;
    /**
     * Replaced on every startTimer call, because a cancelled Timer can never be scheduled again.
     */
    private Timer timer;
    /**
     * Page that the next load-more asks for. Codes 1 and 11 set it to 2, code 19 resets it to 1
     * and code 21 adds one; code 10 reads it to tell a failed refresh from a failed load-more.
     */
    private int page = 1;
    private HandlerErrorAdapter adapter;
    private DialogLoading mypDialog_receive = null ;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment; this moves each timer tick off the Timer thread before the presenter is called.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg2 picks the load: 0 initial, 1 refresh, anything else load more. Every
                    // load gets a fixed 1 as its first argument and the page from arg1 as its
                    // second.
                    int flag = msg.arg2;
                    if(flag == 0){
                        errorPresent.getWaitApplyList(1,msg.arg1);

                    }else if(flag == 1){// 刷新
                        errorPresent.getWaitApplyList_update(1,msg.arg1);
                    }else{// 加载更多
                        errorPresent.getWaitApplyList_load(1,msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * EventBus tag that routes posted events to refreshTimeOut.
     */
    public static final String ErrorDetailToBackTimeOut = "ErrorDetailToBackTimeOut";
    /**
     * Runs on the main thread and restarts polling as an initial load (flag 0) of page 1, stopping
     * any running timer first so two timers never post at once.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = ErrorDetailToBackTimeOut)
    public void refreshTimeOut(EventTag eventTag){
        if(timer != null){
            timer.cancel();
        }
       startTimer(1,0);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.handlererror_havetime;
    }

    @Override
    protected void initViews() {
        initView();
    }

    @Override
    protected void lazyFetchData() {
        initData();
    }
    private void initData() {
        if(timer != null){
            timer.cancel();
        }
        startTimer(1,0);
    }

    public void initView() {
        // errorPresent must exist before the first timer tick reaches the Handler, which
        // dereferences it without a null check.
        errorPresent = new HandlerErrorPresent(this,getActivity());
        list_havetime = getViewById(R.id.list_havetime);
        list_havetime.setInterface(this);
        list_havetime.setBackgroundColor(getResources().getColor(R.color.white));
        adapter=new HandlerErrorAdapter(getActivity());
        list_havetime.setAdapter(adapter);
        list_havetime.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Polling stops on a tap so no tick arrives while the detail screen is open;
                // refreshTimeOut starts it again when an event with its tag is posted.
                if(adapter.isHaveData){// 防止没有数据 调到详情页面
                    if(timer != null){
                        timer.cancel();
                    }
                    // Row positions run one ahead of list_waitapply indexes: tapping position 1
                    // reads entry 0.
                    Map<String, Object> map = errorPresent.list_waitapply.get(position-1);
                    Intent intent = new Intent(getActivity(),ErrorDetail.class);
                    // The detail screen receives isOverTime set to true and the item's id as a
                    // string; a map with no id entry makes toString throw here.
                    intent.putExtra("isOverTime",true);
                    intent.putExtra("id",map.get("id").toString());// 记录id 供详情页面使用
                    startActivity(intent);
                }
            }
        });

    }
    /**
     * Schedules the same message with delay 0 and period 20000 ms, so it fires at once and then
     * repeats with the same page and flag. For example, startTimer(1,1) sends what=1, arg1=1,
     * arg2=1 at 0 s, 20 s and 40 s, each time calling getWaitApplyList_update(1,1). Callers must
     * cancel the previous Timer first, because this overwrites the only reference to it.
     */
    private void startTimer(final int mypage, final int flag){
        // 定时更新list，每20秒请求一次
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg=new Message();
                msg.what=1;
                msg.arg1=mypage;
                msg.arg2= flag;// 0 初次加载，1 下拉刷新，2 加载更多
                hander.sendMessage(msg);
            }
        }, 0, 20000);
    }
    @Override
    public void onRefresh() {
        if(timer != null){
            timer.cancel();
        }
        startTimer(1,1);// 下拉刷新

    }

    @Override
    public void onLoadingMore() {
        // Load-more runs once, straight through the Handler with the current page and flag 2,
        // after stopping the timer. For example, after a first load page is 2, so
        // getWaitApplyList_load(1,2) runs. Polling stays off until onRefresh, refreshTimeOut or
        // initData starts it again. With no data in the adapter, only loadCompleted is called.
        if(adapter.isHaveData){
            if(timer != null){
                timer.cancel();
            }
            hander.sendMessage(hander.obtainMessage(1, page, 2));// 加载更多
        }else{
            list_havetime.loadCompleted();
        }
    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what){
            case 0://数据访问失败或返回为null（显示提示语）
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                list_havetime.setLayoutParams(params);
                // isHaveData false also blocks item taps and load-more requests.
                adapter.isHaveData=false;
                adapter.isSuccessData=false;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                break;
            case 1://数据访问成功且请求数据成功（显示正常界面）
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params1);
                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                // The first load succeeded, so the next load-more asks for page 2.
                page = 2;
                int noovertimenum2=msg.arg2;
                int overtimenum2=msg.arg1;
                // Casting a null activity is legal, so checking for null after the cast is enough;
                // a host that is not a HandleError throws a ClassCastException here.
                HandleError handleError = ((HandleError) getActivity());
                if(handleError != null){
                    handleError.setHaveTimeNum(noovertimenum2, overtimenum2);// 防止activity为空
                }
                break;
            case 9://无数据（请求成功为null，隐藏listveiw,显示提示语）
                LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                list_havetime.setLayoutParams(params21);
                adapter.isHaveData=false;
                // isSuccessData true marks an empty but successful reply, unlike the failure in
                // code 0.
                adapter.isSuccessData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                int noovertimenum21=msg.arg2;
                int overtimenum21=msg.arg1;
                if(getActivity() != null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum21, overtimenum21);
                }
                break;
            case 10://异常没数据
                // page still at 1 means nothing has loaded yet, so the failure shows as an empty
                // error state; otherwise the rows already shown stay. The adapter gets no new data
                // in either branch.
                if(page==1){  // 刷新出现异常
                    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    list_havetime.setLayoutParams(params3);
                    adapter.isHaveData=false;
                    adapter.isSuccessData=false;
                }else{// 加载更多出现异常
                    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    list_havetime.setLayoutParams(params4);
                    adapter.isHaveData=true;
                }
                // Ends the list's refresh state in both branches.
                list_havetime.updateCompleted();
                break;
            case 11://异常有数据
                LinearLayout.LayoutParams params31 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params31);
                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                page=2;// 刷新后把page置为2
                list_havetime.updateCompleted();
                int noovertimenum31=msg.arg2;
                int overtimenum31=msg.arg1;
                if(getActivity() != null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum31, overtimenum31);
                }
                break;
            case 19://下拉刷新 没有数据了 显示no data
                LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                list_havetime.setLayoutParams(params22);
                adapter.isHaveData=false;
                adapter.isSuccessData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                page=1;// 在刷新这个位置需要把page置为1
                list_havetime.updateCompleted();
                int noovertimenum22=msg.arg2;
                int overtimenum22=msg.arg1;
                if(getActivity() != null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum22, overtimenum22);
                }
                break;
            case 20://加载更多 没有数据了 显示 no more
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params5);
                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                // page is left as it is, so another load-more would ask for the same page again.
                list_havetime.loadCompleted();
                break;
            case 21:// 加载更多成功
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params6);
                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                // For example, page 2 loads successfully, so page becomes 3 for the next
                // load-more.
                page++;
                list_havetime.loadCompleted();
                int noovertimenum6=msg.arg2;
                int overtimenum6=msg.arg1;
                if(getActivity() != null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum6, overtimenum6);
                }
                break;
            // Same display as code 21, but page is not advanced.
            case 29:

                LinearLayout.LayoutParams params32 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params32);
                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();

                list_havetime.loadCompleted();
                int noovertimenum32=msg.arg2;
                int overtimenum32=msg.arg1;
                if(getActivity() != null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum32, overtimenum32);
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
        // Code 10000 is passed on as an EventTag posted under HandleError's HandlerErrorDisabler
        // tag; all other codes are ignored.
        switch (msg.what) {
            case 10000:
                EventTag eventTag = new EventTag();
                EventBus.getDefault().post(eventTag,HandleError.HandlerErrorDisabler);
                break;
            default:
                break;
        }
    }

    @Override
    public void setToastShow(String msg, int Type) {
        // Presenter callbacks can arrive after the fragment is detached, when getActivity() is
        // null; the toast is skipped in that case.
        if(getActivity() != null){
            ToastUtil.ShowError(getActivity(), msg, Type);
        }
    }

    private void dismissdialog_receive(){
        try{
            DialogLoading.dismissDialog(mypDialog_receive);
        }catch (Exception e){
        }
    }


    /**
     * Stops the timer and drops every queued message and callback (a null token matches all of
     * them), so no presenter load starts after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
        if (hander != null) {
            hander.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
