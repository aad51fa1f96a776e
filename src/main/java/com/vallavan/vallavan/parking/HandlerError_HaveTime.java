/*
 * Polls the presenter for pending correction requests and renders the replies in a pull-to-refresh
 * list. Each trigger (first fetch, pull-down or event-bus event) cancels the running Timer and
 * starts a new one. That timer's ticks reach the handler with a page and a mode flag, and the
 * handler picks the presenter's load, update or load-more call from that flag. The presenter
 * answers through setViewContent with a code, and the rows are read from
 * errorPresent.list_waitapply and the two counts from arg1 and arg2. Opening a detail or loading
 * more stops polling until the next trigger restarts it.
 */
package com.vallavan.vallavan.parking;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * List of correction requests that have not timed out. The load and refresh are driven by a Timer
 * that repeats them every 20 s; load-more is sent once. Results come back through setViewContent,
 * which also updates the tab counts on HandleError.
 */
public class HandlerError_HaveTime extends BaseFragment implements TViewUpdate, RefreshListView.IRefreshListener {

    private RefreshListView list_havetime;
    private HandlerErrorAdapter adapter;
    /**
     * Next page number to request on load-more. It is set to 2 after a first-page load or refresh,
     * raised by one after code 21, and reset to 1 by code 19.
     */
    private int page=1;
    private HandlerErrorPresent errorPresent;
    /**
     * Only one polling timer should run. startTimer overwrites this field without cancelling the
     * old timer, so every caller cancels it first.
     */
    private Timer timer;
    /**
     * Tags for events that restart polling from page 1: ErrorDetailToBackHaveTime in first-load
     * mode (flag 0) and haveTimeRefresh in refresh mode (flag 1).
     */
    public static final String ErrorDetailToBackHaveTime= "ErrorDetailToBackHaveTime";
    public static final String haveTimeRefresh= "com.vallavan.vallavan.parking.HandlerError_HaveTime.refresh_haveTimeList";


    /**
     * Cancels any running timer and restarts from page 1 with flag 0, which also resumes polling
     * that an item click or load-more stopped.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = ErrorDetailToBackHaveTime)
    public void refreshHaveTime(EventTag eventTag) {
        if(timer!=null){
            timer.cancel();
        }
        LogUtils.i("收到evenbus","PPPPPPPPP");
        startTimer(1,0);
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = haveTimeRefresh)
    public void refHaveTime(String str) {
        if(timer!=null){
            timer.cancel();
        }
        LogUtils.i("收到evenbus","PPPPPPPPP");
        startTimer(1,1);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.handlererror_havetime;
    }

    @Override
    protected void initViews() {
        initView();
        list_havetime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are only clickable while the adapter holds real rows, and polling stops
                // before the detail opens. The position is shifted down by one before indexing
                // list_waitapply, so position 1 opens entry 0.
                if(adapter.isHaveData){

                    if(timer!=null){
                        timer.cancel();
                    }

                    Map<String, Object> map =errorPresent.list_waitapply.get(position-1);
                    Intent intent=new Intent(getActivity(), ErrorDetail.class);
                    intent.putExtra("isOverTime",false);
                    intent.putExtra("id",map.get("id").toString());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void lazyFetchData() {
        initData();
    }

    /**
     * The presenter is given this fragment, which implements TViewUpdate, so its results come back
     * through setViewContent and viewToBack.
     */
    public void initView(){
        errorPresent = new HandlerErrorPresent(this,getActivity());
        list_havetime=getViewById(R.id.list_havetime);
        list_havetime.setInterface(this);
        list_havetime.setBackgroundColor(getResources().getColor(R.color.white));

        adapter=new HandlerErrorAdapter(getActivity());
        list_havetime.setAdapter(adapter);
    }


