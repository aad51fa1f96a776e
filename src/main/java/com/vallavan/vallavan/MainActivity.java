/*
 * Login screen that restores the saved account from private preferences, and the saved password
 * only when the remember flag is on, then runs a login flow in stages. The login button checks the
 * fields, saves them and calls noticePresent.isVersionUpd. The presenter answers through
 * setViewDataChange, which shows a forced or optional update dialog or goes on to
 * noticePresent.appLogin. A result with what 0 in setViewContent records isLogin and opens
 * FramActivity. The button handlers and these callbacks share isImage_AutoLogin, pwd and
 * listversion, so pwd must be captured before any appLogin call.
 */
package com.vallavan.vallavan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.MyVersion;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TViewUpdate {
	static {
		// Runs once when the class loads, before any layout of this activity is inflated, so
		// vector resources can be used through the compat loader.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	/**
	 * Request code that ties the runtime permission request in onCreate to the callbacks in
	 * listener.
	 */
	public static final int REQUEST_CODE_PERMISSION = 10001;
	/**
	 * Passed to the settings dialog shown after a permanent denial.
	 */
	private static final int REQUEST_CODE_SETTING = 300;
	private ImageView split_line;
	private LinearLayout LL_All, Login_LL_isRemember_password,Line_Log;
	private EditText EdtPhone, EdtPassword;
	private SharedPreferences login_share;
	public XgBaseApp xgBaseApp;
	private NoticePresent noticePresent;
	private TextView BtnLogin,txt_xieyi;
	private ImageView Login_Img_isRemember_password;
	private DialogLoading mypDialog = null;
	public String versionName;
	/**
	 * Replaced by the presenter's list when a version result arrives; showupdateDialog and its
	 * buttons always read index 0, so it must not be empty by then.
	 */
	private List<MyVersion> listversion = new ArrayList<MyVersion>();
	/**
	 * Captured when the login button is pressed and reused by every later appLogin call, including
	 * those from the update dialog.
	 */
	private String pwd = "";

	/**
	 * Remember-password flag; persisted by saveInfo and read back in onCreate, defaulting to true
	 * when nothing is stored.
	 */
	private boolean isImage_AutoLogin = true; // 是否自动登录.判断自动登陆图 片显示与否

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The request is asynchronous: results reach listener and rationaleListener, which are
		// instance fields already initialised before onCreate runs even though they are declared
		// further down.
		AndPermission.with(this).requestCode(REQUEST_CODE_PERMISSION)
				.permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						android.Manifest.permission.CALL_PHONE,
						android.Manifest.permission.CAMERA,
						android.Manifest.permission.RECORD_AUDIO)
				.callback(listener).rationale(rationaleListener).start();
		xgBaseApp = (XgBaseApp) getApplication();
		noticePresent = new NoticePresent(this, this);

		login_share = getSharedPreferences("vallavan_account", Context.MODE_PRIVATE);
		String workcard = login_share.getString("account", "");
		String passWord = login_share.getString("password", "");
		// With no stored value the flag is true, but the stored password defaults to "", so a
		// first launch still shows an empty password field.
		isImage_AutoLogin = login_share.getBoolean("isImage_AutoLogin", true);
		EdtPhone = findViewById(R.id.EdtPhone);
		EdtPhone.setText(workcard);
		// Puts the cursor after the restored account text.
		EdtPhone.setSelection(workcard.length());
		EdtPassword = findViewById(R.id.EdtPassword);

		Login_LL_isRemember_password = findViewById(R.id.Login_LL_isRemember_password);
		Login_Img_isRemember_password = findViewById(R.id.Login_Img_isRemember_password);
		// The password is prefilled only when remembering is on; otherwise the field is cleared
		// even if a password is stored.
		if (isImage_AutoLogin) {
			VectorDrawableCompat mVectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.remember, getTheme());
			Login_Img_isRemember_password.setImageDrawable(mVectorDrawableCompat);
			EdtPassword.setText(passWord);
			EdtPassword.setSelection(passWord.length());
		} else {
			VectorDrawableCompat mVectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.remember_not, getTheme());
			Login_Img_isRemember_password.setImageDrawable(mVectorDrawableCompat);
			EdtPassword.setText("");
		}
		BtnLogin = findViewById(R.id.BtnLogin);
		Line_Log = findViewById(R.id.Line_Log);
		// Alpha runs 0 to 255, so 20 makes the background almost transparent.
		Line_Log.getBackground().setAlpha(20);
		split_line = findViewById(R.id.split_line);
		split_line.setBackgroundColor(getResources().getColor(R.color.xunbg));
		txt_xieyi = findViewById(R.id.txt_xieyi);
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// If the lookup fails, versionName stays null and is still passed to the version check
			// at login.
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		LL_All = findViewById(R.id.LL_All);
		LL_All.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideSoftInputView();
			}
		});
		BtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The account is saved as soon as it is non-empty, even when the password check
				// below then fails.
				String workcard = EdtPhone.getText().toString().trim();
				if (workcard.length() > 0) {
					SharedPreferences.Editor editor = login_share.edit();
					editor.putString("account", workcard);
					editor.commit();
					pwd = EdtPassword.getText().toString().trim();
					if (pwd.length() > 0) {
						LogUtils.i("版本号",versionName+"  KKKKK");
						// Credentials are saved before the version check, so they persist even if
						// an update dialog then finishes the activity.
						saveInfo();
						noticePresent.isVersionUpd(versionName,1);
					} else {
						Toast.makeText(MainActivity.this, "请输入密码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MainActivity.this, "请输入账户名",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		Login_LL_isRemember_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Turning remembering off always works, but turning it on requires a non-empty
				// account; the early return skips saveInfo so nothing changes.
				if (isImage_AutoLogin) {
					isImage_AutoLogin = false;
					VectorDrawableCompat mVectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.remember_not, getTheme());
					Login_Img_isRemember_password.setImageDrawable(mVectorDrawableCompat);
				} else {
					String Login_Phone = EdtPhone.getText().toString();
					if (Login_Phone.length() > 0) {
						isImage_AutoLogin = true;
						VectorDrawableCompat mVectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.remember, getTheme());
						Login_Img_isRemember_password.setImageDrawable(mVectorDrawableCompat);
					} else {
						ToastUtil.ShowError(MainActivity.this, "请输入账户名", 1);
						return;
					}
				}
				// Saves at once, so turning the flag off immediately erases the stored password.
				saveInfo();
			}
		});

		txt_xieyi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(MainActivity.this, AgreementActivity.class);
				intent.putExtra("title", "用户服务协议");
				intent.putExtra("url", getResources().getString(R.string.xieyi));
				startActAnim(intent);
			}
		});
	}

	/**
	 * 保存
	 */
	public void saveInfo() {
		// When remembering, stores the password and isLogin true; otherwise stores an empty
		// password and isLogin false. commit writes synchronously, so the values are on disk
		// before the next step.
		if (isImage_AutoLogin) {
			login_share
					.edit()
					.putString("account", EdtPhone.getText().toString().trim())
					.putString("password",
							EdtPassword.getText().toString().trim())
					.putBoolean("isImage_AutoLogin", isImage_AutoLogin)
					.putBoolean("isLogin", true).commit();

		} else {
			login_share.edit()
					.putString("account", EdtPhone.getText().toString().trim())
					.putString("password", "")
					.putBoolean("isImage_AutoLogin", isImage_AutoLogin)
					.putBoolean("isLogin", false).commit();

		}
	}



	/**
	 * Any exception from dismissing the loading dialog is ignored.
	 */
	public void dismissDialog() {
		try {
			DialogLoading.dismissDialog(mypDialog);
		} catch (Exception e) {
		}
	}

	@Override
	public void hideSoftInputView() {
		try {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			// Skips hiding when the window's soft input mode is already the hidden state, and
			// needs a focused view to supply the window token.
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getCurrentFocus() != null){
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Back sends the whole task to the background and finishes this activity instead of the
		// default back handling, and reports the key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void setViewContent(Message msg) {
		// Only what 0 is acted on; it re-records isLogin from the current flag and then opens
		// FramActivity.
		switch (msg.what) {
			case 0:
				// 记住密码时保存登录状态
				if (isImage_AutoLogin) {
					login_share.edit().putBoolean("isLogin", true).commit();
				} else {
					login_share.edit().putBoolean("isLogin", false).commit();
				}
				Intent intent = new Intent();
				intent.setClass(this, FramActivity.class);
				startActAnim(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * updstate 1 is a forced update: the dismiss button finishes the activity. Any other value is
	 * optional: dismissing continues the login with the saved pwd.
	 */
	public void showupdateDialog(int updstate) {
		String appcontent = listversion.get(0).getAppContent();
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.update_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window attributes and content view are set, and cannot be
		// cancelled, so only the two buttons close it.
		dialog.show();
		dialog.setCancelable(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is 80 percent of the display, for example 1080 px gives 864 px.
		lp.width = (int) (d.getWidth() * 0.8);

		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(layout);
		TextView appContent = layout.findViewById(R.id.appContent);
		appContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Concatenating with "" turns the parsed HTML into a plain string, so its tags are removed
		// but no styling survives.
		appContent.setText("" + Html.fromHtml(appcontent));
		TextView btn_Yes = layout.findViewById(R.id.rightNow);
		TextView btn_No = layout.findViewById(R.id.later);
		if(updstate == 1){
			btn_No.setText("取    消");
		}else{
			btn_No.setText("以后再说");
		}
		btn_Yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the package URL from the first version entry in an external viewer and
				// closes the login screen.
				String strURL = listversion.get(0).getApkUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(strURL));
				startActivity(intent);
				finish();
			}
		});
		btn_No.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(updstate == 1){
					finish();
				}else{
					noticePresent.appLogin(EdtPhone.getText().toString().trim(),pwd, 1);
				}
			}
		});
	}

	@Override
	public void setViewShow(Message msg) {

	}

	@Override
	public void setViewHide(Message msg) {

	}

	@Override
	public void setViewDataChange(Message msg) {
		switch (msg.what) {
			case 0:
				// what 0 carries the version result; index 0 is read without a size check.
				listversion = noticePresent.listversion;
				// 1 forces the update dialog, 2 is optional and throttled by a counter, anything
				// else goes straight to login.
				if (listversion.get(0).getUpdstate() == 1) {
					showupdateDialog(1);
				} else if (listversion.get(0).getUpdstate() == 2) {
					// 可选更新：每第三次登录提示一次
					int timesOSASforced = login_share.getInt("timesOSASforced", 0);
					// The counter is bumped and committed on every optional-update login, then
					// wrapped to 1 once it passes 1000.
					timesOSASforced = timesOSASforced + 1;
					if(timesOSASforced > 1000){
						timesOSASforced = 1;
					}
					SharedPreferences.Editor editor = login_share.edit();
					editor.putInt("timesOSASforced", timesOSASforced);
					editor.commit();

					// The dialog shows on multiples of 3: stored 2 becomes 3 and shows it, stored
					// 3 becomes 4 and logs in, stored 1000 becomes 1001, wraps to 1 and logs in.
					if(timesOSASforced%3 == 0){
						showupdateDialog(2);
					}else{
						noticePresent.appLogin(EdtPhone.getText().toString().trim(), pwd, 1);
					}
				} else {
					LogUtils.i("不更新", "不更新");
					noticePresent.appLogin(EdtPhone.getText().toString().trim(),pwd, 1);
				}
				break;
			case 1:
				// what 1 skips the version decision and logs in directly.
				noticePresent.appLogin(EdtPhone.getText().toString().trim(),pwd, 1);
				break;
		}

	}

	@Override
	public void viewGoNext(Message msg) {

	}

	@Override
	public void viewToBack(Message msg) {

	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void setToastShow(String msg, int Type) {
		// Presenter messages are shown through ToastUtil with the type passed through unchanged.
		ToastUtil.ShowError(MainActivity.this, msg, Type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	// 第一步：创建监听对象。
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode,Rationale rationale) {
			// Shows the library's rationale dialog so the user can confirm or cancel a repeated
			// request.
			AndPermission.rationaleDialog(MainActivity.this, rationale).show();
		}
	};
	// 第二步：创建监听对象。
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			// 全部权限申请成功。
		}
		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// Any denial shows a warning; the settings dialog is added only when at least one
			// permission has been denied permanently.
			ToastUtil.ShowError(MainActivity.this,"部分权限申请失败，功能可能无法使用",1);
			if(AndPermission.hasAlwaysDeniedPermission(MainActivity.this,deniedPermissions))
				AndPermission.defaultSettingDialog(MainActivity.this,REQUEST_CODE_SETTING).show();
		}
	};
}
