/*
 * Shows the parking spaces returned for a space value passed in the launching intent, and lets the
 * user release a space. onCreate reads the cheW extra, and initData wires up the title bar, list
 * and adapter, then asks ParkingPresent for the first load. The presenter answers through
 * setViewContent with a result code that sets the adapter's flags and list reference, the page
 * counter, and the list's height, margin and background. Releasing a space goes from the adapter's
 * deletCheWei callback to the presenter, and setViewDataChange code 0 resets a row in place.
 * Pull-down refresh shows a loading dialog that codes 10, 11 and 19 close.
 */
package com.vallavan.vallavan.parking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.ParkingAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.RefreshListView;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.present.ParkingPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public class ParkingActivity extends BaseActivity implements TViewUpdate, RefreshListView.IRefreshListener, ParkingAdapter.handleThings {
    private FgmtNavTitle fgmtNavTitle;
    private Intent intent;
    /**
     * Space value from the intent; after onCreate it is never null, and it is an empty string when
     * the extra is missing or cannot be read.
     */
    private String cheW;
    private FragmentManager fm;
    private RefreshListView list_parking;
    private List<Map<String, Object>> list;
    /**
     * Code 1 raises it, code 11 sets it to 2 and code 19 resets it to 1; code 10 reads it to
     * choose between a full error state and keeping the rows.
     */
    private int page = 1;//页数
    private ParkingPresent parkingPresent;
    private ParkingAdapter parkingAdapter;
    /**
     * Assigned only in onRefresh, so it is null until the first pull-down.
     */
    private DialogLoading mypDialog = null;
    private LinearLayout ll_background;
    /**
     * Supplies the app-level permission flag that deletCheWei checks.
     */
    private XgBaseApp xgBaseApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking);
        xgBaseApp = (XgBaseApp) getApplication();

        intent = getIntent();
        // A missing extra and any exception both fall back to an empty string, so carPosition
        // always gets a non-null value.
        try {
            this.cheW = intent.getStringExtra("cheW");//车位
            if (null == cheW) {
                cheW = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            cheW = "";
        }

        initData();
    }

    private void initData() {
        fm = getSupportFragmentManager();
        // The title bar is a fragment declared in the layout under the id top; its left button
        // closes the screen through exitAct.
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("车 位 列 表");
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View paramView) {

            }

            @Override
            public void onLeftBtnEvent(View paramView) {
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View paramView) {

            }
        });

        ll_background = findViewById(R.id.ll_background);
        list_parking = findViewById(R.id.list_parking);
        list_parking.setInterface(this);
        list_parking.setBackgroundColor(getResources().getColor(R.color.white));
        parkingAdapter = new ParkingAdapter(this);
        // The adapter calls back into deletCheWei and TuiChu through this registration.
        parkingAdapter.setHandleThings(this);
        list_parking.setAdapter(parkingAdapter);

        parkingPresent = new ParkingPresent(this, this);
        // First load, using the space value from the intent; the results arrive in setViewContent.
        parkingPresent.carPosition(cheW);
    }

    private void dismissdialog() {
        // mypDialog stays null until the first onRefresh, yet codes 10, 11 and 19 call this
        // anyway. Any exception from dismissDialog is therefore swallowed, so the following
        // updateCompleted still runs.
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e) {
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
        switch (msg.what) {
            case 0://数据访问失败或返回为null（显示提示语）
                list_parking.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, diptopx(ParkingActivity.this, 50), 0, 0);
                list_parking.setLayoutParams(lp);
                list_parking.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                ll_background.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                parkingAdapter.isHaveData = false;
                parkingAdapter.isSuccessData = false;
                parkingAdapter.list = parkingPresent.list_parking;
                parkingAdapter.notifyDataSetChanged();
                break;
            case 1://数据访问成功且请求数据成功（显示正常界面）
                // Codes 1 and 11 go through runOnUiThread: on the main thread the block runs at
                // once, otherwise it is posted there. The other codes change views on whatever
                // thread calls them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list_parking.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, diptopx(ParkingActivity.this, 5), 0, 0);
                        list_parking.setLayoutParams(lp);
                        list_parking.setBackgroundColor(getResources().getColor(R.color.white));
                        ll_background.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                        parkingAdapter.isHaveData = true;
                        parkingAdapter.list = parkingPresent.list_parking;
                        parkingAdapter.notifyDataSetChanged();
                        // After the first load, page goes from 1 to 2.
                        page++;
                    }
                });
                break;
            case 9://无数据（请求成功为null，隐藏listveiw,显示提示语）
                list_parking.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams lp_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp_1.setMargins(0, diptopx(ParkingActivity.this, 50), 0, 0);
                list_parking.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                ll_background.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                list_parking.setLayoutParams(lp_1);
                parkingAdapter.isHaveData = false;
                // Differs from code 0 only in isSuccessData being true: the request worked but
                // returned nothing.
                parkingAdapter.isSuccessData = true;
                parkingAdapter.list = parkingPresent.list_parking;
                parkingAdapter.notifyDataSetChanged();
                break;
            case 10://异常
                // page still at 1 means no rows have loaded, so the error fills the screen;
                // otherwise the existing rows stay and the adapter list is not replaced.
                if (page == 1) {
                    list_parking.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp_2.setMargins(0, diptopx(ParkingActivity.this, 50), 0, 0);
                    list_parking.setLayoutParams(lp_2);
                    list_parking.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                    ll_background.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                    parkingAdapter.isHaveData = false;
                    parkingAdapter.isSuccessData = false;
                } else {
                    list_parking.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp_2.setMargins(0, diptopx(ParkingActivity.this, 5), 0, 0);
                    list_parking.setLayoutParams(lp_2);
                    list_parking.setBackgroundColor(getResources().getColor(R.color.white));
                    ll_background.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                    parkingAdapter.isHaveData = true;
                }
                dismissdialog();
                list_parking.updateCompleted();
                break;
            case 11:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list_parking.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp_2.setMargins(0, diptopx(ParkingActivity.this, 5), 0, 0);
                        list_parking.setLayoutParams(lp_2);
                        list_parking.setBackgroundColor(getResources().getColor(R.color.white));
                        ll_background.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                        parkingAdapter.isHaveData = true;
                        parkingAdapter.list = parkingPresent.list_parking;
                        parkingAdapter.notifyDataSetChanged();
                        // A refresh that returns rows sets the next page to 2, whatever it was
                        // before.
                        page = 2;
                        dismissdialog();
                        list_parking.updateCompleted();
                    }
                });
                break;
            case 19://刷新无数据
                list_parking.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams lp_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp_3.setMargins(0, diptopx(ParkingActivity.this, 50), 0, 0);
                list_parking.setLayoutParams(lp_3);
                list_parking.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                ll_background.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                parkingAdapter.isHaveData = false;
                parkingAdapter.isSuccessData = true;
                parkingAdapter.list = parkingPresent.list_parking;
                parkingAdapter.notifyDataSetChanged();
                // The refresh found nothing, so paging starts over at 1.
                page = 1;
                dismissdialog();
                list_parking.updateCompleted();
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what) {
            case 0://解除车位后重置该项状态
                int pos = msg.arg1;
                Map<String, Object> map = parkingPresent.list_parking.get(pos);
                map.put("parkareastate", 0);
                map.put("incard","");
                parkingAdapter.list = parkingPresent.list_parking;
                parkingAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {
        switch (msg.what) {
            // Code 10000 calls showDialog with this activity; other codes do nothing.
            case 10000:
                showDialog(this);
                break;
        }
    }

    @Override
    public void setToastShow(String msg, int Type) {
        ToastUtil.ShowError(this, msg, Type);
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void onRefresh() {
        mypDialog = DialogLoading.show(this, "正在刷新...", true, null);
        parkingPresent.carPosition_refresh(cheW);
    }

    @Override
    public void onLoadingMore() {
        list_parking.loadCompleted();
    }

    //解除车位
    @Override
    public void deletCheWei(String id, int pos) {
        // The request goes to the presenter, with both the record id and the row position, only
        // when getSpacefind_clear() returns 1. Any other value shows a toast and leaves the list
        // unchanged.
        if (xgBaseApp.getSpacefind_clear() == 1) {
            parkingPresent.initParkingAreaState(id, pos);
        } else {
            ToastUtil.ShowError(this, "请联系社区管理员开通权限", 1);
        }
    }

    @Override
    public void TuiChu() {
        exitAct();
    }
}
