/*
 * Shows the details of one vehicle plate. onCreate reads the plate from the launching intent's
 * "CheP" extra, shows a loading dialog and asks HttpPresent to fetch the record. Results come back
 * through the TViewUpdate callbacks. setViewContent fills each label from the returned map, using
 * a placeholder for missing or empty fields and choosing label wording from the numeric car type.
 * The fetched phone number is kept in a field for the dial button, which is enabled only when that
 * number is non-empty. Both the success and the failure callback for message code 0 close the
 * loading dialog.
 */
package com.vallavan.vallavan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.present.HttpPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.HashMap;

public class CarNumDetailActivity extends BaseActivity implements
		TViewUpdate {
	private FgmtNavTitle fgmtNavTitle;
	private TextView card, cardType, cardTypeName, cardTypePhone, cardName,
			cardPhone, callPhone, begintime, timeStep;
	private LinearLayout ll_background_top, ll_background_bottom;
	private String phoneNum;
	private FragmentManager fm;
	private DialogLoading mypDialog = null;
	private HttpPresent httpPresent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_carnum);
		// The presenter must exist before the request in onCreate is sent; it is given this
		// activity so it can call back through TViewUpdate.
		httpPresent = new HttpPresent(this);
		initTitle();
		initView();
		// If reading the extra or starting the request throws, the dialog is closed here so the
		// loading spinner does not stay on screen.
		try {
			String cardNum = getIntent().getStringExtra("CheP");
			mypDialog = DialogLoading.show(this, "正在加载...", false, null);
			httpPresent.getChePai(cardNum);
		} catch (Exception e) {
			dismissDialog();
			e.printStackTrace();
		}

	}

	/*** 标题栏初始化 */
	public void initTitle() {
		fm = getSupportFragmentManager();
		fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.title);
		fgmtNavTitle.setTitle("车 辆 详 情");
		fgmtNavTitle.setRightBtnDisplay(View.GONE);
		fgmtNavTitle
				.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {

					@Override
					public void onRightBtnEvent(View v) {
					}

					@Override
					public void onLeftBtnEvent(View v) {
						exitAct();
					}

					@Override
					public void onRightTxVEvent(View v) {
					}
				});
		// The listener reads phoneNum when clicked, not when registered, so it dials whatever
		// number setViewContent stored most recently. ACTION_DIAL only opens the dialer with the
		// number filled in; it does not place the call.
		callPhone = findViewById(R.id.callPhone);
		callPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + phoneNum);
				intent.setData(data);
				startActivity(intent);
			}
		});
	}

	/**
	 * 页面初始化
	 */
	public void initView() {
		card = findViewById(R.id.card);
		cardType = findViewById(R.id.cardType);
		cardTypeName = findViewById(R.id.cardTypeName);
		cardTypePhone = findViewById(R.id.cardTypePhone);
		cardName = findViewById(R.id.userName);
		cardPhone = findViewById(R.id.cardPhone);
		begintime = findViewById(R.id.begintime);
		timeStep = findViewById(R.id.timeStep);
		ll_background_top = findViewById(R.id.ll_background_top);
		ll_background_top.setBackgroundColor(getResources().getColor(
				R.color.white));
		ll_background_bottom = findViewById(R.id.ll_background_bottom);
		ll_background_bottom.setBackgroundColor(getResources().getColor(
				R.color.white));
	}

	@Override
	public void setViewContent(Message msg) {
		// Only message code 0 is handled; any other code leaves the views unchanged.
		switch (msg.what) {
		case 0:
			@SuppressWarnings("unchecked")
			final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			// View updates are posted to the UI thread, since views may only be touched there; the
			// map is final so the Runnable can capture it.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						// A missing key makes get return null and toString throw, and the catch
						// shows the placeholder. So a missing value and an empty string both
						// display the same text.
						String cardVal = map.get("card").toString();
						if (cardVal != null && !cardVal.equals("")) {
							card.setText(cardVal);
						} else {
							card.setText("暂无");
						}
					} catch (Exception e) {
						card.setText("暂无");
						e.printStackTrace();
					}
					try {
						// Types 0 and 1 get owner labels, and types 2 and 3 get visitor labels.
						// Any other number, or a non-numeric value that makes parseInt throw,
						// falls back to generic labels. For example, "2" shows the visitor type
						// with visitor name and phone labels.
						int cartype = Integer.parseInt(map.get("cartype")
								.toString());
						if (cartype == 0) {
							cardType.setText("白名单车辆");
							cardTypeName.setText("车主姓名");
							cardTypePhone.setText("车主电话");
						} else if (cartype == 1) {
							cardType.setText("业主车辆");
							cardTypeName.setText("车主姓名");
							cardTypePhone.setText("车主电话");
						} else if (cartype == 2) {
							cardType.setText("访客车辆");
							cardTypeName.setText("访客姓名");
							cardTypePhone.setText("访客电话");
						} else if (cartype == 3) {
							cardType.setText("临时车辆");
							cardTypeName.setText("访客姓名");
							cardTypePhone.setText("访客电话");
						} else {
							cardType.setText("暂无");
							cardTypeName.setText("姓名");
							cardTypePhone.setText("电话");
						}
					} catch (Exception e) {
						cardType.setText("暂无");
						cardTypeName.setText("姓名");
						cardTypePhone.setText("电话");
						e.printStackTrace();
					}
					try {
						String userName = map.get("username").toString();
						if (userName != null && !userName.equals("")) {
							cardName.setText(userName);
						} else {
							cardName.setText("暂无");
						}
					} catch (Exception e) {
						cardName.setText("暂无");
						e.printStackTrace();
					}
					try {
						// The number is also stored in the field used by the dial button. On
						// failure it is reset to "" so the check below disables the button.
						phoneNum = map.get("phone").toString();
						if (phoneNum != null && !phoneNum.equals("")) {
							cardPhone.setText(phoneNum);
						} else {
							cardPhone.setText("暂无");
						}
					} catch (Exception e) {
						phoneNum = "";
						cardPhone.setText("暂无");
						e.printStackTrace();
					}
					try {
						String inTime = map.get("begintime").toString();
						if (inTime != null && !inTime.equals("")) {
							begintime.setText(inTime);
						} else {
							begintime.setText("暂无");
						}
					} catch (Exception e) {
						begintime.setText("暂无");
					}
					try {
						String timemask = map.get("timeremark").toString();
						if (timemask != null && !timemask.equals("")) {
							timeStep.setText(timemask);
						} else {
							timeStep.setText("暂无");
						}
					} catch (Exception e) {
						timeStep.setText("暂无");
					}
					// The dial button's state is set again on every result, so it always matches
					// the latest phoneNum.
					if (phoneNum != null && !phoneNum.equals("")) {
						callPhone.setEnabled(true);
					} else {
						callPhone.setEnabled(false);
					}
					// The dialog is dismissed only after all fields are filled, so the user never
					// sees a half-populated screen.
					dismissDialog();
				}
			});
			break;
		}
	}

	@Override
	public void setViewHide(Message msg) {
		switch (msg.what) {
		case 0:
			callPhone.setEnabled(false);
			dismissDialog();
			break;
		}
	}

	@Override
	public void viewGoNext(Message msg) {
	}

	@Override
	public void viewToBack(Message msg) {
		switch (msg.what) {
		// Code 10000 opens the dialog provided by the base activity's showDialog; other codes are
		// ignored.
		case 10000:
			showDialog(this);
			break;
		}
	}

	@Override
	public void setToastShow(String msg, int Type) {
		ToastUtil.ShowErrorCenter(this, msg, Type);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void setViewShow(Message msg) {
	}

	@Override
	public void setViewDataChange(Message msg) {
	}

	public void dismissDialog() {
		// Any exception from closing is discarded, so calling this when mypDialog is null or
		// already dismissed does not crash the caller.
		try {
			DialogLoading.dismissDialog(mypDialog);
		} catch (Exception e) {
		}
	}
}
