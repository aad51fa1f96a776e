/*
 * Shows the device's position on a Baidu map and, while patrol recording is on, stores at most one
 * fix per second in a local database and uploads the stored points to a server. The location
 * listener draws a marker and recentres the map on every fix, but records points only while
 * isStart is set. Either start control toggles that flag and a Timer. Each timer tick posts to
 * handler, which calls getPosition on the main thread. getPosition reads all rows for the phone,
 * sends them as URL-encoded JSON, and deletes the sent id range once the server answers with
 * result "0". The isUpover flag keeps at most one upload in flight, so ticks that arrive during a
 * request are skipped.
 */
package com.vallavan.vallavan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.utils.DBManager;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MapActivity extends Activity {
	private Context context;
	private ImageView Img_Start;
	private Button Btn_Start;
	private LinearLayout LL_BG, LL_Start, LL_Quzheng, LL_Liandong;
	private TextView Txt_Start, Txt_Num;
	private String phone = "";
	private String name = "", community = "", banci = "", paichusuo = "";
	private ImageView Service_ML_Img_back;
	private TextView Txt_MapLocation_Complete;
	private TextView Txt_Name, Txt_CommName, Txt_Banci, Txt_Area,Img_Back;
	private Timer timer;
	BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	LocationClient mLocClient;
	private BitmapDescriptor bitmap;
	MapView mMapView = null;
	private DBManager dbManager;
	/**
	 * Latest fix, replaced on every callback even when not recording.
	 */
	public LatLng ll;
	public MyLocationListenner myListener = new MyLocationListenner();
	private SimpleDateFormat sDateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Initializes the map SDK before setContentView inflates the layout that holds bmapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		context = this;
		dbManager = new DBManager(context);
		phone = getIntent().getStringExtra("phone");

		try {
			name = getIntent().getStringExtra("name");
			community = getIntent().getStringExtra("community");
			banci = getIntent().getStringExtra("banci");
			paichusuo = getIntent().getStringExtra("paichusuo");
		} catch (Exception e) {
		}
		// Second-resolution timestamps serve both as the stored time of a point and as the key
		// that limits recording to one point per second.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mMapView = findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setPriority(3);
		option.setCoorType("bd09ll");
		// Asks the location client for a fix every 1000 ms, in step with the one-second timer and
		// the per-second filter.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		mLocClient.start();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20.0f));

		Img_Back = findViewById(R.id.Img_Back);
		Img_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Txt_Num = findViewById(R.id.Txt_Num);
		Txt_Name = findViewById(R.id.Txt_Name);
		Txt_Name.setText(name);
		Txt_Banci = findViewById(R.id.Txt_Banci);
		Txt_Banci.setText(banci);
		Txt_CommName = findViewById(R.id.Txt_CommName);
		Txt_CommName.setText(community);
		Txt_Area = findViewById(R.id.Txt_Area);
		Txt_Area.setText(paichusuo);
		LL_BG = findViewById(R.id.LL_BG);
		LL_BG.setBackgroundColor(getResources().getColor(R.color.white));
		LL_Start = findViewById(R.id.LL_Start);
		LL_Quzheng = findViewById(R.id.LL_Quzheng);
		LL_Liandong = findViewById(R.id.LL_Liandong);
		LL_Quzheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(MapActivity.this, "暂未开通该服务", Toast.LENGTH_SHORT).show();
			}
		});
		LL_Liandong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(MapActivity.this, "暂未开通该服务", Toast.LENGTH_SHORT).show();
			}
		});
		Img_Start = findViewById(R.id.Img_Start);
		Txt_Start = findViewById(R.id.Txt_Start);
		// Shares isStart and timer with Btn_Start below; stopping cancels the timer so no further
		// upload ticks are scheduled, and starting creates a new Timer.
		Img_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBaiduMap.setMapType(1);
				if (isStart) {
					Txt_Start.setText("开  始");
					Img_Start.setImageResource(R.drawable.xg_btn_over);
					isStart = false;
					if (timer != null) {
						timer.cancel();
					}
				} else {
					Txt_Start.setText("结  束");
					Img_Start.setImageResource(R.drawable.xg_btn_start);
					isStart = true;
					startTimer();
				}
			}
		});
		Btn_Start = findViewById(R.id.Btn_Location_Ditu);
		Btn_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBaiduMap.setMapType(1);
				if (isStart) {
					Btn_Start.setText("开始巡更");
					isStart = false;
					if (timer != null) {
						timer.cancel();
					}
				} else {
					Btn_Start.setText("停止巡更");
					isStart = true;
					startTimer();
				}
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});

	}
	/**
	 * Ticks first immediately (delay 0) and then every 1000 ms on the Timer's own thread; it only
	 * posts message 1, so getPosition and its view and database work run on the main thread.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					handler.obtainMessage(1).sendToTarget();
				} catch (Exception e) {
				}
			}
		}, 0, 1000);

	}
	/**
	 * Stops location updates and the map, closes the database with any error ignored, and cancels
	 * the timer if recording was ever started.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		mMapView.onDestroy();
		try {
			dbManager.closeDB();
		} catch (Exception e) {
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Read by the location listener and toggled by both start controls; points are recorded only
	 * while it is true.
	 */
	boolean isStart = false;
	/**
	 * Last formatted second seen; it starts empty, so the first fix always counts as a new second.
	 */
	private String date_old = "";
	private List<LocationData> data_list = new ArrayList<LocationData>();
	/**
	 * Grows for the whole session and is used only for the count shown in Txt_Num; points stay
	 * here even after upload.
	 */
	private List<LocationData> caijidata_list = new ArrayList<LocationData>();
	/**
	 * After getPosition this is the same list object as data_list, so the clear in the next
	 * findDataAll also empties it, which happens only after the previous request has finished.
	 */
	private List<LocationData> updata_list = new ArrayList<LocationData>();

	/**
	 * Replaces data_list with every stored row for phone and copies dbManager's id and startid
	 * fields as they stand after that findAll call, giving the id range deleted after a successful
	 * upload.
	 */
	private void findDataAll() {
		data_list.clear();
		data_list = dbManager.findAll(phone);
		dbid = dbManager.id;
		startid = dbManager.startid;
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				String date = sDateFormat.format(new Date());
				if (isStart) {
					// record at most one point per second
					if (date_old.equals(date)) {
						date_old = date;
					} else {
						date_old = date;
						// Only strictly positive coordinates are stored, so a fix at 0.0,0.0 or
						// one with a negative latitude or longitude is dropped, though it is still
						// drawn.
						if (!(ll.longitude <= 0.0) && !(ll.latitude <= 0.0)) {
							LocationData locationData = new LocationData();
							locationData.setLat(ll.latitude);
							locationData.setLng(ll.longitude);
							locationData.setMobilephone(phone);
							locationData.setTime(date);
							caijidata_list.add(locationData);
							dbManager.save(phone, date, ll.longitude, ll.latitude);
						}
					}
				}
				try {
					// Clearing removes the previous marker so only the current position is shown;
					// errors are ignored.
					mBaiduMap.clear();
				} catch (Exception e) {
				}
				MarkerOptions option = new MarkerOptions().position(ll).icon(
						bitmap);
				mBaiduMap.addOverlay(option);
				MapStatus mMapStatus = new MapStatus.Builder().target(ll)
						.build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			}
		}
	}

	/**
	 * True when no upload is pending; cleared just before a request is sent and set again on every
	 * completion path.
	 */
	private boolean isUpover = true;
	/**
	 * Running total of points the server accepted, shown in Txt_Num.
	 */
	private int successNum = 0;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					getPosition();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Id range reported by dbManager for the current batch, passed to deleteByListId after a
	 * successful upload.
	 */
	private long dbid, startid;

	/**
	 * Runs on the main thread, since handler is built during activity construction and posts to
	 * that thread's looper. The isUpover flag allows only one upload in flight. Ticks arriving
	 * before the callback do nothing, so startid and dbid are not replaced before the delete uses
	 * them.
	 */
	public void getPosition() {
		if (isUpover) {
			try {
				findDataAll();
				// An empty database sends nothing and leaves isUpover true. For example, with 5
				// stored rows the first tick sends 5, and later ticks return early until the
				// callback. On result "0", successNum grows by 5 and that range is deleted, and
				// the following tick sends the rows saved in the meantime.
				if (data_list.size() > 0) {
					isUpover = false;
					RequestParams params = new RequestParams();
					updata_list.clear();
					updata_list = data_list;
					String unitKey_json = JSON.toJSONString(updata_list);
					LogUtils.i("要上傳的數據", unitKey_json + "-----------");
					// The JSON travels URL-encoded in the info query parameter, since no request
					// params are passed; for example a leading { becomes %7B.
					unitKey_json = URLEncoder.encode(unitKey_json, "UTF-8");
					Txt_Num.setText("采集的数据个数----" + caijidata_list.size()
							+ "----上传成功的个数----" + successNum
							+ "----这次要上传的个数----" + updata_list.size()
							+ "删除的数据" + startid + "-----" + dbid);
					LogUtils.i("数据库里的长度", data_list.size() + "-----------");
					try {
						HttpUtil.post("http://server.example/patrol/api/position.html?info="+unitKey_json, null, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
												  byte[] responseBody) {
								// Any other status leaves the rows stored, so the next tick sends
								// them again together with newer points.
								if (statusCode == 200) {
									String str = new String(responseBody);
									try {
										JSONObject object = new JSONObject(str);
										Log.i("成功", statusCode + str + "-------"
												+ updata_list.size());
										// Any other result value, or a body that fails to parse,
										// keeps the rows for resending.
										if (object.getString("result").equals(
												"0")) {
											successNum = successNum
													+ updata_list.size();
											// Removes this phone's rows in the id range that
											// dbManager reported in the findDataAll call that
											// built this batch.
											dbManager.deleteByListId(phone, startid,
													dbid);
										}
									} catch (Exception e) {
									}
								}
								// Reset on every onSuccess, whatever the status or result, so
								// uploads resume on the next tick.
								isUpover = true;
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
												  byte[] responseBody, Throwable error) {
								Log.i("失败", statusCode + "-------");
								// The rows stay in the database and are resent on a later tick.
								isUpover = true;
							}
						});
					} catch (Exception e) {
						// Resets the flag when post throws, since otherwise no later tick would
						// upload again.
						e.printStackTrace();
						isUpover = true;
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
