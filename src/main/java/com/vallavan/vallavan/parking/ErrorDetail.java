/*
 * Shows one plate-correction application and lets the user approve or reject it. onCreate reads
 * the id and isOverTime extras, sizes the picture, wires the views, and asks HandlerErrorPresent
 * for the application only when the id is non-empty; otherwise it shows the no-data panel. The
 * presenter answers through setViewContent: what 0 fills the fields and stores lastlogid, 1 shows
 * the no-data panel, and 3 hides both action buttons. The approve and reject buttons open a
 * confirmation dialog whose confirm button calls auditApply with the id, the decision code and
 * lastlogid. isOverTime chooses the button and prompt wording, and it also picks which EventBus
 * tag is posted when the user leaves by the back key or the title's left button.
 */
package com.vallavan.vallavan.parking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.entity.EventTag;
import com.vallavan.vallavan.present.HandlerErrorPresent;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 纠错申请详情
 *
 */
public class ErrorDetail extends BaseActivity implements TViewUpdate {

    private FgmtNavTitle fgmtNavTitle;
    private FragmentManager fm;
    private HandlerErrorPresent errorPresent;
    /**
     * Set once the presenter reports what 3 in setViewContent.
     */
    private boolean isSuccess = false;
    private TextView txt_phone, txt_number, txt_no, txt_yes, txt_door,
            txt_time, txt_type, txt_isfree, txt_isowner, txt_wrongnum;
    private ImageView img_pic;
    private LinearLayout ll_background, ll_bottom, ll_haveData, ll_nodata;
    /**
     * Pixel sizes computed in onCreate: dp_30 comes from diptopx with 30, banner_width is the
     * screen width less dp_30, and banner_height keeps a 16:9 ratio.
     */
    private int dp_30, banner_width, banner_height;

