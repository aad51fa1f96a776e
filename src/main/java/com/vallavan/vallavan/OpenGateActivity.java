/*
 * Lets the user pick a garage, then one of its gates, then an entry/exit type of that gate, and
 * sends a remote gate-open request for the chosen aisle id with an optional reason. Garage data
 * comes from RemoteLiftPresent, and responses arrive through the TViewUpdate callbacks below:
 * setViewContent fills the garage list, and setViewShow shows the success or connection-failure
 * dialog. The three pickers must be used in order, because each selection fills the list the next
 * picker shows (garage to gatelist, gate to inoutlist, type to aisleid). On a send, the selection
 * and both lists are saved to the "userinfo" preferences so the next visit can restore them when
 * the stored admin name still matches the app's current one.
 */
package com.vallavan.vallavan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vallavan.vallavan.adapter.RemoteGataNameAdapter;
import com.vallavan.vallavan.adapter.RemoteLiftAdapter;
import com.vallavan.vallavan.adapter.RemoteTypeAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.RemoteLiftBean;
import com.vallavan.vallavan.present.RemoteLiftPresent;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.List;

public class OpenGateActivity extends BaseActivity implements TViewUpdate {

    private FgmtNavTitle fgmtNavTitle;
    private FragmentManager fm;
    private RemoteLiftPresent present;
    private LinearLayout ll_cheku, ll_mingcheng, ll_leixing, ll_background;
    private TextView tv_car_name, tv_door_name, tv_type_name, tv_open, tv_success,tv_fail;
    public XgBaseApp xgBaseApp;
    /**
     * Id of the chosen entry/exit; this is the value sent to open the gate, set only by the type
     * picker or by restoring from preferences.
     */
    private String aisleid = "";
    /**
     * guanli_name is the admin name saved at the last send and new_guanli_name is the app's
     * current one; initView restores the old selection only when the two are equal.
     */
    private String guanli_name,new_guanli_name;
    private SharedPreferences sp;
    private ListView lv_list;
    /**
     * All garages returned for the community; stays null until setViewContent receives what 0.
     */
    private List<RemoteLiftBean.DataBean> data;
    /**
     * Entry/exit types of the chosen gate, replaced on each gate pick or parsed back from saved
     * JSON.
     */
    private List<RemoteLiftBean.DataBean.GatelistBean.InoutlistBean> inoutlist;
    /**
     * Gates of the chosen garage, replaced on each garage pick or parsed back from saved JSON.
     */
    private List<RemoteLiftBean.DataBean.GatelistBean> gatelist;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_gate);
        xgBaseApp = (XgBaseApp) getApplication();
        sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        // xgBaseApp and sp must be assigned before initView, which reads both to restore the
        // previous selection; present is created in initData before any click can call
        // sendRemoteLift.
        initTitle();
        initView();
        initData();
        initListener();
    }


    //导航栏管理
    private void initTitle() {
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("远程开闸");
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View v) {
            }

            @Override
            public void onLeftBtnEvent(View v) {
                // The left navigation button leaves the screen through exitAct; the two right-side
                // handlers do nothing.
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View v) {

            }
        });
    }

    private void initListener() {
        ll_cheku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the garage data has arrived, data is null and tapping the garage row only
                // shows a no-data toast.
                if (data != null && data.size() > 0) {
                    showCarDialog(data);
                } else {
                    ToastUtil.ShowError(OpenGateActivity.this, "暂无数据", 1);
                }
            }
        });

        ll_mingcheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gate picker is guarded only by the garage text, so it also works after a
                // restore, where gatelist was parsed from preferences rather than picked.
                if (tv_car_name.getText().toString().equals("")) {
                    ToastUtil.ShowError(OpenGateActivity.this, "请先选择车库名称", 1);
                } else {
                    showDoorDialog(gatelist);
                }

            }
        });

        ll_leixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type picker needs both a garage and a gate shown, since inoutlist is filled
                // by the gate pick or the restore.
                if (tv_car_name.getText().toString().equals("")) {
                    ToastUtil.ShowError(OpenGateActivity.this, "请先选择车库名称", 1);
                } else if (tv_door_name.getText().toString().equals("")) {
                    ToastUtil.ShowError(OpenGateActivity.this, "请先选择门口名称", 1);
                } else {
                    showTypeDialog(inoutlist);
                }

            }
        });

        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first empty field in garage, gate, type order; the
                // reason text is optional and may be sent empty.
                if (tv_car_name.getText().toString().equals("")) {
                    ToastUtil.ShowError(OpenGateActivity.this, "请先输入车库名称", 1);
                } else if (tv_door_name.getText().toString().equals("")) {
                    ToastUtil.ShowError(OpenGateActivity.this, "请先输入门口名称", 1);
                } else if (tv_type_name.getText().toString().equals("")) {
                    ToastUtil.ShowError(OpenGateActivity.this, "请先输入出入口类型", 1);
                } else {
                    // Each value is written and committed separately; the app's current admin name
                    // is stored with them so the equality check in initView matches on the next
                    // visit.
                    sp.edit().putString("carName", tv_car_name.getText().toString()).commit();
                    sp.edit().putString("doorName", tv_door_name.getText().toString()).commit();
                    sp.edit().putString("typeName", tv_type_name.getText().toString()).commit();
                    sp.edit().putString("content", et_content.getText().toString()).commit();
                    sp.edit().putString("guanli_name", xgBaseApp.getGuanli_name()).commit();
                    sp.edit().putString("aisleid", aisleid).commit();

                    // The lists are saved as fastjson JSON so a restored screen can reopen the
                    // gate and type pickers without first picking the garage again.
                    String gatelistjson = JSON.toJSONString(gatelist);
                    sp.edit().putString("gatelistjson", gatelistjson).commit();

                    String inoutlistjson = JSON.toJSONString(inoutlist);
                    sp.edit().putString("inoutlistjson", inoutlistjson).commit();


                    // The request carries the community id, the chosen aisle id, the username and
                    // the reason; the outcome comes back through setViewShow.
                    present.sendRemoteLift(xgBaseApp.getCommunityid(), aisleid, xgBaseApp.getUsername(), et_content.getText().toString());
                }

            }
        });

       //点击后光标可见
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor is hidden in initView and becomes visible on the first press; the
                // hint is cleared on any touch, and returning false lets the EditText still handle
                // the touch for focus and typing.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    et_content.setCursorVisible(true);
                }
                et_content.setHint("");
                return false;
            }
        });
    }

    private void initData() {
        present = new RemoteLiftPresent(this);
        // Requests the garage list for the current community; a RemoteLiftBean delivered to
        // setViewContent with what 0 becomes data.
        present.getRemoteLiftDate(xgBaseApp.getCommunityid());
    }

    private void initView() {
        ll_background = findViewById(R.id.ll_background);
        ll_cheku = findViewById(R.id.ll_cheku);
        ll_mingcheng = findViewById(R.id.ll_mingcheng);
        ll_leixing = findViewById(R.id.ll_leixing);
        et_content = findViewById(R.id.et_content);
        tv_open = findViewById(R.id.tv_open);
        tv_car_name = findViewById(R.id.tv_car_name);
        tv_door_name = findViewById(R.id.tv_door_name);
        tv_type_name = findViewById(R.id.tv_type_name);
        //设置光标不可见
        et_content.setCursorVisible(false);
        // The saved selection is restored only when the admin name stored at the last send equals
        // the app's current one; otherwise every field keeps its layout default.
        ll_background.setBackgroundColor(Color.WHITE);
        //读取SharedPreferences中guanli_name的值 - 老管理名称
        guanli_name = sp.getString("guanli_name", "");
        //获取新的管理名称
        new_guanli_name = xgBaseApp.getGuanli_name();
        if (new_guanli_name.equals(guanli_name)){
            //读取SharedPreferences中carName值 - 车库名称
            String carName = sp.getString("carName", "");
            //读取SharedPreferences中doorName值 - 门口名称
            String doorName = sp.getString("doorName", "");
            //读取SharedPreferences中typeName值 - 出入口类型
            String typeName = sp.getString("typeName", "");
            //读取SharedPreferences中aisleid值 - 出入口id
            String aisleidSp = sp.getString("aisleid", "");
            //读取SharedPreferences中content值 - 开闸事由
            String content = sp.getString("content", "");
            //读取SharedPreferences中gatelistjson值 - gatelist解析后的集合
            String gatelistjson = sp.getString("gatelistjson", "");
            //读取SharedPreferences中inoutlistjson值 - inoutlist解析后的集合
            String inoutlistjson = sp.getString("inoutlistjson", "");
            // An empty stored string means nothing was saved, so parsing is skipped and the list
            // stays null.
            if (!gatelistjson.equals("")){
                gatelist = JSON.parseArray(gatelistjson, RemoteLiftBean.DataBean.GatelistBean.class);
            }
            if (!inoutlistjson.equals("")){
                inoutlist = JSON.parseArray(inoutlistjson, RemoteLiftBean.DataBean.GatelistBean.InoutlistBean.class);
            }
            // Empty stored names are skipped so the layout's own text or hint stays in place.
            if (!carName.equals("")) {
                tv_car_name.setText(carName);
            }

            if (!doorName.equals("")) {
                tv_door_name.setText(doorName);
            }

            if (!typeName.equals("")) {
                tv_type_name.setText(typeName);
            }
            // The field starts empty and nothing sets it before onCreate reaches this point, so
            // the stored aisle id is taken here.
            if (aisleid.equals("")){
                aisleid = aisleidSp;
            }

            // With no saved reason the hint is shown instead; the touch listener clears it once
            // the user touches the field.
            if (content.equals("")) {
                et_content.setHint("请输入开闸事由");
            } else {
                et_content.setText(content);
            }
        }
    }

    //车库列表弹框
    public void showCarDialog(final List<RemoteLiftBean.DataBean> list) {
        //加载提示内容布局
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_chick, null);
        //用AlertDialog.Builder创建AlertDialog对象。
        android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.show();
        //获取屏幕宽的方法
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The window attributes are read after show and the width is set to half the screen, e.g.
        // 1080 px gives 540 px; the int cast truncates, so 1081 px gives 540.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow()
                .getAttributes();
        //将对话框的宽度指定为屏幕的0.5
        layoutParams.width = (int) (display.getWidth() * 0.5);
        alertDialog.getWindow().setAttributes(layoutParams);
        //setContentView()一定要放在show之后，否则报错
        alertDialog.getWindow().setContentView(layout);
        //获取提示内容
        lv_list = layout.findViewById(R.id.lv_list);
        // The dialog is rebuilt on every tap and lv_list is reassigned to the new dialog's list.
        lv_list.setAdapter(new RemoteLiftAdapter(OpenGateActivity.this, list));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // gatelist is replaced even when the same garage is picked again; only a different
                // garage clears the gate, type and reason, so a gate and type from the old garage
                // cannot pass the checks before sending.
                gatelist = list.get(position).getGatelist();
                if (tv_car_name.getText().toString().equals(list.get(position).getParkname())){

                }else {
                    tv_door_name.setHint("请选择");
                    tv_door_name.setText("");
                    tv_type_name.setHint("请选择");
                    tv_type_name.setText("");
                    et_content.setText("");
                    et_content.setHint("请输入开闸事由");
                }
                tv_car_name.setText(list.get(position).getParkname());
                alertDialog.dismiss();
            }
        });

    }

    //门口列表弹框
    public void showDoorDialog(final List<RemoteLiftBean.DataBean.GatelistBean> gatelist) {
        //加载提示内容布局
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_chick, null);
        //用AlertDialog.Builder创建AlertDialog对象。
        android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.show();
        //获取屏幕宽的方法
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow()
                .getAttributes();
        //将对话框的宽度指定为屏幕的0.5
        layoutParams.width = (int) (display.getWidth() * 0.5);
        alertDialog.getWindow().setAttributes(layoutParams);
        //setContentView()一定要放在show之后，否则报错
        alertDialog.getWindow().setContentView(layout);
        //获取提示内容
        lv_list = layout.findViewById(R.id.lv_list);
        // Shows the gates of whichever list was passed in, which is the field gatelist from the
        // garage pick or the restore.
        lv_list.setAdapter(new RemoteGataNameAdapter(OpenGateActivity.this, gatelist));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is set to this gate's name just before the check, so the check holds
                // and the type and reason are cleared on every gate pick, forcing a new type
                // choice.
                inoutlist = gatelist.get(position).getInoutlist();
                tv_door_name.setText(gatelist.get(position).getGatename());
                if (tv_door_name.getText().toString().equals(gatelist.get(position).getGatename())){
                    tv_type_name.setHint("请选择");
                    tv_type_name.setText("");
                    et_content.setText("");
                    et_content.setHint("请输入开闸事由");
                }
                alertDialog.dismiss();
            }
        });

    }

    //类型列表弹框
    public void showTypeDialog(final List<RemoteLiftBean.DataBean.GatelistBean.InoutlistBean> inoutlist) {
        //加载提示内容布局
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_chick, null);
        //用AlertDialog.Builder创建AlertDialog对象。
        android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.show();
        //获取屏幕宽的方法
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow()
                .getAttributes();
        //将对话框的宽度指定为屏幕的0.5
        layoutParams.width = (int) (display.getWidth() * 0.5);
        alertDialog.getWindow().setAttributes(layoutParams);
        //setContentView()一定要放在show之后，否则报错
        alertDialog.getWindow().setContentView(layout);
        //获取提示内容
        lv_list = layout.findViewById(R.id.lv_list);
        lv_list.setAdapter(new RemoteTypeAdapter(OpenGateActivity.this, inoutlist));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked type sets both the shown name and aisleid, the value sendRemoteLift
                // uses.
                tv_type_name.setText(inoutlist.get(position).getInoutname());
                //获取aisleid值
                aisleid = inoutlist.get(position).getAisleid();
                alertDialog.dismiss();
            }
        });

    }

    //开闸成功弹框
    public void successDialog() {
        //加载提示内容布局
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_success, null);
        //用AlertDialog.Builder创建AlertDialog对象。
        android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.show();
        //获取屏幕宽的方法
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow()
                .getAttributes();
        //将对话框的宽度指定为屏幕的0.9
        layoutParams.width = (int) (display.getWidth() * 0.9);
        alertDialog.getWindow().setAttributes(layoutParams);
        //setContentView()一定要放在show之后，否则报错
        alertDialog.getWindow().setContentView(layout);
        //获取提示内容
        tv_success = layout.findViewById(R.id.tv_success);
        // Confirming success dismisses the dialog and then leaves the screen through exitAct.
        tv_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                exitAct();
            }
        });
    }

    //连接失败弹框
    public void connectFailDialog() {
        //加载提示内容布局
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_fail, null);
        //用AlertDialog.Builder创建AlertDialog对象。
        android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.show();
        //获取屏幕宽的方法
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow()
                .getAttributes();
        //将对话框的宽度指定为屏幕的0.9
        layoutParams.width = (int) (display.getWidth() * 0.9);
        alertDialog.getWindow().setAttributes(layoutParams);
        //setContentView()一定要放在show之后，否则报错
        alertDialog.getWindow().setContentView(layout);
        //获取提示内容
        tv_fail = layout.findViewById(R.id.tv_fail);
        // The failure dialog only closes, leaving the selection in place so the user can press
        // open again.
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void setViewShow(Message msg) {
        // what 0 means the gate opened and what 3 means the connection failed; any other code is
        // ignored.
        switch (msg.what) {
            //开闸成功
            case 0:
                successDialog();
                break;
            //连接失败
            case 3:
                connectFailDialog();
                break;

        }

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what) {
            //车库数据
            case 0:
                // The object is cast to RemoteLiftBean, and its data list replaces any earlier
                // one; other codes are ignored.
                RemoteLiftBean remoteLiftBean = (RemoteLiftBean) msg.obj;
                data = remoteLiftBean.getData();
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
        switch (msg.what) {
            // Code 10000 hands off to showDialog from BaseActivity; all other codes do nothing.
            case 10000:
                showDialog(OpenGateActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void setToastShow(String s, int type) {
        // Presenter messages are shown with the same toast helper used by the validation checks.
        ToastUtil.ShowError(this, s, type);
    }

    @Override
    public Context getContext() {
        return null;
    }
}