    private void initData() {
        if(timer!=null){
            timer.cancel();
        }
        startTimer(1,0);
    }
    /**
     * Turns each timer tick into a presenter call, with arg1 as the page and arg2 as the mode.
     * Mode 0 calls getWaitApplyList, 1 calls getWaitApplyList_update, and any other value calls
     * getWaitApplyList_load. Messages with other what values are ignored.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int flag=msg.arg2;
                    if (flag==0){
                        errorPresent.getWaitApplyList(0,msg.arg1);
                    }else if(flag==1){
                        errorPresent.getWaitApplyList_update(0,msg.arg1);
                    }else {
                        errorPresent.getWaitApplyList_load(0,msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private DialogLoading mypDialog_receive=null;



    /**
     * Ticks start at once and repeat every 20000 ms on the Timer's own thread. The Message hands
     * each call over to hander, so the presenter runs on hander's looper thread. The page and flag
     * are fixed for the life of this timer, so a running timer keeps requesting the same page.
     */
    private void startTimer(final int mypage,final int flag){

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = mypage;
                msg.arg2 = flag;
                hander.sendMessage(msg);
            }
        }, 0, 20000);
    }

    private void dismissdialog_receive() {
        try {
            DialogLoading.dismissDialog(mypDialog_receive);
        } catch (Exception ex) {
        }
    }
    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    /**
     * Codes in the 10s finish a pull-down refresh with updateCompleted, and codes in the 20s
     * finish a load-more with loadCompleted. With no rows the list is stretched to the parent's
     * height, and with rows it wraps its content. In every case that carries counts, arg2 is the
     * not-timed-out count and arg1 the timed-out count, passed to the host in that order.
     */
    @Override
    public void setViewContent(Message msg) {
        switch (msg.what){
            // isHaveData false makes item clicks and load-more do nothing, and isSuccessData tells
            // this case apart from code 9.
            case 0:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                list_havetime.setLayoutParams(params);
                adapter.isHaveData=false;
                adapter.isSuccessData=false;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                break;
            case 1:

                LogUtils.i("获得数据了yyyyyyy",errorPresent.list_waitapply.toString());
                LogUtils.i("获得数据了",errorPresent.list_waitapply.toString());
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params1);



                    adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                // The first page is in, so the next load-more asks for page 2.
                page = 2;
                int noovertimenum=msg.arg2;
                int overtimenum=msg.arg1;
                // The host is cast to HandleError, and the null check skips the labels when the
                // fragment is detached.
                if(getActivity()!=null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum,overtimenum);
                }
                break;
            // Same adapter flags as code 0 except that isSuccessData is true, and the counts are
            // still passed up.
            case 9:
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                list_havetime.setLayoutParams(params2);
                adapter.isHaveData=false;
                adapter.isSuccessData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                int noovertimenum3=msg.arg2;
                int overtimenum3=msg.arg1;

                LogUtils.i("未超时和超时数据",noovertimenum3+"  KKKKKK  "+overtimenum3);

                HandleError handleError=(HandleError)getActivity();
                if(handleError!=null){
                    handleError.setHaveTimeNum(noovertimenum3,overtimenum3);
                }

                break;
            case 10:

                // If page is still 1, no page has loaded yet, so the empty state is kept;
                // otherwise the rows already shown stay clickable. The adapter's data is not
                // replaced here.
                if (page==1){
                    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                    list_havetime.setLayoutParams(params3);
                    adapter.isHaveData=false;
                    adapter.isSuccessData=false;
                }else {
                    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    list_havetime.setLayoutParams(params4);
                    adapter.isHaveData=true;
                }


                list_havetime.updateCompleted();
                break;
            case 11:

                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params5);

                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();

                page=2;
                list_havetime.updateCompleted();

                int noovertimenum1=msg.arg2;
                int overtimenum1=msg.arg1;
                if(getActivity()!=null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum1,overtimenum1);
                }
                break;
            case 19:
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                list_havetime.setLayoutParams(params6);
                adapter.isHaveData=false;
                adapter.isSuccessData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                // Resets to 1 so that a later code 10 falls back to the empty state.
                page=1;
                list_havetime.updateCompleted();

                int noovertimenum4=msg.arg2;
                int overtimenum4=msg.arg1;

                if(getActivity()!=null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum4,overtimenum4);
                }
                break;
            // Rows are reset from list_waitapply without changing page or the counts.
            case 20:
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params3);
                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                list_havetime.loadCompleted();
                break;
            case 21:
                LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params7);
                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                // Moves past the page just loaded: after a refresh page is 2, load-more asks for
                // 2, and this makes the next request 3.
                page++;
                list_havetime.loadCompleted();

                int noovertimenum2=msg.arg2;
                int overtimenum2=msg.arg1;
                if(getActivity()!=null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum2,overtimenum2);
                }
                break;
            // Like code 21, but page stays put, so the next load-more asks for the same page
            // again.
            case 29:
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                list_havetime.setLayoutParams(params4);
                adapter.isHaveData=true;
                adapter.setData(errorPresent.list_waitapply);
                adapter.notifyDataSetChanged();
                list_havetime.loadCompleted();

                int noovertimenum5=msg.arg2;
                int overtimenum5=msg.arg1;
                if(getActivity()!=null){
                    ((HandleError)getActivity()).setHaveTimeNum(noovertimenum5,overtimenum5);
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

    /**
     * Code 10000 is forwarded to the host over the event bus on HandlerErrorDisabler, where
     * HandleError calls showDialog.
     */
    @Override
    public void viewToBack(Message msg) {

        switch (msg.what){
            case 10000:
                EventTag eventTag=new EventTag();
                EventBus.getDefault().post(eventTag,HandleError.HandlerErrorDisabler);
                break;
        }
    }

    @Override
    public void setToastShow(String msg, int Type) {
        // The presenter may answer after the fragment is detached, when getActivity is null.
        if(getActivity()!=null){
            ToastUtil.ShowError(getActivity(), msg, Type);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down restarts polling from page 1 in refresh mode.
        if(timer!=null){
            timer.cancel();
        }
        startTimer(1,1);
    }

    @Override
    public void onLoadingMore() {
        // Load-more is sent once, and only while rows are shown. Otherwise loadCompleted is called at
        // once so the list leaves its loading state.
        if(adapter.isHaveData){
            if(timer!=null){
                timer.cancel();
            }
            // what 1, arg1 page and arg2 2 take the handler's load-more branch. Polling stays off
            // until a refresh or an event restarts it.
            hander.sendMessage(hander.obtainMessage(1,page,2));
        }else {
            list_havetime.loadCompleted();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.i("TAG","onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("TAG","onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.i("TAG","onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i("TAG","onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("TAG","onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i("TAG","onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i("TAG","onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i("TAG","onDestroyView");
        // Stopping the timer and dropping queued messages keeps ticks from calling the presenter
        // after the list view is gone.
        if(timer!=null){
            timer.cancel();
        }
        if (hander != null) {
            hander.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("TAG","onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.i("TAG","onDetach");
    }
}
