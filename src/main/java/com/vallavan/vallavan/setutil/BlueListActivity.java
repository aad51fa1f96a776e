/*
 * Lists the rows that SetPwsPresent.getblueneedbinding returns for a chosen community and opens
 * one row's detail screen. The user first picks a community in CommunityActivtiy, which is started
 * for result. Its reply carries community_id, which is stored and sent to the presenter while a
 * loading dialog shows. The presenter answers through the TViewUpdate callbacks: setViewContent
 * with what 0 replaces the adapter's rows and closes the dialog, while setViewHide with what 0
 * only closes it. The right_get button repeats the request for the stored id.
 */
package com.vallavan.vallavan.setutil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.BlueShowAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.entity.SerializableMap;
import com.vallavan.vallavan.present.SetPwsPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BlueListActivity extends BaseActivity implements TViewUpdate{
    /**
     * Request code used when starting CommunityActivtiy; onActivityResult does not compare against
     * it.
     */
    public static final int requestCode = 1001;
    /**
     * Result code that CommunityActivtiy sets when a community is picked; onActivityResult reacts
     * only to this value.
     */
    public static final int reponseCode = 1002;

    public RelativeLayout activity_blue_list;
    public TextView select_commity;
    public ListView community_list;
    public TextView Img_Back;
    public TextView right_get;

    public BlueShowAdapter blueShowAdapter;
    public SetPwsPresent setPwsPresent;
    //加载进度
    private DialogLoading mypDialog = null;
    /**
     * Stays null until a community has been picked; right_get refuses to load while it is null.
     */
    public String community_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_list);
        setPwsPresent = new SetPwsPresent(this);
        initView();
    }

    public void initView() {
        activity_blue_list = findViewById(R.id.activity_blue_list);
        activity_blue_list.setBackgroundColor(getResources().getColor(R.color.white));
        select_commity = findViewById(R.id.select_commity);
        community_list = findViewById(R.id.community_list);
        Img_Back = findViewById(R.id.Img_Back);
        Img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAct();
            }
        });
        right_get = findViewById(R.id.right_get);
        right_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picked community there is nothing to request, so a toast asks the user
                // to choose one first.
                if (community_id != null){
                    mypDialog = DialogLoading.show(BlueListActivity.this, "正在加载...", false, null);
                    setPwsPresent.getblueneedbinding(community_id);
                }else {
                    ToastUtil.ShowError(BlueListActivity.this,"请先选择小区",1);
                }
            }
        });
        blueShowAdapter = new BlueShowAdapter(this);
        // CommunityActivtiy uses the same adapter class with this flag set to false; here it is
        // true for this list's rows.
        blueShowAdapter.blueList = true;
        community_list.setAdapter(blueShowAdapter);

        //选择小区按钮
        select_commity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toCommList = new Intent(BlueListActivity.this,CommunityActivtiy.class);
                startActivityForResultAnim(toCommList, requestCode);
            }
        });

        community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a String-to-String map; it is wrapped in SerializableMap so it can
                // travel in the Bundle under "blue_detail" to BlueDetailActivtiy.
                HashMap<String, String> map = (HashMap<String, String>) blueShowAdapter.getItem(position);
                //序列化map，使跳转的页面能够获取map中的值
                SerializableMap serMap = new SerializableMap();
                serMap.setMap(map);
                Bundle bundle = new Bundle();
                bundle.putSerializable("blue_detail", serMap);
                Intent blue_detail = new Intent(BlueListActivity.this, BlueDetailActivtiy.class);
                blue_detail.putExtras(bundle);
                startActAnim(blue_detail);
            }
        });
    }

    /**
     * 取回来储存的社区id
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so a back press, which returns RESULT_CANCELED rather than
        // 1002, leaves community_id and the list untouched. A pick stores the id and starts the
        // load at once, with no tap on right_get needed.
        if (resultCode == this.reponseCode){
            community_id = data.getStringExtra("community_id");
            mypDialog = DialogLoading.show(BlueListActivity.this, "正在加载...", false, null);
            setPwsPresent.getblueneedbinding(community_id);
        }
    }

    @Override
    public void setViewShow(Message msg) {}

    @Override
    public void setViewHide(Message msg) {
        switch (msg.what){
            //缓存数据获取完成
            case 0:
                dismissDialog();
                break;
        }
    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what) {
            case 0:
                // msg.obj must be an ArrayList of String maps; it replaces the adapter's data as a
                // whole, and notifyDataSetChanged redraws the rows.
                blueShowAdapter.data = (ArrayList<HashMap<String, String>>) msg.obj;
                blueShowAdapter.notifyDataSetChanged();
                dismissDialog();
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {}

    @Override
    public void viewGoNext(Message msg) {}

    @Override
    public void viewToBack(Message msg) {}

    @Override
    public void setToastShow(String msg, int Type) {
        ToastUtil.ShowError(BlueListActivity.this, msg, Type);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Closes the last loading dialog shown; any exception thrown while dismissing is caught and
     * ignored.
     */
    public void dismissDialog() {
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e){
        }
    }
}
