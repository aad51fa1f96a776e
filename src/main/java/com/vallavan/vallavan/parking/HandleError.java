/*
 * Hosts the screen of pending correction requests. A title-bar fragment's left button exits, and a
 * content frame swaps between a not-timed-out list and a timed-out list when one of two radio
 * buttons is clicked. The not-timed-out list is shown first, from onCreate. Each list fragment is
 * created once and then reused on later switches. The not-timed-out fragment writes request counts
 * back into the two button labels through setHaveTimeNum, and an event on the HandlerErrorDisabler
 * tag makes the activity call showDialog.
 */
package com.vallavan.vallavan.parking;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.entity.EventTag;
import com.vallavan.vallavan.utils.FgmtNavTitle;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 *
 * 待处理纠错
 */
public class HandleError extends BaseActivity implements View.OnClickListener {

    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;
    private HandlerError_HaveTime handlerErrorHaveTime;
    private HandlerError_Timeout handlerErrorTimeout;
    private RadioButton left_havetime,right_timeout;


    /**
     * Event-bus tag that HandlerError_HaveTime posts to when its presenter reports code 10000
     * through viewToBack.
     */
    public static final String HandlerErrorDisabler= "handlererrordisabler";



    @Subscriber(mode = ThreadMode.MAIN, tag = HandlerErrorDisabler)
    public void refreshNotice(EventTag eventTag) {
        showDialog(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_error);

        initTitle();
        initData();


    }


    /**
     * Labels read 未超时 (not timed out) and 已超时 (timed out). A count is appended in parentheses only
     * when it is above zero, so (3, 0) gives 未超时(3) and a bare 已超时.
     */
    public void setHaveTimeNum(int havetime,int timeout){

        if (havetime>0){
            left_havetime.setText("未超时("+havetime+")");
        }else {
            left_havetime.setText("未超时");
        }

        if (timeout>0){
            right_timeout.setText("已超时("+timeout+")");
        }else {
            right_timeout.setText("已超时");
        }

    }

    private void initTitle() {
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("待处理纠错申请");
        fgmtNavTitle.setRightBtnDisplay(View.GONE);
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

    /**
     * left_havetime and right_timeout are only assigned here, so setHaveTimeNum depends on
     * initData having run.
     */
    private void initData() {
        if(handlerErrorHaveTime==null){
            handlerErrorHaveTime=new HandlerError_HaveTime();
        }
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fram_content,handlerErrorHaveTime,"");
        transaction.commit();

        left_havetime=findViewById(R.id.left_havetime);
        left_havetime.setOnClickListener(this);

        right_timeout=findViewById(R.id.right_timeout);
        right_timeout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Replacing into fram_content swaps out whichever list is showing, and reusing the cached
        // instance keeps one fragment object per tab.
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()){
            case R.id.left_havetime:
                if(handlerErrorHaveTime==null){
                    handlerErrorHaveTime=new HandlerError_HaveTime();
                }

                transaction.replace(R.id.fram_content,handlerErrorHaveTime,"");
                transaction.commit();
                break;
            case R.id.right_timeout:
                if(handlerErrorTimeout==null){
                    handlerErrorTimeout=new HandlerError_Timeout();
                }
                transaction.replace(R.id.fram_content,handlerErrorTimeout);
                transaction.commit();
                break;
            default:break;
        }
    }
}
