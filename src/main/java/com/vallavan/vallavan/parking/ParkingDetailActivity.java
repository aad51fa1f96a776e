/*
 * Shows the details of one parking space from a map passed in the launching intent under
 * "parking_map". onCreate reads that map, binds the views through initData, and then fills each
 * text field from one key. Any field whose value is missing, empty or unreadable gets the
 * placeholder 暂无. The rent end date is recoloured when it carries the expired marker, and the
 * numeric state chooses a label and a colour. Nested "list" rows feed a ParkingDetailAdapter, and
 * a label above them is hidden when there are none.
 */
package com.vallavan.vallavan.parking;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.ParkingDetailAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.ListViewForScroll;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @describe 车位详情
 */
public class ParkingDetailActivity extends BaseActivity {
    /**
     * Holds the nested rows taken from map_data's "list"; its adapter is attached once in initData
     * and filled at the end of onCreate.
     */
    private ListViewForScroll list_num;
    private TextView txt_car_name, txt_phone, txt_name, txt_ruku, txt_state, txt_time, txt_guanlian;
    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;
    private Intent intent;
    private Map<String, Object> map_data;
    private List<Map<String, Object>> list;
    private ParkingDetailAdapter parkingDetailAdapter;
    private LinearLayout ll_background;
    private ScrollView scroll_parkingdetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_detail2);
        intent = getIntent();
        // The generic cast is unchecked, so a wrong element type only surfaces when a key is read;
        // a missing extra leaves map_data null.
        map_data = (Map<String, Object>) intent.getSerializableExtra("parking_map");
        // Must run before the posted runnable and the setters below, because they dereference the
        // view fields it assigns.
        initData();

        // Posted so it runs after the first layout pass: it scrolls to the top and makes list_num
        // unfocusable, so the filled list cannot take focus and pull the scroll view down to it.
        scroll_parkingdetail.post(new Runnable() {
            @Override
            public void run() {
                scroll_parkingdetail.scrollTo(0, 0);
                list_num.setFocusable(false);
                list_num.setFocusableInTouchMode(false);
                list_num.requestFocus();
            }
        });

        // Every block below follows one rule: a null value makes toString throw and the catch sets
        // the placeholder, while an empty string takes the else branch, so each field ends with
        // either its value or 暂无.
        try {
            String areaname = map_data.get("areaname").toString();
            if (areaname != null && !areaname.equals("")) {
                txt_car_name.setText(areaname);
            } else {
                txt_car_name.setText("暂无");
            }
        } catch (Exception e) {
            e.printStackTrace();
            txt_car_name.setText("暂无");
        }

        try {
            String phone = map_data.get("phone").toString();
            if (phone != null && !phone.equals("")) {
                // The number is passed through Util.isXingHao, and that result, not the raw value,
                // is what gets displayed.
                txt_phone.setText(Util.isXingHao(phone));
            } else {
                txt_phone.setText("暂无");
            }
        } catch (Exception e) {
            e.printStackTrace();
            txt_phone.setText("暂无");
        }

        try {
            String username = map_data.get("username").toString();
            if (username != null && !username.equals("")) {
                txt_name.setText(username);
            } else {
                txt_name.setText("暂无");
            }
        } catch (Exception e) {
            e.printStackTrace();
            txt_name.setText("暂无");
        }

        try {
            String incard = map_data.get("incard").toString();
            if (incard != null && !incard.equals("")) {
                txt_ruku.setText(incard);
            } else {
                txt_ruku.setText("暂无");
            }
        } catch (Exception e) {
            e.printStackTrace();
            txt_ruku.setText("暂无");
        }

        // Expects two space-separated tokens. Example: if the second token is 已过期(5), it contains
        // the expired marker, so only the text between its first "(" and ")" is kept, and the view
        // shows the first token plus "(5)" in red. Without the marker, only the first token is
        // shown, in gray. With no space, str_time[1] throws, the catch only logs, and txt_time
        // keeps its layout text.
        try {
            String[] str_time = map_data.get("rentenddate").toString().split(" ");
            if (str_time[1].indexOf("已过期") != -1) {
                String str_guoqi = str_time[1].substring(str_time[1].indexOf("(") + 1, str_time[1].indexOf(")"));
                txt_time.setTextColor(XgBaseApp.context.getResources().getColor(R.color.red_title));
                // 设定字体
                txt_time.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                txt_time.setText(str_time[0] + "(" + str_guoqi + ")");
            } else {
                txt_time.setTextColor(XgBaseApp.context.getResources().getColor(R.color.text_gray));
                // 设定字体
                txt_time.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                txt_time.setText(str_time[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // String.valueOf turns a missing key into "null", which falls to the last branch: "0" is
        // shown as free in red, "1" as occupied in gray, and anything else as parked in gray.
        String parkareastate = String.valueOf(map_data.get("parkareastate"));
        if (parkareastate.equals("0")) {
            txt_state.setText("空闲");
            // 设定字体
            txt_state.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            txt_state.setTextColor(getResources().getColor(R.color.red_title));
        } else if (parkareastate.equals("1")) {
            txt_state.setText("占用");
            // 设定字体
            txt_state.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            txt_state.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            txt_state.setText("停放");
            // 设定字体
            txt_state.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            txt_state.setTextColor(getResources().getColor(R.color.text_gray));
        }

        // A value that is not a List fails the cast and, like a missing key, ends as an empty
        // list, so list is never null below.
        try {
            list = (List<Map<String, Object>>) map_data.get("list");
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        LogUtils.i("车牌号", list.toString() + "   KKKKK");
        // With no rows, the label is hidden and the adapter is left untouched; otherwise the rows
        // replace the adapter's data and the list is redrawn.
        if (list.size() == 0) {
            txt_guanlian.setVisibility(View.GONE);
        } else {
            txt_guanlian.setVisibility(View.VISIBLE);
            parkingDetailAdapter.setData(list);
            parkingDetailAdapter.notifyDataSetChanged();
        }
    }

    /*数据视图操作*/
    private void initData() {
        // Binds the title fragment and every view that onCreate uses, and attaches the adapter to
        // list_num before onCreate fills it. Only the left title button acts; it closes the screen
        // through exitAct.
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("车 位 详 情");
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

        ll_background = findViewById(R.id.ll_background);
        ll_background.setBackgroundColor(getResources().getColor(R.color.white));
        list_num = findViewById(R.id.list_num);
        list_num.setBackgroundColor(getResources().getColor(R.color.white));
        txt_car_name = findViewById(R.id.txt_car_name);
        txt_phone = findViewById(R.id.txt_phone);
        txt_name = findViewById(R.id.txt_name);
        txt_ruku = findViewById(R.id.txt_ruku);
        txt_state = findViewById(R.id.txt_state);
        txt_time = findViewById(R.id.txt_time);
        txt_guanlian = findViewById(R.id.txt_guanlian);
        scroll_parkingdetail = findViewById(R.id.scroll_parkingdetail);
        parkingDetailAdapter = new ParkingDetailAdapter(ParkingDetailActivity.this);
        list_num.setAdapter(parkingDetailAdapter);
    }
}
