/*
 * Shows the details of one vehicle plate. onCreate reads the plate from the "CheP" intent extra,
 * opens a loading dialog and asks HttpPresent to look it up, and the presenter answers through the
 * TViewUpdate callbacks. setViewContent with what 0 fills each text view from the result map,
 * shows a placeholder for any missing or empty field, and stores the phone in phoneNum.
 * setViewHide with what 0 disables the dial button, and both paths close the loading dialog. The
 * dial button uses phoneNum and is enabled only when the loaded phone is non-empty.
 */
package com.vallavan.vallavan.parking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.present.HttpPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.HashMap;

/**
 * 车牌详情页
 *
 */

public class CarNumDetailActivity extends BaseActivity implements TViewUpdate {

    private FgmtNavTitle fgmtNavTitle;
    private FragmentManager fm ;
    /**
     * Loading dialog opened in onCreate before the request. It stays null until then and is closed
     * through dismissDialog once either presenter callback arrives.
     */
    private DialogLoading mypDialog = null ;

    private TextView card,cardType,cardName,cardPhone,begintime,cardTypePhone,cardTypeName,callPhone,timeStep ;
    private HttpPresent httpPresent ;

    /**
     * Phone number from the last loaded result. It is written on the UI thread in setViewContent
     * and read by the dial button, and it is reset to empty when reading it fails.
     */
    private String phoneNum ;
    private LinearLayout ll_background_top,ll_background_bottom ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_carnum);
        // The presenter is created first, but its request starts only after initTitle and initView
        // have run, so every widget is already looked up when a callback arrives.
        httpPresent = new HttpPresent(this);
        initTitle();
        initView();
        // If starting the request throws, the catch closes the dialog that may already be showing,
        // so the screen is not left behind the loading spinner.
        try{
            String cardNum = getIntent().getStringExtra("CheP");
            mypDialog = DialogLoading.show(this,"正在加载...",false,null);
            httpPresent.getChePai(cardNum);
        }catch (Exception e){
            dismissDialog();
            e.printStackTrace();
        }
    }

    public void initTitle(){
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.title);
        fgmtNavTitle.setTitle("车 辆 详 情");
        fgmtNavTitle.setRightBtnDisplay(View.GONE);
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View view) {
            }

            @Override
            public void onLeftBtnEvent(View view) {
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View view) {
            }
        });
        // The dial button is wired here together with the title bar. It relies on setViewContent
        // having stored phoneNum and enabled the button.
        callPhone = findViewById(R.id.callPhone) ;
        callPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with "tel:" plus the number filled in; it does
                // not place the call itself.
                Intent intent=new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phoneNum);
                intent.setData(data);
                startActivity(intent);
            }
        });
    }


    public void initView(){
        card = findViewById(R.id.card) ;//卡号
        cardType = findViewById(R.id.cardType) ;//卡类型
        cardTypeName = findViewById(R.id.cardTypeName) ;//姓名类型
        cardTypePhone = findViewById(R.id.cardTypePhone) ;//电话类型
        cardName = findViewById(R.id.userName) ;//用户名
        cardPhone = findViewById(R.id.cardPhone) ;//用户电话
        begintime = findViewById(R.id.begintime) ;//开始时间
        timeStep = findViewById(R.id.timeStep) ;//有效时间段
        ll_background_top = findViewById(R.id.ll_background_top);
        ll_background_top.setBackgroundColor(getResources().getColor(R.color.white));
        ll_background_bottom = findViewById(R.id.ll_background_bottom);
        ll_background_bottom.setBackgroundColor(getResources().getColor(R.color.white));

    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {
        // what 0 disables the dial button and closes the loading dialog without filling any field;
        // other codes are ignored.
        switch (msg.what){
            case 0 :
                callPhone.setEnabled(false);
                dismissDialog();
                break;
        }
    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what){
            case 0 :
                // For what 0, msg.obj must be a HashMap of field name to value; this unchecked
                // cast sits outside the per-field try blocks.
                final HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
                // The widget updates are posted to the UI thread, because the callback may come
                // from another thread and views may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each field has its own try block. map.get gives null for a missing key,
                        // toString on that throws, and the catch shows the placeholder, so one bad
                        // field does not stop the rest.
                        try{
                            String cardVal = map.get("card").toString() ;
                            if (cardVal!=null&&!cardVal.equals("")){
                                card.setText(cardVal);
                            }else {
                                card.setText("暂无");
                            }
                        }catch (Exception e){
                            card.setText("暂无");
                            e.printStackTrace();
                        }

                        try{
                            // cartype picks the type label and also the wording of the name and
                            // phone captions: 0 and 1 use owner captions, while 2 and 3 use
                            // visitor captions. For example, "3" parses to 3 and shows the
                            // temporary-vehicle label with visitor captions. Any other number, or
                            // text that fails to parse, shows the placeholder with plain captions.
                            int cartype = Integer.parseInt(map.get("cartype").toString()) ;
                            if (cartype==0){
                                cardType.setText("白名单车辆");
                                cardTypeName.setText("车主姓名");
                                cardTypePhone.setText("车主电话");
                            }else if (cartype==1){
                                cardType.setText("业主车辆");
                                cardTypeName.setText("车主姓名");
                                cardTypePhone.setText("车主电话");
                            }else if (cartype==2){
                                cardType.setText("访客车辆");
                                cardTypeName.setText("访客姓名");
                                cardTypePhone.setText("访客电话");
                            }else if (cartype==3){
                                cardType.setText("临时车辆");
                                cardTypeName.setText("访客姓名");
                                cardTypePhone.setText("访客电话");
                            }else {
                                cardType.setText("暂无");
                                cardTypeName.setText("姓名");
                                cardTypePhone.setText("电话");
                            }
                        }catch (Exception e){
                            cardType.setText("暂无");
                            cardTypeName.setText("姓名");
                            cardTypePhone.setText("电话");
                            e.printStackTrace();
                        }

                        try{
                            String userName = map.get("username").toString() ;
                            if (userName!=null&&!userName.equals("")){
                                cardName.setText(userName);
                            }else {
                                cardName.setText("暂无");
                            }
                        }catch (Exception e){
                            cardName.setText("暂无");
                            e.printStackTrace();
                        }

                        try{
                            // phoneNum is assigned before the check so the dial button later sees
                            // the same value. On failure it is reset to empty rather than keeping
                            // a number from an earlier load.
                            phoneNum = map.get("phone").toString() ;
                            if (phoneNum!=null&&!phoneNum.equals("")){
                                cardPhone.setText(phoneNum);
                            }else {
                                cardPhone.setText("暂无");
                            }
                        }catch (Exception e){
                            phoneNum = "" ;
                            cardPhone.setText("暂无");
                            e.printStackTrace();
                        }

                        try{
                            String inTime = map.get("begintime").toString() ;
                            if (inTime!=null&&!inTime.equals("")){
                                begintime.setText(inTime);
                            }else {
                                begintime.setText("暂无");
                            }
                        }catch (Exception e){
                            begintime.setText("暂无");
                        }

                        try{
                            String timemask = map.get("timeremark").toString() ;
                            if (timemask!=null&&!timemask.equals("")){
                                timeStep.setText(timemask);
                            }else {
                                timeStep.setText("暂无");
                            }
                        }catch (Exception e){
                            timeStep.setText("暂无");
                        }

                        // The dial button's state is decided only after every field has been read,
                        // and the loading dialog is closed last.
                        if (phoneNum!=null&&!phoneNum.equals("")){
                            callPhone.setEnabled(true);
                        }else {
                            callPhone.setEnabled(false);
                        }
                        dismissDialog();

                    }
                });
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
        switch (msg.what){
            // what 10000 is handed to the inherited showDialog; other codes are ignored.
            case 10000 :
                showDialog(this);
                break;
        }
    }

    @Override
    public void setToastShow(String msg, int Type){
        // Errors are shown as a centred toast, with Type passed through unchanged.
        ToastUtil.ShowErrorCenter(this,msg,Type);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 关闭弹出框
     */
    public void dismissDialog(){
        // Any exception thrown while closing is caught and ignored, so both the success path and
        // the failure path can call this without their own guard.
        try{
            DialogLoading.dismissDialog(mypDialog);
        }catch (Exception e){
        }

    }
}
