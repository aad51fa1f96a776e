package com.vallavan.vallavan.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.AnswerAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.RefreshListView;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnswerActivity extends BaseActivity implements TViewUpdate, RefreshListView.IRefreshListener {

    private TextView txt_zong;
    private TextView txt_read;
    private TextView txt_read_no;
    private RefreshListView list_answer;
    private List<Map<String, Object>> data_answer = new ArrayList<Map<String, Object>>();
    private AnswerAdapter answerAdapter;
    private NoticePresent noticePresent;
    private Intent intent;
    private String id = "";
    private LinearLayout ll_background;
    private LinearLayout ll_title;
    private int page = 1;
    private DialogLoading mypDialog = null;
    private int isnec = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        initData();
    }

    private void initData() {
        txt_zong = findViewById(R.id.txt_zong);
        txt_read = findViewById(R.id.txt_read);
        txt_read_no = findViewById(R.id.txt_read_no);
        ll_background = findViewById(R.id.ll_background);
        ll_background.setBackgroundColor(getResources().getColor(R.color.white));
        ll_title = findViewById(R.id.ll_title);
        list_answer = findViewById(R.id.list_answer);
        list_answer.setInterface(this);
        answerAdapter = new AnswerAdapter(this);
        answerAdapter.setData(data_answer);
        list_answer.setAdapter(answerAdapter);
        noticePresent = new NoticePresent(this, this);
    }

    public void AnswerQuery(String id) {
        this.id = id;
        noticePresent.getVoiceStat(id);
        noticePresent.getVoiceLog(id, 1, page);
    }

    private void dismissdialog() {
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
            case 21://加载更多数据成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_title.setVisibility(View.VISIBLE);
                        answerAdapter.isHaveData = true;
                        answerAdapter.list = noticePresent.list_voiceState;
                        answerAdapter.notifyDataSetChanged();
                        page++;
                        dismissdialog();
                        list_answer.loadCompleted();
                    }
                });
                break;
            case 29:
            case 20:

                ll_title.setVisibility(View.VISIBLE);
                answerAdapter.isHaveData = true;
                answerAdapter.list = noticePresent.list_voiceState;
                answerAdapter.notifyDataSetChanged();
                dismissdialog();
                list_answer.loadCompleted();
                break;
            case 19:
                ll_title.setVisibility(View.GONE);
                answerAdapter.isHaveData = false;
                answerAdapter.isSuccessData = true;
                answerAdapter.list = noticePresent.list_voiceState;
                answerAdapter.notifyDataSetChanged();
                page = 1;
                dismissdialog();
                list_answer.updateCompleted();

                break;

            case 11://刷新加载数据成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_title.setVisibility(View.VISIBLE);
                        answerAdapter.isHaveData = true;
                        answerAdapter.list = noticePresent.list_voiceState;
                        answerAdapter.notifyDataSetChanged();
                        page = 2;
                        dismissdialog();
                        list_answer.updateCompleted();
                    }
                });

                break;
            case 10:
                if (page == 1) {
                    answerAdapter.isHaveData = false;
                    answerAdapter.isSuccessData = false;
                    ll_title.setVisibility(View.GONE);
                } else {
                    answerAdapter.isHaveData = true;
                    ll_title.setVisibility(View.VISIBLE);
                }
                dismissdialog();
                list_answer.updateCompleted();

                break;
            case 9:
                ll_title.setVisibility(View.GONE);
                answerAdapter.isHaveData = false;
                answerAdapter.isSuccessData = true;
                answerAdapter.list = noticePresent.list_voiceState;
                answerAdapter.notifyDataSetChanged();
                break;
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_title.setVisibility(View.VISIBLE);
                        answerAdapter.isHaveData = true;
                        answerAdapter.list = noticePresent.list_voiceState;
                        answerAdapter.notifyDataSetChanged();
                        page++;
                    }
                });
                break;
            case 0:
                ll_title.setVisibility(View.GONE);
                answerAdapter.isHaveData = false;
                answerAdapter.isSuccessData = false;
                answerAdapter.list = noticePresent.list_voiceState;
                answerAdapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what) {

            case 0:
                Map<String,Object> map_state= (Map<String, Object>) msg.obj;
                String jieting= map_state.get("isnecall").toString();
                String read= map_state.get("isnecread").toString();
                String read_no= map_state.get("isnecnread").toString();
                txt_zong.setText(Html.fromHtml("已接听用户共<font color=red>" + jieting + "</font>人，"));
                txt_read.setText(Html.fromHtml("阅读公告<font color=red>" + read + "</font>人，"));
                txt_read_no.setText(Html.fromHtml("未读公告<font color=red>" + read_no + "</font>人。"));
                break;
        }
    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {
        switch (msg.what) {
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
        mypDialog = DialogLoading.show(this, "正在刷新...", true,
                null);

        noticePresent.getVoiceLog_refresh(id, isnec, 1);
    }

    @Override
    public void onLoadingMore() {
        if (answerAdapter.isHaveData) {
            mypDialog = DialogLoading.show(this, "正在刷新...", true,
                    null);
            LogUtils.i("page", page + "  KKKKKK");

            noticePresent.getVoiceLog_rloading(id, isnec, page);
        } else {
            list_answer.loadCompleted();
        }

    }
}
