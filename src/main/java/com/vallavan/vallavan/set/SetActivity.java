/*
 * A settings screen that shows the installed version, opens an About page, offers a support phone
 * call and confirms logout. Taps on the version row are counted in versionClicks, and the seventh
 * tap opens the Bluetooth device list. The support row shows a dialog, and confirming it asks for
 * CALL_PHONE through AndPermission; the listener then opens the dialer with the same number
 * string. Logout stops the poll alarm, clears isLogin in sp_login, starts MainActivity, finishes
 * every activity tracked by MyActivityManager and stops push.
 */
package com.vallavan.vallavan.set;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.vallavan.vallavan.MainActivity;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.MyActivityManager;
import com.vallavan.vallavan.setutil.BlueListActivity;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.PollUtil;
import com.vallavan.vallavan.utils.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout version_rel, feekback_rel, aboutUS_rel;
	private TextView version_val, outApp;
	/**
	 * Used only as the starting value: onCreate overwrites it from the package info, and if that
	 * lookup fails the label is set empty instead.
	 */
	private String versionName = "2.0";
	private int versionCode = 0;

	private FgmtNavTitle fgmtNavTitle;
	private FragmentManager fm;

	private LinearLayout ll_background;

	private SharedPreferences sp_login;
	/**
	 * Kept only for the life of this activity instance and reset to 0 after each seventh tap.
	 */
	public int versionClicks = 0;
	
	/**
	 * Passed to AndPermission, and both listener callbacks switch on it to find this request.
	 */
	private static final int REQUEST_CODE_PERMISSION_CALL_PHONE = 101;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_set);
		MyActivityManager mam = MyActivityManager.getInstance();
		// Registering here lets finishAllActivity during logout close this screen too.
		mam.pushOneActivity(this);
		// The same file holds the isLogin flag cleared on logout.
		sp_login = getSharedPreferences("vallavan_account", MODE_PRIVATE);
		// Must run after setContentView, because it looks up the title fragment and ll_background
		// in the inflated layout.
		initTitle();

		version_rel = findViewById(R.id.version_rel);
		feekback_rel = findViewById(R.id.feekback_rel);
		aboutUS_rel = findViewById(R.id.aboutUS_rel);
		version_val = findViewById(R.id.version);
		outApp = findViewById(R.id.outApp);

		version_rel.setOnClickListener(this);
		feekback_rel.setOnClickListener(this);
		aboutUS_rel.setOnClickListener(this);
		outApp.setOnClickListener(this);
		PackageManager packageManager = getPackageManager();

		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
			version_val.setText(versionName);
		} catch (Exception e) {
			e.printStackTrace();
			version_val.setText("");
		}

	}

	public void initTitle() {
		fm = getSupportFragmentManager();
		// The cast needs the layout to hold a FgmtNavTitle under R.id.top; otherwise the following
		// calls throw NullPointerException.
		fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
		fgmtNavTitle.setTitle("设 置");
		fgmtNavTitle.setRightBtnDisplay(View.GONE);
		fgmtNavTitle.setLeftBtnDisplay(View.GONE);
		fgmtNavTitle.setRightBtnContent("", R.drawable.add_blue);
		// All three handlers are empty, so the title bar buttons do nothing on this screen.
		fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {

			@Override
			public void onRightBtnEvent(View v) {

			}

			@Override
			public void onLeftBtnEvent(View v) {

			}

			@Override
			public void onRightTxVEvent(View v) {

			}
		});

		ll_background = findViewById(R.id.ll_background);
		ll_background.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_rel:

			// Seven taps on the version row open the Bluetooth device list
			versionClicks++;
			// Example: taps one to six only count, the seventh opens BlueListActivity and resets
			// the counter, so the fourteenth opens it again.
			if (versionClicks >= 7) {
				Intent toBlueList = new Intent();
				toBlueList.setClass(SetActivity.this, BlueListActivity.class);
				startActAnim(toBlueList);
				versionClicks = 0;
			}

			break;
		case R.id.feekback_rel:
			showChangeAcout();
			break;
		case R.id.aboutUS_rel:
			Intent toAbout = new Intent();
			toAbout.setClass(SetActivity.this, AboutActivity.class);
			startActAnim(toAbout);
			break;
		case R.id.outApp:
			showupdateDialog(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a non-cancelable dialog showing R.string.phone. Confirming starts the CALL_PHONE
	 * request, and its outcome arrives in listener, not here.
	 */
	public void showChangeAcout() {
		LayoutInflater inflater = LayoutInflater.from(SetActivity.this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_update_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(SetActivity.this).create();
		// The dialog is shown before its window attributes and content are changed, and
		// setContentView on the window replaces the AlertDialog's own content with the inflated
		// layout.
		dialog.show();
		dialog.setCancelable(false);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog width is 70% of the display width, so a 1080 px wide screen gives 756 px.
		lp.width = (int) (display.getWidth() * 0.7);
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(layout);
		final TextView btn_No = layout.findViewById(R.id.later);
		final TextView btn_Yes = layout.findViewById(R.id.rightNow);
		final TextView appContent = layout.findViewById(R.id.versionNew);
		final ImageView view = layout.findViewById(R.id.line);

		appContent.setText(getResources().getString(R.string.phone));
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
				AndPermission.with(SetActivity.this).requestCode(REQUEST_CODE_PERMISSION_CALL_PHONE).permission(Manifest.permission.CALL_PHONE).callback(listener).rationale(rationaleListener).start();
			}
		});
	}

	/**
	 * A typeVal of 0 builds the update prompt, and any other value builds the quit confirmation;
	 * this class only passes 1.
	 */
	public void showupdateDialog(final int typeVal) {
		LayoutInflater inflater = LayoutInflater.from(SetActivity.this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_update_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(SetActivity.this).create();
		dialog.show();
		dialog.setCancelable(false);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.7);
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(layout);
		final TextView btn_No = layout.findViewById(R.id.later);
		final TextView btn_Yes = layout.findViewById(R.id.rightNow);
		final TextView appContent = layout.findViewById(R.id.versionNew);
		appContent.setTextColor(getResources().getColor(R.color.text_gray));
		if (typeVal == 0) {
			btn_No.setText("稍后再说");
			btn_Yes.setText("马上更新");
			appContent.setText("发现新版本");
		} else {
			// In quit mode btn_No carries the confirm label and performs the logout, while btn_Yes
			// only closes the dialog.
			btn_No.setText("确定");
			btn_Yes.setText("取消");
			appContent.setText("您确定退出吗？");
		}
		btn_Yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeVal == 0) {
					PollUtil.stopAlarm(SetActivity.this);
					String strURL = "";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(strURL));
					startActivity(intent);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		btn_No.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeVal == 0) {
					dialog.dismiss();
				} else {
					// The logout steps run in this order: stop the poll alarm, clear the login
					// flag, start MainActivity, finish the tracked activities, then stop push.
					PollUtil.stopAlarm(SetActivity.this);
					// commit writes synchronously, so the flag is stored before the following
					// steps run.
					sp_login.edit().putBoolean("isLogin", false).commit();
					Intent ttMain = new Intent();
					ttMain.setClass(SetActivity.this, MainActivity.class);
					startActAnim(ttMain);
					MyActivityManager mam = MyActivityManager.getInstance();
					mam.finishAllActivity();
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
	}
	
	/**
	 * AndPermission calls this when the system asks for an explanation. The library's dialog then
	 * resumes or cancels the request through the Rationale.
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			AndPermission.rationaleDialog(SetActivity.this, rationale).show();
		}
	};

	/**
	 * Receives the outcome of the CALL_PHONE request started from the support dialog.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantedPermissions) {
			switch (requestCode) {
			case REQUEST_CODE_PERMISSION_CALL_PHONE: {
				try {
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + getResources().getString(R.string.phone));
					intent.setData(data);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			}
		}
		
		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			switch (requestCode) {
			case REQUEST_CODE_PERMISSION_CALL_PHONE: {
				ToastUtil.ShowError(SetActivity.this, "获取电话权限失败，功能不可用!", 1);
				break;
			}
			}
			// Runs only when the user has permanently denied the permission, and offers a dialog
			// that leads to the app's system settings.
			if (AndPermission.hasAlwaysDeniedPermission(SetActivity.this, deniedPermissions)) {
				AndPermission.defaultSettingDialog(SetActivity.this, REQUEST_CODE_SETTING).show();
			}
		}
	};

	/**
	 * The settings dialog's return uses this code, but onActivityResult does nothing with any
	 * result.
	 */
	private static final int REQUEST_CODE_SETTING = 300;

}