    /**
     * lastlogid is null until setViewContent what 0 stores it. auditApply is given whatever it
     * holds at the moment the user confirms.
     */
    private String lastlogid, id;
    /**
     * Taken from the intent and false when absent. It chooses the wording and which back event tag
     * is posted.
     */
    private boolean isOverTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_detail);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dp_30 = diptopx(this, 30);
        banner_width = dm.widthPixels - dp_30;
        // With integer math, if dp_30 is 90 on a 1080 px wide screen, the width is 990 and the
        // height is 990*9/16 = 556.
        banner_height = banner_width * 9 / 16;
        Intent intent = getIntent();
        isOverTime = intent.getBooleanExtra("isOverTime",false);
        // A missing extra becomes an empty id, which the check below treats as having no data.
        try {
            id = intent.getStringExtra("id");
            if (id == null) {
                id = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            id = "";
        }
        initTitle();
        initData();
        initListener();
        // The approve label depends on isOverTime: one only agrees to the correction, the other
        // also opens the gate. This matches the prompts in showApply.
        if (isOverTime==true) {
            txt_yes.setText("同意纠错");
        } else {
            txt_yes.setText("同意并开闸");
        }
        // Only a non-empty id starts a request. An empty id keeps the no-data panel and makes no
        // presenter call.
        if(!id.equals("")&&id!=null) {
            ll_haveData.setVisibility(View.VISIBLE);
            ll_nodata.setVisibility(View.GONE);
            errorPresent.getapplyinfo(id);
        }else {
            ll_haveData.setVisibility(View.GONE);
            ll_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void initTitle() {
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("纠错申请详情");
        fgmtNavTitle.setRightBtnDisplay(View.GONE);
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View view) {

            }

            @Override
            public void onLeftBtnEvent(View view) {
                // Leaving by the title's left button posts an empty EventTag under the timeout tag
                // or the have-time tag, chosen by isOverTime, and then finishes. dispatchKeyEvent
                // makes the same choice for the back key.
                if (isOverTime == true) {
                    EventTag eventTag = new EventTag();
                    EventBus.getDefault().post(eventTag, HandlerError_Timeout.ErrorDetailToBackTimeOut);
                    exitAct();
                } else {
                    EventTag eventTag = new EventTag();
                    EventBus.getDefault().post(eventTag, HandlerError_HaveTime.ErrorDetailToBackHaveTime);
                    exitAct();
                }
            }

            @Override
            public void onRightTxVEvent(View view) {
            }
        });

    }

    //    点击返回按钮更新界面
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean onBack = false;
        // A back event other than ACTION_UP (the key-down) posts the tag, finishes, and returns
        // true so the event is consumed. All other events, including the back key's up, go to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {
            onBack = true;
            if (isOverTime == true) {
                EventTag eventTag = new EventTag();
                EventBus.getDefault().post(eventTag, HandlerError_Timeout.ErrorDetailToBackTimeOut);
                exitAct();
            } else {
                EventTag eventTag = new EventTag();
                EventBus.getDefault().post(eventTag, HandlerError_HaveTime.ErrorDetailToBackHaveTime);
                exitAct();
            }

        } else {
            return super.dispatchKeyEvent(event);
        }
        return onBack;
    }

    private void initData() {
        errorPresent = new HandlerErrorPresent(this, this);
        txt_phone = findViewById(R.id.txt_phone);
        txt_number = findViewById(R.id.txt_number);
        txt_isfree = findViewById(R.id.txt_isfree);
        txt_door = findViewById(R.id.txt_door);
        txt_time = findViewById(R.id.txt_time);
        txt_yes = findViewById(R.id.txt_yes);
        txt_no = findViewById(R.id.txt_no);
        txt_phone = findViewById(R.id.txt_phone);
        txt_isowner = findViewById(R.id.txt_isowner);
        txt_type = findViewById(R.id.txt_type);
        txt_wrongnum = findViewById(R.id.txt_wrongnum);
        img_pic = findViewById(R.id.img_pic);
        ll_background = findViewById(R.id.ll_background);
        ll_background.setBackgroundColor(getResources().getColor(R.color.white));
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_haveData = findViewById(R.id.ll_haveData);
        ll_nodata = findViewById(R.id.ll_nodata);
        // Both action buttons start visible; only what 3 in setViewContent hides them.
        txt_yes.setVisibility(View.VISIBLE);
        txt_no.setVisibility(View.VISIBLE);
    }


    /**
     * The code 1 means approve and 2 means reject, and showApply passes the same code on to
     * auditApply.
     */
    private void initListener() {
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApply(1);
            }
        });
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApply(2);
            }
        });

    }

    /**
     * 提交纠错申请前弹出的dialog
     */
    public void showApply(final int type) {
        LinearLayout noticeUser;

        noticeUser = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_update_dialog, null);

        // The dialog is shown before its content is set, because AlertDialog installs its own
        // layout when first shown and would replace a view set earlier. Since it cannot be
        // cancelled, the user must press one of its two buttons.
        final android.app.Dialog d = new AlertDialog.Builder(this).create();
        d.show();
        d.setCancelable(false);
        // 设置window大小、位置等
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // The width is 70% of the display width, for example 756 px on a 1080 px screen.
        lp.width = (int) (display.getWidth() * 0.7);
        d.getWindow().setAttributes(lp);
        d.getWindow().setContentView(noticeUser);
        final TextView btn_No = noticeUser.findViewById(R.id.later);
        final TextView btn_Yes = noticeUser
                .findViewById(R.id.rightNow);
        TextView appContent = noticeUser
                .findViewById(R.id.versionNew);
        ImageView view = noticeUser.findViewById(R.id.line);
        // 根据状态显示文字

        if (type == 1) {
            if (isOverTime == true) {
                appContent.setText("确定同意此条纠错申请吗?\n点击确定则只纠错车牌，不抬杆！");
            } else {
                appContent.setText("确定同意此条纠错申请吗？\n" + "点击确定即开闸同意此车辆通行并修改车牌号。");
            }

        } else {
            appContent.setText("您确定要拒绝此申请吗？");
        }

        appContent.setTextColor(getResources().getColor(R.color.text_gray));
        btn_Yes.setText("确定");
        btn_No.setText("取消");
        btn_No.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();

            }
        });
        btn_Yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, and the presenter's answer arrives
                // through the TViewUpdate callbacks.
                d.dismiss();
                LogUtils.i("输入的参数", id + "     " + lastlogid + "      ");
                if (type == 1) {
                    errorPresent.auditApply(id, 1, lastlogid, isOverTime);
                } else
                    errorPresent.auditApply(id, 2, lastlogid, isOverTime);

            }
        });

    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what) {
            case 0:
                ll_haveData.setVisibility(View.VISIBLE);
                ll_nodata.setVisibility(View.GONE);
                // For what 0, msg.obj is a map of field name to value. phone, card, isfree,
                // aislename, systime and lastlogid are read directly, so each must be present,
                // while isowner, cardtype, errcard and lastimgurl have fallbacks.
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                txt_phone.setText(map.get("phone").toString());

                // A missing or unparsable isowner stays 0 and shows "no"; any non-zero value shows
                // "yes".
                int isowner = 0;
                try {
                    isowner = Integer.parseInt(map.get("isowner").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isowner == 0) {
                    txt_isowner.setText("否");
                } else {
                    txt_isowner.setText("是");
                }

                txt_number.setText(map.get("card").toString());

                // cardtype maps 0, 1, 2 and 512 to their labels. An unparsable value counts as 0,
                // and any other number leaves the label as it was.
                int cardtype = 0;
                try {
                    cardtype = Integer.parseInt(map.get("cardtype").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cardtype == 0) {
                    txt_type.setText("注册车辆");
                } else if (cardtype == 1) {
                    txt_type.setText("访客车辆");
                } else if (cardtype == 2) {
                    txt_type.setText("社会车辆");
                } else if (cardtype == 512) {
                    txt_type.setText("白名单车");
                }
                // isfree is parsed without a fallback: zero shows "no" and any other number shows
                // "yes".
                int isfree = Integer.parseInt(map.get("isfree").toString());

                if (isfree == 0) {
                    txt_isfree.setText("否");
                } else {
                    txt_isfree.setText("是");
                }
                txt_door.setText(map.get("aislename").toString());
                // A missing errcard throws on toString and is caught, which leaves the wrong-plate
                // field empty.
                String errcard = "";
                try{
                    errcard = map.get("errcard").toString();
                    if (errcard==null){
                        errcard = "" ;
                    }
                }catch (Exception e){
                    errcard = "" ;
                    e.printStackTrace();
                }

                txt_wrongnum.setText(errcard);

                // The picture view is resized to the banner width and 16:9 height from onCreate
                // before anything is loaded into it.
                img_pic.setLayoutParams(new LinearLayout.LayoutParams(
                        banner_width, banner_height
                ));
                // A missing or empty image url shows the local no-picture drawable and skips Glide.
                if(map.get("lastimgurl")==null||"".equals(map.get("lastimgurl").toString())) {
                    img_pic.setImageResource(R.drawable.parking_nopic);
                }
                else {
                    try {
                        // Glide shows the no-picture drawable while loading and the failure
                        // drawable if the load fails. It caches both the source and the resized
                        // image on disk and fades the result in over 150 ms.
                        Glide
                                .with(this)
                                .load(map.get("lastimgurl").toString())
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.parking_nopic)
                                .error(R.drawable.parking_fail)
                                .crossFade(150)
                                .into(img_pic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                txt_time.setText(map.get("systime").toString());
                // Kept for the later auditApply call made from showApply's confirm button.
                lastlogid = map.get("lastlogid").toString();
                break;
            // what 1 swaps to the no-data panel.
            case 1:
                ll_haveData.setVisibility(View.GONE);
                ll_nodata.setVisibility(View.VISIBLE);
                break;
            // what 3 sets isSuccess and hides both action buttons, so the application cannot be
            // audited again from this screen.
            case 3:
                isSuccess = true;
                txt_yes.setVisibility(View.GONE);
                txt_no.setVisibility(View.GONE);
                break;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every destroy posts an empty string under the "backpuish" tag, in addition to any tag
        // posted when leaving by back.
        EventBus.getDefault().post("","backpuish");
    }

    @Override
    public void setViewDataChange(Message msg) {

    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {

        switch (msg.what) {

            // what 10000 is handed to the inherited showDialog; other codes are ignored.
            case 10000:
                showDialog(this);
                break;
        }
    }

    @Override
    public void setToastShow(String msg, int Type) {

        // Errors use ToastUtil.ShowError, with Type passed through unchanged.
        ToastUtil.ShowError(this, msg, Type);
    }

    @Override
    public Context getContext() {
        return null;
    }

}
