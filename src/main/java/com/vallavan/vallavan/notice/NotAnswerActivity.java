/*
 * Shows the not-answered feedback list in a RefreshListView through an AnswerAdapter.
 * NoticePresent runs the queries and reports results through the TViewUpdate callbacks, with
 * msg.what selecting the case. The host must call NoAnswerQuery first; it stores the user id and
 * requests the summary count and the first page, and pull-to-refresh and load-more then reuse that
 * id. page holds the next page to request: a successful initial query or load-more adds one, a
 * successful refresh sets it to 2, and a refresh exception resets it to 1. Each result replaces
 * the adapter's list with the presenter's list_voiceState and shows or hides the header row
 * ll_title.
 */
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
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未回复列表
 */
public class NotAnswerActivity extends BaseActivity implements TViewUpdate,RefreshListView.IRefreshListener{
	private LinearLayout ll_title;
	private TextView txt_info;
	private RefreshListView list_answer;
	private AnswerAdapter answerAdapter;
	private List<Map<String,Object>> data_answer= new ArrayList<Map<String,Object>>();
	private LinearLayout ll_background;
	private Intent intent;
	private NoticePresent noticePresent;
	private String id="";
	/**
	 * Next page number to request, starting at 1; the cases in setViewContent move it.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_answer);
		initData();
	}

	private void initData() {
		txt_info=findViewById(R.id.txt_info);
		ll_title=findViewById(R.id.ll_title);
		ll_background=findViewById(R.id.ll_background);
		ll_background.setBackgroundColor(getResources().getColor(R.color.white));
		list_answer=findViewById(R.id.list_answer);
		// Registers this activity to receive the list's onRefresh and onLoadingMore callbacks.
		list_answer.setInterface(this);
		answerAdapter = new AnswerAdapter(this);
		answerAdapter.setData(data_answer);
		list_answer.setAdapter(answerAdapter);
		// Created in onCreate, so NoAnswerQuery works only after this child has been started.
		noticePresent = new NoticePresent(this, this);
	}
	
	/**
	 * 反馈记录查询(未回复查询)
	 */
	public void  NoAnswerQuery(String id){
		this.id=id;
		// Two separate requests, the summary count and one page of records; the 0 passed here
		// matches isnec used by refresh and load-more.
		noticePresent.getVoiceStat(id);
		noticePresent.getVoiceLog(id, 0, page);
	};
	/**
	 * Never changed in this class, so refresh and load-more always pass 0.
	 */
	private int isnec=0;
	private DialogLoading mypDialog=null;
	@Override
	public void onRefresh() {
		mypDialog = DialogLoading.show(this, "正在刷新...", true, null);	
		// Refresh always asks for page 1; its reply then sets page for the next load-more.
		noticePresent.getVoiceLog_refresh(id,isnec,1);
	}
	@Override
	public void onLoadingMore() {
		// isHaveData is false after an empty or failed first query, so load-more then only closes
		// its footer and sends no request.
		if(answerAdapter.isHaveData){//有更多记录的时候
			mypDialog = DialogLoading.show(this, "正在刷新...", true, null);	
			noticePresent.getVoiceLog_rloading(id, isnec,page);
		}else{
			list_answer.loadCompleted();
		}
	}

	/**
	 * Any exception thrown while dismissing is ignored, so the list completion calls that follow
	 * still run.
	 */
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
		// The success cases 1, 11 and 21 post their updates through runOnUiThread, while the other
		// cases change views directly. Cases 0 and 9 differ only in isSuccessData, which is false
		// for 0 and true for 9.
		switch (msg.what) {
		case 0:
			ll_title.setVisibility(View.GONE);
			answerAdapter.isHaveData=false;
			answerAdapter.isSuccessData=false;
			answerAdapter.list=noticePresent.list_voiceState;
			answerAdapter.notifyDataSetChanged();
			break;
		case 1://未回复查询成功
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ll_title.setVisibility(View.VISIBLE);
					answerAdapter.isHaveData=true;
					answerAdapter.list=noticePresent.list_voiceState;
					answerAdapter.notifyDataSetChanged();
					page++;
				}
			});
			break;
		case 9://未回复查询出现异常
			ll_title.setVisibility(View.GONE);
			answerAdapter.isHaveData=false;
			answerAdapter.isSuccessData=true;
			answerAdapter.list=noticePresent.list_voiceState;
			answerAdapter.notifyDataSetChanged();
			break;
		case 10://reflash 刷新 onrefresh 刷新失败
			// page is still 1 only if nothing has loaded yet, so a failed refresh shows the empty
			// state. Otherwise the old list stays visible, for example when page is 2 after one
			// good query.
			if (page==1) {
				answerAdapter.isHaveData=false;
				answerAdapter.isSuccessData=false;
				ll_title.setVisibility(View.GONE);
			} else {
				answerAdapter.isHaveData=true;
				ll_title.setVisibility(View.VISIBLE);
			}
			dismissdialog();
			list_answer.updateCompleted();
			break;
		case 11:// 刷新成功
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ll_title.setVisibility(View.VISIBLE);
					answerAdapter.isHaveData=true;
					answerAdapter.list=noticePresent.list_voiceState;
					answerAdapter.notifyDataSetChanged();
					page=2;//刷新后下一页为第2页
					dismissdialog();
					list_answer.updateCompleted();
				}
			});
			break;
		case 19://刷新出现异常
			ll_title.setVisibility(View.GONE);
			answerAdapter.isHaveData=false;
			answerAdapter.isSuccessData=true;
			answerAdapter.list=noticePresent.list_voiceState;
			answerAdapter.notifyDataSetChanged();
			// Reset so that a later refresh failure is treated as having no data.
			page = 1;
			dismissdialog();
			list_answer.updateCompleted();
			break;
		case 20://loadmore 加载更多查询失败
			ll_title.setVisibility(View.VISIBLE);
			answerAdapter.isHaveData=true;
			answerAdapter.list=noticePresent.list_voiceState;
			answerAdapter.notifyDataSetChanged();
			dismissdialog();
			list_answer.loadCompleted();
			break;
		case 21:// 加载更多成功
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ll_title.setVisibility(View.VISIBLE);
					answerAdapter.isHaveData=true;
					answerAdapter.list=noticePresent.list_voiceState;
					answerAdapter.notifyDataSetChanged();
					page++;
					dismissdialog();
					list_answer.loadCompleted();
				}
			});
			break;
		case 29://加载更多出现异常
			ll_title.setVisibility(View.VISIBLE);
			answerAdapter.isHaveData=true;
			answerAdapter.list=noticePresent.list_voiceState;
			answerAdapter.notifyDataSetChanged();
			dismissdialog();
			list_answer.loadCompleted();
			break;
		}
	}

	@Override
	public void setViewDataChange(Message msg) {
		switch (msg.what) {
		case 0://未接听人数统计
			// msg.obj must be a Map holding "noisnecall"; a missing entry makes toString throw.
			// The value is shown in red through Html.fromHtml.
			String jieting = ((Map<String, Object>) msg.obj).get("noisnecall").toString();
			txt_info.setText(Html.fromHtml("未接听用户共<font color=red>"+jieting+"</font>人。"));
			break;
		}
	}

	@Override
	public void viewGoNext(Message msg) {
		
	}

	@Override
	public void viewToBack(Message msg) {
		switch (msg.what) {
		// Only code 10000 is handled, by calling showDialog with this activity; other codes are
		// ignored.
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

}
