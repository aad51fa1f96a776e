/*
 * Drives a Bluetooth LE provisioning screen for one lift controller whose details arrive in the
 * launching intent. On start it ensures the adapter is on, then scans for 3 seconds and lets the
 * user pick a named device from a dialog. After GATT service discovery it finds the target
 * characteristic, enables notifications and sends a password frame. When the reply contains "2202"
 * it sends a name frame, and when a reply contains "2201" it reports binding through
 * ChangeBluePresent. Replies are gathered in strbuf and checked on the handler, so posted
 * runnables and BLE callbacks all meet through mHandler.
 */
package com.vallavan.vallavan.setutil;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.BlueSearchAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.RepeatClick;
import com.vallavan.vallavan.entity.SerializableMap;
import com.vallavan.vallavan.present.ChangeBluePresent;
import com.vallavan.vallavan.utils.BluetoothLeClass;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.vallavan.vallavan.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlueDetailActivtiy extends BaseActivity implements TViewUpdate{
	public  TextView Img_Back;
	public  TextView shengS,louD,unit_dt,blueName,bluePws;
	public  TextView connect_dev ;
	public LinearLayout blue_detail_rel;
	public  String bluenumber,bluePwd,blueid;

	/**
	 * Static, so it is replaced by each new onCreate; every posted runnable and status message in
	 * this class goes through it.
	 */
	private static MyHandler mHandler;
	public HashMap<String, String> map;
	public ChangeBluePresent changeBluePresent;

	/**
	 * Static and reset to null in onDestroy, so initmBLE builds and wires a fresh instance on the
	 * next launch.
	 */
	private static BluetoothLeClass mBLE = null;
	private static BluetoothAdapter mBluetoothAdapter = null;
	private boolean isOpenBLE = false;
	private boolean isOpenBLESuccess = false;
	
	/**
	 * Scan window in milliseconds; RFinder runs after it to stop the scan and act on whatever was
	 * found.
	 */
	private static final long SCAN_PERIOD = 3000;  
	private static boolean mScanning = true;
	/**
	 * Only a characteristic whose UUID string equals this exactly is used for notifications and
	 * writes.
	 */
	public String uuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
	public List<BluetoothDevice> devList = new ArrayList<BluetoothDevice>();
	
	/**
	 * Connection state read by RConnect: 0 is set when a connect starts and 1 when any write
	 * callback arrives.
	 */
	public static volatile int isSuccess = 0;
	/**
	 * Milliseconds ConnDev waits before RConnect checks whether the device answered.
	 */
	private static final long overTime =8000;
	/**
	 * Accumulates the hex text of every reply, so MyHandler's contains() checks see all bytes
	 * received since the last reset.
	 */
	public StringBuffer strbuf = new StringBuffer() ;
	private static BluetoothGattCharacteristic target_chara=null;  
    private static final String TAG = BlueDetailActivtiy.class.getSimpleName();  
    /**
     * Gate so that only the first reply in a burst schedules a status check; it is set back to
     * true before each new exchange.
     */
    public boolean isReceiving = true;
    private DialogLoading mypDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluedetail_item);
		// Must exist before initBlueAdapter, which may call scanLeDevice and post messages right
		// away.
		mHandler = new MyHandler(this);
		changeBluePresent = new ChangeBluePresent(this);
		strbuf.setLength(0);
		initView();
		// Any failure here (no extras, missing key, wrong type) leaves map null, so initVal is
		// skipped and the labels keep their layout text.
		try {
			Bundle extras = getIntent().getExtras();
			SerializableMap SerMap = (SerializableMap) extras.get("blue_detail");
			map = SerMap.getMap();
    	}catch (Exception e) {
			map =null;
    		e.printStackTrace();
		}

		if(map!=null){
			initVal();
		}
		// Runs even when map is null, so a scan can still start without device details.
		initBlueAdapter();
	}

	@Override
	public void setViewShow(Message msg) {

	}

	@Override
	public void setViewHide(Message msg) {
		// A message with what 0 closes the loading dialog opened after the name is configured;
		// other codes are ignored.
		switch (msg.what) {
			case 0:
				dismissDialog();
				break;
		}
	}

	@Override
	public void setViewContent(Message msg) {
		switch (msg.what) {
			case 0:
				dismissDialog();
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

	}

	@Override
	public void setToastShow(String msg, int Type) {

	}

	@Override
	public Context getContext() {
		return null;
	}

	//dismiss Dialog
	public void dismissDialog(){
		// Exceptions are swallowed, so closing when no dialog was shown does no harm.
		try {
			DialogLoading.dismissDialog(mypDialog);
		} catch (Exception e) {
		}
	}

	public void initView(){
		Img_Back = findViewById(R.id.Img_Back);
		shengS = findViewById(R.id.shengS);
		louD = findViewById(R.id.louD);
		unit_dt = findViewById(R.id.unit_dt);
		blueName = findViewById(R.id.blueName);
		bluePws = findViewById(R.id.bluePws);
		connect_dev = findViewById(R.id.connect_dev);
		blue_detail_rel = findViewById(R.id.blue_detail_rel);
		blue_detail_rel.setBackgroundColor(getResources().getColor(R.color.white));
		//返回键
		Img_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Mirrors the startup path: if the adapter is off it is enabled and the scan waits for the
		// STATE_ON broadcast, otherwise the scan starts at once; RepeatClick filters rapid taps.
		connect_dev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!RepeatClick.isFastClick()){
					if (!mBluetoothAdapter.isEnabled()) {
						mBluetoothAdapter.enable();
					    mHandler.postDelayed(ROpenBLE, 1000);
					}else {
						isOpenBLE=true;
						scanLeDevice(true);
					}
				}

			}
		});
	}
	
	/**
	 * A missing key still prints, because string concatenation turns null into the text "null",
	 * e.g. "null-null".
	 */
	public void initVal(){
		String provnicename = map.get("provnicename");
		String cityname = map.get("cityname");
		shengS.setText(provnicename+"-"+cityname);
		String communityname = map.get("communityname");
		String buildingname = map.get("buildingname");
		louD.setText(communityname+"-"+buildingname);
		String unitname = map.get("unitname");
		String liftname = map.get("liftname");
		unit_dt.setText(unitname+"-"+liftname);
		bluenumber = map.get("bluenumber");
		bluePwd = map.get("bluepwd");
		blueid= map.get("blueid");
		blueName.setText(bluenumber);
		bluePws.setText(bluePwd);
	}
	
	/**
	 * Weak reference keeps the activity collectable, but the handler is an inner class and reads
	 * fields directly; a message is handled only while the referenced activity is alive.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
        WeakReference<Activity > mActivityReference;  
        MyHandler(Activity activity) {  
            mActivityReference= new WeakReference<Activity>(activity);  
        }  
          
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            final Activity activity = mActivityReference.get();  
            if (activity != null) {  
                switch (msg.what){
                case 0:
                	// Status text for the connect button, sent by scanning, RFinder and sendToDev.
                	String content = (String)msg.obj;
                	connect_dev.setText(content);
                	break;
                case 1:
                	// Checks everything received so far; "2202" moves on to the name step, "2201"
                	// completes it, and anything else shows an error toast.
                	String zhiL = strbuf.toString();
                	if(zhiL.contains("2202")){
                		ToastUtil.ShowError(BlueDetailActivtiy.this,("密码配置成功"), 2);
                		// Builds the name frame: "FEFE", the hex length of bluenumber, "E001",
                		// the bytes of bluenumber, then "FEFE".
                		int nameLen = bluenumber.length();
                		String len =Util.toHexString(nameLen);
                		String OpenKey = "FEFE"+len+"E001"+"FEFE";
                		final  byte [] key_1=Util.hex2byte(OpenKey);
                		final byte [] key_2 =bluenumber.getBytes();
                		// byteMerger places bluenumber's bytes before the last two bytes of key_1,
                		// so the closing "FEFE" ends the frame.
                		final  byte[] key = byteMerger(key_1,key_2);
                		// Clearing strbuf and re-arming isReceiving first makes the next check see
                		// only the reply to the name frame.
                		mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								strbuf.setLength(0);
		            			isReceiving =true;
								sendToDev(key);
							}
						}, 10);
                	}else if(zhiL.contains("2201")){
                		ToastUtil.ShowError(BlueDetailActivtiy.this,("蓝牙名称配置成功"), 2);
						mypDialog = DialogLoading.show(BlueDetailActivtiy.this, "正在加载...", true, null);

                		// Shows a loading dialog first; setViewHide or setViewContent with what 0
                		// closes it.
                		changeBluePresent.blueisbinding(blueid);
                	}else{
                		ToastUtil.ShowError(BlueDetailActivtiy.this,("蓝牙配置错误"), 1);
                	}
                	break;
                }
            }
        }  
    }
	
	  /**
	   * STATE_ON is what starts the scan after the app enables Bluetooth itself; turning off stops
	   * any running scan.
	   */
	  BroadcastReceiver bluetoothState = new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
	            switch(state){
	            case BluetoothAdapter.STATE_TURNING_ON:
	                //蓝牙正在打开
	                isOpenBLE = true;
	                break;
	            case BluetoothAdapter.STATE_ON:
	                //蓝牙已经打开
	                isOpenBLE = true;
	                isOpenBLESuccess = true;
	                scanLeDevice(true);
	                break;
	            case BluetoothAdapter.STATE_TURNING_OFF:
	                //蓝牙正在关闭
	                try{
	                	scanLeDevice(false);
	                }catch(Exception e){
	                    e.printStackTrace();
	                }
	                break;
	            case BluetoothAdapter.STATE_OFF:
	                //蓝牙已经关闭
	                isOpenBLE = false;
	                break;
	            }
	        }
	    };
	    
	    public void initBlue(){
	    	IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
	    	registerReceiver(bluetoothState, filter);
	    }
	    
	    //OpenBluetooth
	    Runnable ROpenBLE = new Runnable(){
			@Override
			public void run() {
				try {
					 
					 // Runs once a second after enabling; if no TURNING_ON or ON broadcast has
					 // arrived yet it asks the user to turn Bluetooth on.
					 if(!isOpenBLE){
						 Toast.makeText(getApplicationContext(), "请打开蓝牙进行操作", Toast.LENGTH_SHORT).show();
						 mHandler.removeCallbacks(this);
					 }else{
						 if(isOpenBLESuccess){
							 mHandler.removeCallbacks(this);
						 }
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    };
	    
	    /**
	     * Registers the state receiver before anything else, so onDestroy can always unregister
	     * it.
	     */
	    @SuppressLint("NewApi")
		void initBlueAdapter(){
	    	initBlue();
		    final BluetoothManager bluetoothManager =
			    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			// A null adapter means the device has no Bluetooth, and the activity closes.
			mBluetoothAdapter = bluetoothManager.getAdapter();

			// Checks if Bluetooth is supported on the device.
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "蓝牙初始化失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}else{
				initmBLE();
				if(!mBluetoothAdapter.isEnabled()){
					mBluetoothAdapter.enable();
				    mHandler.postDelayed(ROpenBLE, 1000);
				}else {
					 isOpenBLE=true;
					 scanLeDevice(true);
				}
			}
	    }
	    
		/**
		 * Creates the BLE helper once and attaches the disconnect, service-discovery and data
		 * listeners; if initialize fails the activity closes.
		 */
		void initmBLE(){
			if(mBLE==null){
				mBLE = new BluetoothLeClass(this);
				if (!mBLE.initialize()) {
					Toast.makeText(this, "蓝牙初始化失败", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}else{
					mBLE.setOnDisconnectListener( mOnDisconnectListener );
					mBLE.setOnServiceDiscoverListener( mOnServiceDiscover );
					mBLE.setOnDataAvailableListener( mOnDataAvailable );
				}
			}
			
		}
	
	  @SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {  
	        // Starting clears earlier results and schedules RFinder, so each scan lasts
	        // SCAN_PERIOD; stopping only halts the adapter scan.
	        if (enable) {  
	        	devList.clear();
	        	LogUtils.i("startLeScan-->", "startLeScan");
	        	Message msg = new Message();
	        	msg.what = 0;
	        	msg.obj = "搜索梯控设备中...";
	        	mHandler.sendMessage(msg);
	            // Stops scanning after a pre-defined scan period.  
	            mHandler.postDelayed(RFinder, SCAN_PERIOD);  
	              
	            mScanning = true;  
	            mBluetoothAdapter.startLeScan(mLeScanCallback);  
	        } else {  
	            mScanning = false;  
	            mBluetoothAdapter.stopLeScan(mLeScanCallback);  
	        }  
	  }  
	  
	  /**
	   * Acts only if the scan is still running. An empty devList reports nothing found; otherwise
	   * it shows the picker.
	   */
	  @SuppressLint("NewApi")
	  private Runnable RFinder = new Runnable(){
			@Override
			public void run() {
				try {
					if (mScanning) {
					    mScanning = false;
					    mBluetoothAdapter.stopLeScan(mLeScanCallback);
					    mHandler.removeCallbacks(this);
					    if(devList.size() == 0){
					    	ToastUtil.ShowError(BlueDetailActivtiy.this, "未搜索到可用的连接设备",1);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "未搜索到可用的连接设备";
							mHandler.sendMessage(msg);
					    }else{
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "搜索结束";
							mHandler.sendMessage(msg);
					    	showBlueDialog();
					    }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	  };
	  
	//连接超时
	private Runnable RConnect = new Runnable(){
		@Override
		public void run() {
			try {
				// Still 0 after overTime means no write callback came back, so the link is dropped
				// and a timeout toast is shown; 1 leaves the connection alone.
				if(getSuccess() == 0){
					mBLE.disconnect();
					mHandler.removeCallbacks(this);
					ToastUtil.ShowErrorCenter(BlueDetailActivtiy.this,"设备连接超时,请重新连接",1);
				}else if(getSuccess() != 1){
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	  /**
	   * Results are moved to the UI thread before touching devList, so only that thread changes
	   * the list the dialog adapter reads.
	   */
	  @SuppressLint("NewApi")
	  private BluetoothAdapter.LeScanCallback mLeScanCallback =  
	            new BluetoothAdapter.LeScanCallback() {  
	  
	        @Override  
	        public void onLeScan(final BluetoothDevice device, int rssi,  
	                byte[] scanRecord) {  
	        	runOnUiThread(new Runnable() {  
					@Override
					public void run() {
						// Devices with no name, or named "null" or "", are skipped; contains()
						// keeps a device that is reported repeatedly from being listed twice.
						if(device.getName()!=null && !device.getName().equals("null") && !device.getName().equals("")){
							if(!devList.contains(device)){
								devList.add(device);
							}
						}
					}  
	            });  
	        }  
	    };  
	    
	    /**
	     * Shows the devices found, with the dialog width set to 70% of the display, e.g. 756 px on
	     * a 1080 px screen.
	     */
	    public void showBlueDialog(){
	    	LinearLayout layout = (LinearLayout) LayoutInflater.from(this). inflate(R.layout.activity_listview_blue, null);
	    	final Dialog dialog=new AlertDialog.Builder(this).create();  
	        dialog.show(); 
	        dialog.setCancelable(true);
	        WindowManager wm = this.getWindowManager();
	        Display d = wm.getDefaultDisplay();
	        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.width=(int) (d.getWidth()*0.7);
	        dialog.getWindow().setAttributes(lp);
	        dialog.getWindow().setContentView(layout);
		    ListView blue_list = layout.findViewById(R.id.blue_list);
		    LinearLayout blue_rel = layout.findViewById(R.id.blue_rel);
		    blue_rel.setBackgroundColor(getResources().getColor(R.color.white));
	        BlueSearchAdapter bsA = new BlueSearchAdapter(this);
	        // The adapter shares devList itself, so list positions match devList.get(position) in
	        // the click handler.
	        bsA.data = devList;
	        blue_list.setAdapter(bsA);
	        bsA.notifyDataSetChanged();
	    	// Clears earlier replies before a new connection starts collecting them.
	    	strbuf.setLength(0);
	        blue_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					ConnDev(devList.get(position));
					dialog.dismiss();
				}
	        	
			});
	    }
	    
	    /**
	     * Does nothing if Bluetooth was turned off since the scan; otherwise it starts the connect
	     * and the RConnect timeout together.
	     */
	    public void ConnDev(BluetoothDevice device){
	    	if(mBluetoothAdapter.isEnabled()){
				isReceiving = true;
				mBLE.connect(device.getAddress());
				setSuccess(0,"runOnUiThread");
				mHandler.postDelayed(RConnect, overTime);
	    	}
	    }
	    
		private void setSuccess(int tag,String frome) {
			synchronized (this) {
				isSuccess = tag;
			}
		}
		
		private int getSuccess() {
			synchronized (this) {
				return isSuccess;
			}
		}

		
	    /**
	     * Closes the GATT and cancels every pending timeout, scan-end and enable check, so none
	     * fire after the link is gone.
	     */
	    private BluetoothLeClass.OnDisconnectListener mOnDisconnectListener = new BluetoothLeClass.OnDisconnectListener() {
			@Override
			@SuppressLint("NewApi")
			public void onDisconnect(BluetoothGatt gatt) {
				try {
					gatt.close();
					 mHandler.removeCallbacks(RConnect);
					 mHandler.removeCallbacks(RFinder);
					 mHandler.removeCallbacks(ROpenBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
			@Override
			public void onServiceDiscover(BluetoothGatt gatt) {
				try {
					// Waits 500 ms on the callback's thread before reading services.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				displayGattServices( mBLE.getSupportedGattServices() );
			}
		};
		
		/**
		 * Each characteristic matching uuid becomes target_chara and receives the password frame,
		 * built the same way as the name frame but with E002 and bluePwd.
		 */
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		private void displayGattServices(List<BluetoothGattService> gattServices) {
			if (gattServices == null) return;
			for (BluetoothGattService gattService : gattServices) {
				//每个服务的特征
				List<BluetoothGattCharacteristic> gattCharacteristics =
						gattService.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						if(gattCharacteristic.getUuid().toString().equals(uuid)){
		                    try{
		    						mBLE.setCharacteristicNotification(
		    								gattCharacteristic, true);
		    						target_chara=gattCharacteristic;
		                    }catch(Exception E){E.printStackTrace();}

	                            // Builds the password frame as "FEFE", the hex length of bluePwd,
	                            // "E002", the password bytes, then "FEFE". Sending this is the
	                            // first step of the configuration exchange.
	                            int pwdLen = bluePwd.length();
		                        String len =Util.toHexString(pwdLen);
		                        String OpenKey = "FEFE"+len+"E002"+"FEFE";
		                		final  byte [] key_1=Util.hex2byte(OpenKey);
		                		final byte [] key_2 =bluePwd.getBytes();
		                		final  byte[] key = byteMerger(key_1,key_2);
		                		mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										sendToDev(key);
									}
								}, 10);
                       }
				}
			}
		}
		
		/**
		 * byte_1 needs at least two bytes. Result is byte_1 without its last two bytes, then
		 * byte_2, then those two bytes: {1,2,3,4} and {9,8} give {1,2,9,8,3,4}.
		 */
		public static byte[] byteMerger(byte[] byte_1, byte[] byte_2){  
		    byte[] byte_3 = new byte[byte_1.length+byte_2.length];  
		    System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);  
		    System.arraycopy(byte_2, 0, byte_3, byte_1.length-2, byte_2.length);  
		    System.arraycopy(byte_1, byte_1.length-2, byte_3, byte_3.length-2, 2);
		    return byte_3;  
		}  
		
	    /**
	     * Copies count bytes from begin; begin plus count must not pass src.length.
	     */
	    public static byte[] subBytes(byte[] src, int begin, int count) {  
	        byte[] bs = new byte[count];  
	        System.arraycopy(src, begin, bs, 0, count);  
	        return bs;  
	    }  
	    
	    /**
	     * Writes at most 20 bytes at a time and sleeps 250 ms before each write on the calling
	     * thread; with no characteristic found it only updates the button text.
	     */
	    @SuppressLint("NewApi")
		public  void sendToDev(final byte []val) {
	    	int delayTime = 250;
	    	if(target_chara==null){
	            Message msg = new Message();
	            msg.obj = "没有可用的服务";
	            msg.what = 0;
	            mHandler.sendMessage(msg);
	            return;
	        }
	        int len = val.length;
	        // Frames of 20 bytes or less go out in a single write.
	        if(len<=20){
				try {
					Thread.sleep(delayTime);
		        	target_chara.setValue(val);
	                mBLE.writeCharacteristic(target_chara);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }else{
	            // Exact multiples split evenly, e.g. 40 bytes go as two writes of 20.
	            if(len%20==0){
	                int m = len / 20;
	                for(int i=0;i<m;i++){
	                    byte[] partMul = subBytes(val, i*20, 20);  
	                    try {
							Thread.sleep(delayTime);
		                	target_chara.setValue(partMul);
			                mBLE.writeCharacteristic(target_chara);
	                    } catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	                }
	            }else{
	                // Otherwise one extra short chunk carries the rest: 45 bytes give m = 3,
	                // written as 20, 20 and 5.
	                int m = len / 20 + 1;
		            LogUtils.i("MMMM", "LL--" +m);
	                for(int i=0;i<m;i++){
	                	if(i<m-1){
		                    byte[] partMul = subBytes(val, i*20, 20);  
		                    try {
								Thread.sleep(delayTime);
			                	target_chara.setValue(partMul);
				                mBLE.writeCharacteristic(target_chara);
		                    } catch (Exception e) {
		                    	e.printStackTrace();
		                    }
	                	}else if (i==m-1) {
	                        byte[] partMul_final = subBytes(val, i*20, len-(i*20));  
	                        try {
								Thread.sleep(delayTime);
			                	target_chara.setValue(partMul_final);
				                mBLE.writeCharacteristic(target_chara);
	                        } catch (Exception e) {
	                        	e.printStackTrace();
	                        }
						}
	                }
	            }
	        }
	    }
		
		private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
			@Override
			@SuppressLint("NewApi")
			public void onCharacteristicRead( BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic,
					int status ) {
				if ( status == BluetoothGatt.GATT_SUCCESS ) {
					Log.e(TAG,"onCharRead "+gatt.getDevice().getName() 
		        			+" read "
		        			+characteristic.getUuid().toString() 
		        			+" -> " 
		        			+characteristic.getValue() );
				}
				
			}
			// Every reply is appended as hex and marks the connection as answered, which stops
			// RConnect from timing out.
			@Override
			@SuppressLint("NewApi")
			public void onCharacteristicWrite(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic) {
					LogUtils.i("返回值AAA", new String(characteristic.getValue()));
		            String receive = Util.bytesToHexString(characteristic.getValue());
		            LogUtils.i("返回值", receive);
					strbuf.append(receive);
					setSuccess(1,"onCharacteristicWrite");
			        // The first reply posts what 1 after 100 ms, so bytes arriving in that window
			        // are checked together rather than one by one.
			        if(isReceiving){
			            isReceiving = false;
			            mHandler.postDelayed(new Runnable() {
			                @Override
			                 public void run() {
			                    Message msg = new Message();
							    msg.what = 1;
								mHandler.sendMessage(msg);
			                 }
			             }, 100);
			        }
					
			}
		};

		/**
		 * Stops any scan, unregisters the receiver and releases the BLE helper, so the next launch
		 * starts with a fresh mBLE.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if(mBluetoothAdapter!=null){
				scanLeDevice(false);
			}
			unregisterReceiver(bluetoothState);
			devList.clear();
			strbuf.setLength(0);
			if(mBLE!=null){
				mBLE.disconnect();
				mBLE.close();
			}
			mBLE = null;
		}

}
