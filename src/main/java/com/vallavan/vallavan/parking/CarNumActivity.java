/*
 * Lets the user search either by licence plate or by parking-space name, then opens a detail
 * screen for the result. CarNumActivity keeps the current mode in type: 0 means plate and any
 * other value means space. The submit button reads that mode, checks the input and starts
 * CarNumDetailActivity with the joined plate or ParkingActivity with the space name. Switching
 * modes with the radio buttons works only when the application object's matching flag equals 1.
 * CarNumDetailActivity shows a loading dialog, passes the plate to HttpPresent.getChePai, and
 * updates its screen through the TViewUpdate callbacks it implements.
 */
package com.vallavan.vallavan.parking;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.present.HttpPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.HashMap;


/**
 * Search screen. The mode starts from the "type" intent extra and can later change through the
 * radio buttons.
 */
public class CarNumActivity extends BaseActivity {
	private Context context;
	public Spinner sp_city;
	public Spinner sp_az;
	public EditText Edt_Car;
	public EditText cheweiS;
	private TextView chaxun;
	private ArrayAdapter<CharSequence> CityAdapter;
	private ArrayAdapter<CharSequence> AZAdapter;
	private XgBaseApp xgBaseApp;
	
	private FragmentManager fm;
	private FgmtNavTitle fgmtNavTitle;
	private RadioButton left_cheP;
	private LinearLayout ll_background;
	private RelativeLayout chep_rel;
	private RadioButton right_cheW;
	/**
	 * The radio listener sets only 0 or 1, but onCreate keeps whatever int the intent carries, and
	 * every non-zero value is treated as space mode.
	 */
	private int type = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_select);
		context = this;
		xgBaseApp = (XgBaseApp) this.getApplication();
		try {
			// getIntExtra returns the default 0 when the extra is absent, so plate search is the
			// default mode.
			type = getIntent().getIntExtra("type",0);
		} catch (Exception e) {
			this.type = 0;
			e.printStackTrace();
		}
		
		fm = getSupportFragmentManager();
		// Looks up the title fragment placed in the layout under id top; its left button closes
		// this screen.
		fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
		fgmtNavTitle.setRightBtnDisplay(View.GONE);
		fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
			
			@Override
			public void onRightTxVEvent(View v) {
				
				
			}
			
			@Override
			public void onRightBtnEvent(View v) {
				
				
			}
			
			@Override
			public void onLeftBtnEvent(View v) {
				exitAct();
			}
		});
		ll_background = findViewById(R.id.ll_background);
		ll_background.setBackgroundColor(getResources().getColor(R.color.white));
		sp_city = findViewById(R.id.sp_city_shownumber);
		sp_az = findViewById(R.id.sp_az_shownumber);
		Edt_Car = findViewById(R.id.et_showcarnumber);
		cheweiS = findViewById(R.id.cheweiS);
		chaxun = findViewById(R.id.chaxun);
		left_cheP = findViewById(R.id.left_cheP);
		chep_rel = findViewById(R.id.chep_rel);
		right_cheW = findViewById(R.id.right_cheW);
		
		left_cheP.setOnClickListener(clickListener);
		right_cheW.setOnClickListener(clickListener);
		// The first mode comes straight from the intent without checking the permission flags;
		// only later radio taps check them.
		if (type == 0) {
			left_cheP.setChecked(true);
			right_cheW.setChecked(false);
			fgmtNavTitle.setTitle("车 牌 查 询");
			chep_rel.setVisibility(View.VISIBLE);
			cheweiS.setVisibility(View.GONE);
		}else {
			left_cheP.setChecked(false);
			right_cheW.setChecked(true);
			fgmtNavTitle.setTitle("车 位 查 询");
			chep_rel.setVisibility(View.GONE);
			cheweiS.setVisibility(View.VISIBLE);
		}
		chaxun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (type==0) {
					// The plate is the selected province item, then the selected letter, then the
					// typed text, joined with no separators.
					String selectSheng = sp_city.getSelectedItem().toString();
					String aAndz = sp_az.getSelectedItem().toString();
					String chepai = Edt_Car.getText().toString();
					// Only the typed part is measured: 4 characters shows the toast, while 5 or
					// more opens the detail screen.
					if(chepai.length() < 5){
						ToastUtil.ShowErrorCenter(context, "请输入5位车牌号", 1);
					}else {
						Intent toChePD = new Intent();
						toChePD.setClass(context,CarNumDetailActivity.class);
						String cheP = selectSheng + aAndz + chepai;
						toChePD.putExtra("CheP", cheP);
						startActAnim(toChePD);
					}
				}else{
					// The name is trimmed, so input made only of spaces counts as empty and shows
					// the toast.
					String cheWN = cheweiS.getText().toString().trim();
					if(cheWN.length() > 0){
						Intent toParking = new Intent();
						toParking.setClass(context,ParkingActivity.class);
						toParking.putExtra("cheW", cheWN);
						startActAnim(toParking);
					}else {
						ToastUtil.ShowErrorCenter(context, "请输入车位名", 1);
					}
				}
			}
		});
		
		init();
	}
	/**
	 * Shared by both radio buttons and told apart by view id. It changes type, the title and which
	 * input is visible.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_cheP://车牌查询
				// Switching needs the flag to equal exactly 1. Otherwise a toast is shown, the radio
				// buttons go back to the current mode, and type, title and visible inputs stay as
				// they were.
				if (xgBaseApp.getCarfind() == 1) {
					chep_rel.setVisibility(View.VISIBLE);
					cheweiS.setVisibility(View.GONE);
					type = 0;
					fgmtNavTitle.setTitle("车 牌 查 询");
				}else {
					ToastUtil.ShowError(CarNumActivity.this, "请联系社区管理员开通权限！", 1);
					(type == 0 ? left_cheP : right_cheW).setChecked(true);
				}
				break;
			case R.id.right_cheW://车位查询
				// Works the same way for space mode, gated by getSpacefind() == 1 and setting type
				// to 1.
				if (xgBaseApp.getSpacefind() == 1) {
					chep_rel.setVisibility(View.GONE);
					cheweiS.setVisibility(View.VISIBLE);
					type = 1;
					fgmtNavTitle.setTitle("车 位 查 询");
				}else {
					// If a space-mode tap is refused while type is 0, the plate button is checked
					// again, so the radio buttons match the unchanged mode.
					ToastUtil.ShowError(CarNumActivity.this, "请联系社区管理员开通权限！", 1);
					(type == 0 ? left_cheP : right_cheW).setChecked(true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fills both spinners from string-array resources. It must run after onCreate has found
	 * sp_city and sp_az, because the dropdown rows read their current selection.
	 */
	public void init() {
		Resources res =context.getResources();
		CharSequence[] cities = res.getTextArray(R.array.city);
		CityAdapter = new ArrayAdapter<CharSequence>(context,
				R.layout.shownumber_spinner, cities) {
			// A new row is inflated on every call and convertView is not reused. The row whose
			// position equals the spinner's selected position gets the chosen icon, and every
			// other row gets the unchosen icon.
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				View view = LayoutInflater.from(context).inflate(
						R.layout.spinner_item_layout, parent, false);
				TextView label = view
						.findViewById(R.id.spinner_item_label);
				ImageView check = view
						.findViewById(R.id.spinner_item_checked_image);

				label.setText(getItem(position));
				if (sp_city.getSelectedItemPosition() == position) {
					check.setImageResource(R.drawable.singleselection_ischose);
				} else {
					check.setImageResource(R.drawable.singleselection_notchose);
				}

				return view;
			}

		};
		CityAdapter.setDropDownViewResource(R.layout.spinner_item_layout);
		sp_city.setAdapter(CityAdapter);
		
		CharSequence[] letters = res.getTextArray(R.array.az);
		AZAdapter = new ArrayAdapter<CharSequence>(context,
				R.layout.shownumber_spinner, letters) {
			// Same row building as the province spinner, but it compares against sp_az's
			// selection.
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				View view = LayoutInflater.from(context).inflate(
						R.layout.spinner_item_layout, parent, false);
				TextView label = view
						.findViewById(R.id.spinner_item_label);
				ImageView check = view
						.findViewById(R.id.spinner_item_checked_image);

				label.setText(getItem(position));
				if (sp_az.getSelectedItemPosition() == position) {
					check.setImageResource(R.drawable.singleselection_ischose);
				} else {
					check.setImageResource(R.drawable.singleselection_notchose);
				}

				return view;
			}

		};
		AZAdapter.setDropDownViewResource(R.layout.spinner_item_layout);
		sp_az.setAdapter(AZAdapter);
		// Selects the first letter with no animation.
		sp_az.setSelection(0, false);

	}
	
	
	
	/**
	 * Shows plate details fetched through HttpPresent, with a button that opens the dialer on the
	 * owner's phone.
	 */
	public static class CarNumDetailActivity extends BaseActivity implements TViewUpdate{
		private TextView card;
		private TextView cardType;
		private TextView cardTypeName;
		private TextView cardTypePhone;
		private TextView cardName;
		private TextView cardPhone;
		private TextView begintime;//入场时间
		private TextView timeStep;
		private TextView callPhone;
		private LinearLayout ll_background_top;
		private LinearLayout ll_background_bottom;
		private FgmtNavTitle fgmtNavTitle;
		private FragmentManager fm;
		private HttpPresent httpPresent;
		/**
		 * Created in onCreate. dismissDialog swallows any exception from
		 * DialogLoading.dismissDialog.
		 */
		private DialogLoading mypDialog = null;
		/**
		 * Set while the results are applied in setViewContent, and used by the call button. It
		 * becomes "" when the phone value is missing.
		 */
		private String phoneNum;
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_detail_carnum);
			httpPresent = new HttpPresent(this);
			initTitle();
			initView();
			// If reading the extra, showing the dialog or starting the request throws, the loading
			// dialog is dismissed again.
			try {
				String cardNum = getIntent().getStringExtra("CheP");
				mypDialog = DialogLoading.show(this, "正在加载...", false, null);
				httpPresent.getChePai(cardNum);
			} catch (Exception e) {
				dismissDialog();
				e.printStackTrace();
			}
		}
		
		public void initTitle() {
			fm = getSupportFragmentManager();
			fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.title);
			fgmtNavTitle.setTitle("车 辆 详 情");
			fgmtNavTitle.setRightBtnDisplay(View.GONE);
			fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {

				@Override
				public void onRightTxVEvent(View v) {
					
				}

				@Override
				public void onRightBtnEvent(View v) {
					
				}

				@Override
				public void onLeftBtnEvent(View v) {
					exitAct();
				}});
			callPhone = findViewById(R.id.callPhone);
			callPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + phoneNum);
					intent.setData(data);
					startActivity(intent);
				}
			});
		}
		public void initView() {
			card = findViewById(R.id.card);
			cardType = findViewById(R.id.cardType);
			cardTypeName = findViewById(R.id.cardTypeName);
			cardTypePhone = findViewById(R.id.cardTypePhone);
			cardName = findViewById(R.id.userName);
			cardPhone = findViewById(R.id.cardPhone);
			begintime = findViewById(R.id.begintime);//入场时间
			timeStep = findViewById(R.id.timeStep);
			ll_background_top = findViewById(R.id.ll_background_top);
			ll_background_top.setBackgroundColor(getResources().getColor(R.color.white));
			ll_background_bottom = findViewById(R.id.ll_background_bottom);
			ll_background_bottom.setBackgroundColor(getResources().getColor(R.color.white));
		}
		@Override
		public void setViewShow(Message msg) {
			
			
		}

		@Override
		public void setViewHide(Message msg) {
			// Code 0 ends the load without data: the call button is disabled and the loading
			// dialog closes.
			switch (msg.what) {
			case 0:
				callPhone.setEnabled(false);
				dismissDialog();
				break;

			default:
				break;
			}
			
		}

		@Override
		public void setViewContent(Message msg) {
			// For code 0, msg.obj is cast to a HashMap<String, Object> that holds the result
			// fields.
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				final
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// Posting to the UI thread lets the text views be updated whichever thread
				// delivers the message.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Each field has its own try. A missing key makes toString() throw,
							// the catch shows the 暂无 placeholder, and the other fields are still
							// filled.
							String cardVal = map.get("card").toString();
							if (cardVal != null && !cardVal.equals("")) {
								card.setText(cardVal);
							}else {
								card.setText("暂无");
							}
						} catch (Exception e) {
							card.setText("暂无");
							e.printStackTrace();
						}
						
						try {
							// The value is parsed as an int. 0 and 1 use owner labels and 2 and 3
							// use visitor labels; for example "2" gives visitor name and phone.
							// Any other number, or text that cannot be parsed, falls back to the
							// generic labels.
							int cartype = Integer.parseInt(map.get("cartype").toString());
							if (cartype == 0) {
								cardType.setText("白名单车辆");
								cardTypeName.setText("车主姓名");
								cardTypePhone.setText("车主电话");
							}else if (cartype == 1) {
								cardType.setText("业主车辆");
								cardTypeName.setText("车主姓名");
								cardTypePhone.setText("车主电话");
							}else if (cartype == 2) {
								cardType.setText("访客车辆");
								cardTypeName.setText("访客姓名");
								cardTypePhone.setText("访客电话");
							}else if (cartype == 3) {
								cardType.setText("临时车辆");
								cardTypeName.setText("访客姓名");
								cardTypePhone.setText("访客电话");
							}else {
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
							}else {
								cardName.setText("暂无");
							}
						} catch (Exception e) {
							cardName.setText("暂无");
							e.printStackTrace();
						}
						try {
							// Stored in the field rather than a local so the call button can read
							// it. The catch resets it to "" so the enable check below sees it as
							// empty.
							phoneNum = map.get("phone").toString();
							if (phoneNum != null && !phoneNum.equals("")) {
								cardPhone.setText(phoneNum);
							}else {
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
							}else {
								begintime.setText("暂无");
							}
						} catch (Exception e) {
							begintime.setText("暂无");
						}
						try {
							String timemask = map.get("timeremark").toString();
							if (timemask != null && !timemask.equals("")) {
								timeStep.setText(timemask);
							}else {
								timeStep.setText("暂无");
							}
						} catch (Exception e) {
							timeStep.setText("暂无");
						}
						// The call button is enabled only for a non-empty phone number.
						if (phoneNum != null && !phoneNum.equals("")) {
							callPhone.setEnabled(true);
						}else {
							callPhone.setEnabled(false);
						}
						// The loading dialog is closed only after every field has been written.
						dismissDialog();
					}
				});
			
				break;

			default:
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
			// Code 10000 opens the base activity's dialog; other codes are ignored.
			case 10000:
				//显示提示窗
				showDialog(CarNumDetailActivity.this);
				break;

			default:
				break;
			}
			
		}

		@Override
		public void setToastShow(String msg, int Type) {
			
			// Toasts from the presenter are shown centred, with the given type passed through.
			ToastUtil.ShowErrorCenter(this, msg, Type);
		}

		@Override
		public Context getContext() {
			return this;
		}

		/**
		 * Exceptions are ignored, so it can run from both the error and the success paths.
		 */
		public void dismissDialog() {
			try {
				DialogLoading.dismissDialog(mypDialog);
			} catch (Exception e) {
			}
		}

	}
}
