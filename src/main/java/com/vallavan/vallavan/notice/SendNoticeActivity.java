/*
 * Shows a paged, pull-to-refresh list of sent notices and lets the user open, delete or
 * voice-notify one. NoticePresent runs the queries and answers through the TViewUpdate callbacks
 * with Message codes. setViewContent copies the presenter's list_notice into SendAdapter, moves
 * the page counter and ends the list's refresh or load state. Deleting and voice sending share the
 * confirm dialog built by showVoice, where a boolean picks the presenter call. A voice send first
 * asks the presenter for the balance, and setViewDataChange then shows either that confirm dialog
 * or an info-only dialog.
 */
package com.vallavan.vallavan.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.SendAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.RefreshListView;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.io.Serializable;
import java.util.Map;

public class SendNoticeActivity extends BaseActivity implements TViewUpdate, RefreshListView.IRefreshListener,
		SendAdapter.SendHandle {

	private NoticePresent noticePresent;
	private RefreshListView list_send;
	private SendAdapter sendAdapter;
	/**
	 * Next page number for load-more: starts at 1, rises after a successful first load or
	 * load-more, becomes 2 after a refresh with data and 1 after an empty refresh.
	 */
	private int page = 1;
	private DialogLoading mypDialog = null;
	/**
	 * Passed as the first argument of every notice query; nothing here changes it from 1.
	 */
	private int sendtype = 1;
	private LinearLayout ll_background;
	private XgBaseApp xgBaseApp;
	/**
	 * True when the pending confirm dialog is for a delete and false when it is for a voice send;
	 * it is handed to showVoice.
	 */
	private boolean isDel = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_notice);
		
		xgBaseApp=(XgBaseApp) getApplication();

		// initData assigns list_send and sendAdapter, so it must run before the click listener
		// below is attached.
		initData();

		list_send.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (sendAdapter.isHaveData) {

					// Clicked positions are one ahead of the adapter data, so position 1 reads
					// list index 0; the same adjusted index goes out as the "position" extra.
					Map<String, Object> map = sendAdapter.list
							.get(position - 1);
					Intent intent = new Intent();
					intent.setClass(SendNoticeActivity.this, NoticeDetail.class);
					intent.putExtra("id", map.get("id").toString());
					intent.putExtra("title", map.get("title").toString());
					intent.putExtra("content", map.get("content").toString());
					// Parsed so the extra is an int; a non-numeric value throws
					// NumberFormatException.
					int isread = Integer.parseInt(map.get("isread").toString());
					intent.putExtra("isread", isread);
					intent.putExtra("position", position - 1);
					intent.putExtra("piclist", (Serializable) map.get("piclist"));
					
					startActAnim(intent);

				}
			}
		});
		
	}

	private void initData() {
		noticePresent = new NoticePresent(this, this);

		ll_background = findViewById(R.id.ll_background);
		ll_background.setBackgroundColor(getResources().getColor(R.color.white));

		list_send = findViewById(R.id.list_send);
		list_send.setInterface(this);
		sendAdapter = new SendAdapter(this);
		sendAdapter.setSendHandle(this);
		list_send.setAdapter(sendAdapter);
	}

	/**
	 * Requests page 1 without showing the loading dialog or changing page.
	 */
	public void sendQuery(){
		noticePresent.getSearchCmmnotice(sendtype, 1);
	}
	
	private void dismissdialog() {
		// Exceptions from dismissing are caught and dropped so the handlers still go on to end the
		// list's refresh or load state.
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
		// Codes 0, 1, 9 and 10 come from the first query, 11 and 19 from a refresh, and 20, 21 and
		// 29 from a load-more; 9 and 19 leave an empty list with isSuccessData true.
		switch (msg.what) {
		case 0:
			// 无数据
			sendAdapter.isHaveData = false;
			sendAdapter.isSuccessData = false;
			sendAdapter.list = noticePresent.list_notice;
			sendAdapter.notifyDataSetChanged();
			break;
		case 1:
			// 有数据，查询成功
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sendAdapter.isHaveData = true;
					sendAdapter.list = noticePresent.list_notice;
					sendAdapter.notifyDataSetChanged();
					// After the first page arrives, page goes from 1 to 2, so the next load-more
					// asks for page 2.
					page++;
				}
			});

			break;
		case 9:
			sendAdapter.isHaveData = false;
			sendAdapter.isSuccessData = true;
			sendAdapter.list = noticePresent.list_notice;
			sendAdapter.notifyDataSetChanged();
			break;
		case 10:
			// If no page has been loaded yet, the list is shown as empty; otherwise the rows
			// already shown stay marked as data.
			if (page == 1) {
				sendAdapter.isHaveData = false;
				sendAdapter.isSuccessData = false;
			} else {
				sendAdapter.isHaveData = true;
			}
			dismissdialog();
			list_send.updateCompleted();
			break;
		case 11:
			// 刷新
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sendAdapter.isHaveData = true;
					sendAdapter.list = noticePresent.list_notice;
					sendAdapter.notifyDataSetChanged();
					// A refresh reloads only page 1, so whatever page was reached before, the next
					// load-more asks for page 2.
					page = 2;

					dismissdialog();
					list_send.updateCompleted();
				}
			});
			break;
		case 19:
			sendAdapter.isHaveData = false;
			sendAdapter.isSuccessData = true;
			sendAdapter.list = noticePresent.list_notice;
			sendAdapter.notifyDataSetChanged();
			page = 1;
			dismissdialog();
			list_send.updateCompleted();
			break;
		// Cases 20 and 29 refresh the rows and end the load without advancing page, so a later
		// load-more asks for the same page again.
		case 20:
			sendAdapter.isHaveData = true;
			sendAdapter.list = noticePresent.list_notice;
			sendAdapter.notifyDataSetChanged();

			dismissdialog();
			list_send.loadCompleted();
			break;
		case 21:
			// 加载更多
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sendAdapter.isHaveData = true;
					sendAdapter.list = noticePresent.list_notice;
					sendAdapter.notifyDataSetChanged();
					page++;
					dismissdialog();
					list_send.loadCompleted();
				}
			});
			break;
		case 29:
			sendAdapter.isHaveData = true;
			sendAdapter.list = noticePresent.list_notice;
			sendAdapter.notifyDataSetChanged();

			dismissdialog();
			list_send.loadCompleted();
			break;
		default:
			break;
		}
	}

	@Override
	public void setViewDataChange(Message msg) {
		switch (msg.what) {
		case 0:
			// arg1 is the list index of the deleted notice; it removes that row from the
			// presenter's list, which the adapter then shows.
			int pos = msg.arg1;
			noticePresent.list_notice.remove(pos);
			sendAdapter.list = noticePresent.list_notice;
			sendAdapter.notifyDataSetChanged();
			break;
		case 1:
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// A state of 1 means voice notices are on; balance must cover num, e.g. balance 8 and
			// num 8 opens the confirm dialog, while balance 5 and num 8 opens the info dialog.
			int state=Integer.parseInt(map.get("state").toString());
			if(state==1)
			{
				//可使用语音通知
				int balance=Integer.parseInt(map.get("balance").toString());
				int num=Integer.parseInt(map.get("num").toString());
				if(balance>=num)
				{
					//可以使用立即发送通知功能
					String id=map.get("id").toString();
					String str="当前待发送条数为："+num+",确定要语音通知该公告未读用户吗？";
					// false makes the confirm button call sendVoice, and the pos of 1 is not read
					// in that branch.
					isDel=false;
					showVoice(str, id,1,isDel);
					
				}else{
					//条数不足，请先增加条数后再发送语音通知！
					this.showChangeAcout("您当前剩余语音条数" +
							balance+"条，不满足本次发送，请先增加条数后再发送语音通知！\n客服电话：400-000-0000");
				}
			}else{
				//未开启语音通知功能，请联系总部开启
				this.showChangeAcout("您的语音通知功能已关闭，请联系总部客服人员开启，客服电话：400-000-0000");
			}
			
			
			break;

		default:
			break;
		}
	}

	@Override
	public void viewGoNext(Message msg) {

	}

	@Override
	public void viewToBack(Message msg) {
		switch (msg.what) {
		// Only code 10000 is acted on; every other back code is ignored.
		case 10000:
			showDialog(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void setToastShow(String msg,int Type) {
		ToastUtil.ShowError(this, msg,Type);
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void onRefresh() {
		// Opened before the request; the refresh result cases 11 and 19 dismiss it.
		mypDialog = DialogLoading
				.show(this, "正在刷新...", true, null);
		noticePresent.getSearchCmmnotice_refresh(sendtype, 1);
	}

	@Override
	public void onLoadingMore() {
		// Load-more only runs while the list holds data; otherwise the footer is closed at once
		// and no request is sent.
		if (sendAdapter.isHaveData) {
			mypDialog = DialogLoading
					.show(this, "正在刷新...", true, null);
			noticePresent.getSearchCmmnotice_load(sendtype, page);
		} else {
			list_send.loadCompleted();
		}
	}

	@Override
	public void delNotice(int pos, String id) {
		isDel=true;
		// The delete is confirmed first; removeCmmNotice runs only after the user presses confirm.
		showVoice("是否删除该公告?", id,pos,isDel);
	}

	@Override
	public void sendVoice(String id, int num) {
		//检查余额
		noticePresent.getCmmVoiceNum(id, num);
		
	}
	
	/**
	 * Info-only dialog: the cancel button and divider are hidden, leaving one confirm button that
	 * only closes it.
	 */
	public void showChangeAcout(String str) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_update_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCancelable(false);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// The dialog is 70% of the screen width, e.g. a 1080 px wide display gives 756 px.
		p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
		dialog.getWindow().setAttributes(p); // 设置生效

		// The content is set after show(), since AlertDialog installs its own content when first
		// shown and would replace an earlier one.
		dialog.getWindow().setContentView(layout);

		final TextView btn_No = layout.findViewById(R.id.later);
		final TextView btn_Yes = layout.findViewById(R.id.rightNow);
		TextView appContent = layout
				.findViewById(R.id.versionNew);
		ImageView line=layout.findViewById(R.id.line);
		
		appContent.setText(str);
		appContent.setTextColor(getResources().getColor(R.color.text_gray));
		
		btn_Yes.setText("确定");
		btn_No.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		
		btn_No.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_Yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Two-button confirm dialog that cannot be cancelled by back or an outside touch; pos and id
	 * are passed unchanged to the presenter call that confirming runs.
	 */
	public void showVoice(String str,String id,int pos,boolean isDel) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_update_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCancelable(false);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
		dialog.getWindow().setAttributes(p); // 设置生效

		dialog.getWindow().setContentView(layout);

		final TextView btn_No = layout.findViewById(R.id.later);
		final TextView btn_Yes = layout.findViewById(R.id.rightNow);
		TextView appContent = layout
				.findViewById(R.id.versionNew);
		ImageView line=layout.findViewById(R.id.line);
		
		appContent.setText(str);
		appContent.setTextColor(getResources().getColor(R.color.text_gray));
		
		btn_Yes.setText("确定");
		btn_No.setText("取消");
		
		btn_No.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_Yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The isDel parameter, not the field, decides here, so each dialog keeps the
				// choice it was opened with.
				if(isDel)
				{
					noticePresent.removeCmmNotice(pos, id);
				}else{
					//发送语音通知
					noticePresent.sendVoice(id);
				}
			}
		});
	}

}
