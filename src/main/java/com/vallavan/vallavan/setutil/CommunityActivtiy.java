/*
 * Lets the user pick a community and hands its id back to the screen that started this one for
 * result. onCreate builds the list, shows a loading dialog and calls
 * SetPwsPresent.getbluecommunity. The presenter's setViewContent callback with what 0 fills the
 * adapter with row maps and closes the dialog. Tapping a row reads that row's "id" value, returns
 * it as community_id with BlueListActivity.reponseCode and closes this screen.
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
import com.vallavan.vallavan.present.SetPwsPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityActivtiy extends BaseActivity implements TViewUpdate{
    public RelativeLayout activity_community_activtiy;
    public TextView select_commity;
    public ListView community_list;
    public TextView Img_Back;

    public BlueShowAdapter blueShowAdapter;
    public SetPwsPresent setPwsPresent;
    //加载进度
    private DialogLoading mypDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_activtiy);
        setPwsPresent = new SetPwsPresent(this);
        initView();
        // initView runs first because setViewContent writes into blueShowAdapter, which initView
        // creates.
        mypDialog = DialogLoading.show(CommunityActivtiy.this, "正在加载...", false, null);
        setPwsPresent.getbluecommunity();
    }

    public void initView() {
        activity_community_activtiy = findViewById(R.id.activity_community_activtiy);
        activity_community_activtiy.setBackgroundColor(getResources().getColor(R.color.white));
        select_commity = findViewById(R.id.select_commity);
        Img_Back = findViewById(R.id.Img_Back);
        Img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAct();
            }
        });
        community_list = findViewById(R.id.community_list);
        blueShowAdapter = new BlueShowAdapter(this);
        // Same adapter class as in BlueListActivity, but with the flag false for this community
        // list.
        blueShowAdapter.blueList = false;
        community_list.setAdapter(blueShowAdapter);

        community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value under "id" in the tapped row becomes the returned community_id; it is
                // null if the row has no such key.
                String community_id = blueShowAdapter.data.get(position).get("id");
                //准备跳转回去
                Intent backVal = getIntent();
                backVal.putExtra("community_id", community_id);
                // BlueListActivity acts only on this exact result code, so this value must stay in
                // step with its reponseCode.
                setResult(BlueListActivity.reponseCode, backVal);
                exitAct();
            }
        });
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
                // As in BlueListActivity, msg.obj must be an ArrayList of String maps, and it
                // replaces the list shown.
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
        ToastUtil.ShowError(CommunityActivtiy.this, msg, Type);
    }

    @Override
    public Context getContext() {
        return null;
    }

    /**
     * Any exception thrown while closing the dialog is caught and ignored.
     */
    public void dismissDialog() {
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e){
        }
    }
}
