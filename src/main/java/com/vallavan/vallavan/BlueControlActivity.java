/*
 * Lets the user find nearby Bluetooth LE lift-control devices, match them against a device list
 * passed in the "bluedata" intent extra, connect to one and send it one of three 8-byte commands.
 * initBlueAdapter starts a 5-second LE scan, after which RFinder stops it and compareDev turns the
 * matches into rows for BlueDevAdapter. ConnDev connects through BluetoothLeClass, whose
 * service-discovery callback picks the target characteristic and sends a status query. Reply bytes
 * collect in strbuf as hex, and MyHandler message 1 parses them to set the row's keyState, play a
 * sound and report use through HttpPresent. The shared isSuccess flag is set to 0 before each
 * connect or command and to 1 on any reply, and the RConnect and RSend timers check it after 8
 * seconds; the row updated by a reply is always data.get(index).
 */
package com.vallavan.vallavan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavan.vallavan.adapter.BlueDevAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.RepeatClick;
import com.vallavan.vallavan.present.HttpPresent;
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

/**
 * The static fields mHandler, mBLE, target_chara, mBluetoothAdapter, mScanning and mContext are
 * shared by every instance of this activity; onDestroy nulls mBLE so that the next instance builds
 * a fresh BluetoothLeClass in initmBLE.
 */
public class BlueControlActivity extends BaseActivity implements TViewUpdate {
    private static final String TAG = BlueControlActivity.class.getSimpleName();
    /**
     * Scan length in ms: scanLeDevice schedules RFinder this long after starting the LE scan.
     */
    private static final long SCAN_PERIOD = 5000;
    /**
     * Timeout in ms that ConnDev and the three command methods use for RConnect and RSend, and
     * that findBlue uses for ROpenBLE.
     */
    private static final long overTime = 8000;
    private static MyHandler mHandler;
    private TextView Img_Back;
    /**
     * Written only through setSuccess and read through getSuccess; the reply callback sets 1, and
     * each connect or command resets it to 0 before arming its timeout.
     */
    public static volatile int isSuccess = 0; // 0为等待或者失败，1为成功
    /**
     * Guards RFinder so the end-of-scan work runs once per scan; it is cleared whenever a scan is
     * stopped.
     */
    private static boolean mScanning = true; // 是否正在扫描
    private static BluetoothLeClass mBLE;
    /**
     * Characteristic chosen by displayGattServices; sendToDev writes every chunk to it, and while
     * it is null sendToDev only reports that no service is available.
     */
    private static BluetoothGattCharacteristic target_chara = null;
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Set from the adapter state broadcasts; ROpenBLE finishes the activity if this is still false
     * when it fires.
     */
    private boolean isOpenBLE = false;
    /**
     * Set only on STATE_ON; once it is true, ROpenBLE removes its own pending posts.
     */
    private boolean isOpenBLESuccess = false;
    /**
     * True while no reply fragment has arrived since the last send; the first fragment clears it
     * and schedules parsing 100 ms later, so later fragments only append to strbuf.
     */
    public boolean isReceiving = true;  //数据是否接收完成
    public TextView connect_devState;
    private TextView devsTitle;
    public HttpPresent httpPresent;
    public ListView blueDevList;
    public BlueDevAdapter blueDevAdapter;
    /**
     * Compared against the UUID of every discovered characteristic in displayGattServices.
     */
    public String uuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Rows shown by BlueDevAdapter: either matched devices with keys dev, bluename, liftname,
     * blueid and keyState, or a single placeholder row holding only title.
     */
    public ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    /**
     * Devices seen during the current scan whose name ends with T, without repeats; filled on the
     * UI thread by the scan callback.
     */
    public ArrayList<BluetoothDevice> findList = new ArrayList<BluetoothDevice>();
    /**
     * Device list from the bluedata intent extra; each map is read for bluename, liftname and
     * blueid.
     */
    public ArrayList<HashMap<String, String>> getDevList = new ArrayList<HashMap<String, String>>();
    /**
     * Hex text of the reply fragments received since the last send; cleared before each connect or
     * command.
     */
    public StringBuffer strbuf = new StringBuffer(); //返回的各条指令
    /**
     * Position in data of the row that the current connect or command refers to; -1 until the
     * first connect.
     */
    public int index = -1;
    /**
     * Static context that the static playSound uses to reach the AudioManager; set in onCreate.
     */
    public static Context mContext;
    /**
     * Dialog from the latest show call; each new show replaces this reference, and dismissDialog
     * closes only the referenced dialog.
     */
    private DialogLoading mypDialog = null;
    /**
     * Follows the adapter's power state: when the adapter reports on it starts a scan, and while
     * it is turning off it stops any scan.
     */
    BroadcastReceiver bluetoothState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getIntExtra returns -1 when the extra is absent, which matches no case, so such
            // intents change nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    isOpenBLE = true;
                    break;
                case BluetoothAdapter.STATE_ON:
                    isOpenBLE = true;
                    isOpenBLESuccess = true;
                    scanLeDevice(true);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    try {
                        scanLeDevice(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    isOpenBLE = false;
                    break;
            }
        }
    };
    /**
     * Runs SCAN_PERIOD after a scan starts. It acts only if mScanning is still set: it stops the
     * scan, then either shows the no-device message with a placeholder row or hands the found
     * devices to compareDev. The loading dialog is dismissed in every case.
     */
    private Runnable RFinder = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {
                if (mScanning) {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mHandler.removeCallbacks(this);
                    // An empty findList goes through message 2, which also plays the failure
                    // sound, instead of through compareDev.
                    if (findList != null && findList.size() == 0) {
                        // 没有搜索到设备，提示用户
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = "没有搜索到可用的梯控设备";
                        mHandler.sendMessage(msg);
                        data.clear();
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("title", "无数据");
                        data.add(map);
                        blueDevAdapter.isSuccess = false;
                        // The adapter is given the same list object, so later clears of data also
                        // empty the displayed rows.
                        blueDevAdapter.data = data;
                        blueDevAdapter.notifyDataSetChanged();
                        //隐藏标题
                        devsTitle.setVisibility(View.GONE);

                    } else {
                        compareDev();
                        // 搜索结束
                    }
                }
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Posted after the adapter is asked to enable: 1000 ms later from initBlueAdapter, overTime
     * later from findBlue. If no turning-on or on broadcast has set isOpenBLE by then, it asks the
     * user to turn on Bluetooth and finishes.
     */
    Runnable ROpenBLE = new Runnable() {

        @Override
        public void run() {
            try {
                if (!isOpenBLE) {
                    Toast.makeText(getApplicationContext(), "请打开蓝牙进行操作", Toast.LENGTH_SHORT).show();
                    mHandler.removeCallbacks(this);
                    finish();
                } else {
                    if (isOpenBLESuccess) {
                        mHandler.removeCallbacks(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            runOnUiThread(new Runnable() {
                public void run() {

                    //非空判断
                    if (device.getName() != null && !device.getName().equals("null") && !device.getName().equals("")) {
                        String bluename = device.getName();
                        if (bluename.endsWith("T")) {
                            // contains relies on BluetoothDevice equality, so a device that
                            // advertises repeatedly is added once.
                            if (!findList.contains(device)) {
                                findList.add(device);
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Connect timeout, posted overTime after ConnDev. A reply sets isSuccess to 1 and the
     * query-reply branch removes this runnable, so the timeout message appears only when no reply
     * arrived within 8 seconds.
     */
    private Runnable RConnect = new Runnable() {
        @Override
        public void run() {
            try {
                if (getSuccess() == 0) {
                    // 连接超时
                    ToastUtil.ShowErrorCenter(BlueControlActivity.this, "设备连接超时,请重新连接", Toast.LENGTH_LONG);
                } else if (getSuccess() == 1) {
                    // 已收到回调，无需处理
                } else {
                    // 其他状态，关闭页面
                    finish();
                }
                mHandler.removeCallbacks(this);
                dismissDialog();
            } catch (Exception e) {
                dismissDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * Command timeout posted by the three command methods. The matching reply branch in MyHandler
     * removes it; if it does run while isSuccess is still 0, it shows the send-failed message.
     */
    private Runnable RSend = new Runnable() {
        @Override
        public void run() {
            try {
                if (getSuccess() == 0) {
                    // 发送数据没有回复数据
                    mHandler.removeCallbacks(this);
                    ToastUtil.ShowErrorCenter(BlueControlActivity.this, "发送指令失败，请重新发送", Toast.LENGTH_LONG);
                } else if (getSuccess() == 1) {
                    // 已收到回调，无需处理
                } else {
                    // 其他状态，关闭页面
                    finish();
                }
                dismissDialog();
            } catch (Exception e) {
                dismissDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * On disconnect the GATT handle is closed and all four pending runnables are cancelled, so
     * none of them reports a timeout afterwards; message 3 then tells the user the link was lost.
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnectListener = new BluetoothLeClass.OnDisconnectListener() {
        @SuppressLint("NewApi")
        @Override
        public void onDisconnect(BluetoothGatt gatt) {
            try {
                gatt.close();
                mHandler.removeCallbacks(RConnect);
                mHandler.removeCallbacks(RFinder);
                mHandler.removeCallbacks(ROpenBLE);
                mHandler.removeCallbacks(RSend);
                dismissDialog();
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                dismissDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * Waits 500 ms on the callback's thread, then searches the discovered services for the target
     * characteristic.
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            displayGattServices(mBLE.getSupportedGattServices());
        }
    };

    /**
     * Reply path: the value's bytes are appended to strbuf as hex text, and isSuccess is set to 1.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @SuppressLint("NewApi")
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Reads are only logged; replies are handled in onCharacteristicWrite below.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + characteristic.getValue());
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Converted to hex text so that MyHandler can match replies by string prefix.
            String receive = Util.bytesToHexString(characteristic.getValue());

            LogUtils.i("返回值", receive);
            strbuf.append(receive);
            setSuccess(1, "onCharacteristicWrite");

            // Only the first fragment after a send schedules message 1, so fragments arriving
            // within the next 100 ms are appended and parsed together. Example: two fragments 20
            // ms apart produce one message 1, which sees both.
            if (isReceiving) {
                isReceiving = false;
                mHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1; // 表示接收到数据
                                mHandler.sendMessage(msg); //  接收数据
                            }
                        }, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates mHandler before initBlueAdapter can post ROpenBLE or
        // start a scan that sends through the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluecontrol);
        mContext = BlueControlActivity.this;
        httpPresent = new HttpPresent(this);
        strbuf.setLength(0);
        try {
            // If this read throws, getDevList keeps the empty list from its initializer.
            getDevList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("bluedata");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTitle();
        initView();
        initBlueAdapter();
        InitSound();
    }

    public void initTitle() {
        Img_Back = findViewById(R.id.Img_Back);
        Img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAct();
            }
        });
    }

    public void initView() {
        connect_devState = findViewById(R.id.connect_devState);
        devsTitle = findViewById(R.id.devsTitle);
        blueDevAdapter = new BlueDevAdapter(BlueControlActivity.this);
        // mHandler is static, so each new activity replaces the handler that every runnable and
        // callback posts to.
        mHandler = new MyHandler(BlueControlActivity.this);
        blueDevList = findViewById(R.id.blueDevList);
        blueDevList.setAdapter(blueDevAdapter);
    }

    public void initBlue() {
        // Unregistered in onDestroy.
        registerReceiver(bluetoothState,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Registers the state receiver, gets the adapter and prepares mBLE. If Bluetooth is off, it is
     * enabled and ROpenBLE checks one second later, and the scan is started by the receiver on
     * STATE_ON; otherwise scanning starts at once.
     */
    @SuppressLint("NewApi") void initBlueAdapter() {
        initBlue();
        final BluetoothManager bluetoothManager = (BluetoothManager) BlueControlActivity.this.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(BlueControlActivity.this, "蓝牙初始化失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initmBLE();
            if (!mBluetoothAdapter.isEnabled()) {
                //打开蓝牙
                mBluetoothAdapter.enable();
                mHandler.postDelayed(ROpenBLE, 1000);
            } else {
                isOpenBLE = true;
                scanLeDevice(true);
            }
        }
    }

    /**
     * mBLE is static and created only when null, so the listeners are attached only when a new
     * BluetoothLeClass is built. If initialize fails, the activity finishes.
     */
    void initmBLE() {
        if (mBLE == null) {
            mBLE = new BluetoothLeClass(BlueControlActivity.this);
            if (!mBLE.initialize()) {
                Toast.makeText(BlueControlActivity.this, "蓝牙初始化失败", Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                mBLE.setOnDisconnectListener(mOnDisconnectListener);
                mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
                mBLE.setOnDataAvailableListener(mOnDataAvailable);
            }
        }
    }

    @SuppressLint("NewApi")
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            LogUtils.i("startLeScan-->", "startLeScan");
            // Stops scanning after a pre-defined scan period.
            Message msg = new Message();
            msg.what = 0; // 显示提示内容
            msg.obj = "搜索梯控设备中...";
            mHandler.sendMessage(msg); //  显示
            mHandler.postDelayed(RFinder, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Builds a row for every pair in which a found device's name equals a listed bluename, in the
     * order of getDevList. Example: list names A1T and B2T with found devices B2T and C3T give one
     * row, B2T, with keyState -1. With no match, a single placeholder row replaces the list and
     * the title is hidden.
     */
    public void compareDev() {
        data.clear();

        for (int i = 0; i < getDevList.size(); i++) {
            HashMap<String, String> totalMap = getDevList.get(i);
            // Each getDevList entry needs a bluename, because toString is called on it directly.
            String bluenumber = totalMap.get("bluename").toString();

            //遍历周边设备
            for (int j = 0; j < findList.size(); j++) {
                BluetoothDevice devItem = findList.get(j);
                String blueDevNum = devItem.getName();
                if (blueDevNum.equals(bluenumber)) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("dev", devItem);
                    String bluename = totalMap.get("bluename");
                    String liftname = totalMap.get("liftname");
                    String blueid = totalMap.get("blueid");
                    map.put("bluename", bluename);
                    map.put("liftname", liftname);
                    map.put("blueid", blueid);
                    map.put("keyState", -1);
                    data.add(map);
                }
            }
        }

        // 搜索结束
        Message msg = new Message();
        msg.what = 0;
        if (data.size() > 0) {
            blueDevAdapter.isSuccess = true;
            msg.obj = "搜索结束";
            //显示标题
            devsTitle.setVisibility(View.VISIBLE);
        } else {
            data.clear();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", "无数据");
            data.add(map);
            blueDevAdapter.isSuccess = false;
            msg.obj = "没有搜索到可用的梯控设备";
            //隐藏标题
            devsTitle.setVisibility(View.GONE);
        }
        mHandler.sendMessage(msg);
        blueDevAdapter.data = data;
        blueDevAdapter.notifyDataSetChanged();
    }

    /**
     * Called from onDestroy before mBLE is dropped.
     */
    public void disConnnect() {
        if (mBLE != null) {
            mBLE.disconnect();
            mBLE.close();
        }
    }

    /**
     * Puts the row at index back to keyState -1 and redraws it; index must be a valid position in
     * data.
     */
    public void disData_ref(int index) {
        // 重置该设备的状态
        LogUtils.i("断开连接", "断开连接");
        HashMap<String, Object> map = data.get(index);
        map.put("keyState", -1);
        data.set(index, map);
        blueDevAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the previously selected row to -1, records the new position, starts the connection
     * and arms RConnect. The query whose reply sets the row's state is sent later by
     * displayGattServices, after service discovery.
     */
    public void ConnDev(BluetoothDevice device, int position) {
        if (mBluetoothAdapter.isEnabled()) {
            LogUtils.i("重新连接谁", "重新连接谁");
            mypDialog = DialogLoading.show(this, "正在加载...",
                    false, null);
            // Cleared so the reply to the coming query is parsed on its own.
            strbuf.setLength(0);

            if (index != -1) {
                HashMap<String, Object> temp_Map = data.get(index);
                temp_Map.put("keyState", -1);
                data.set(index, temp_Map);
                blueDevAdapter.notifyDataSetChanged();
            }

            index = position;
            isReceiving = true;
            mBLE.connect(device.getAddress());
            // Set to 0 after the connect request; any reply callback sets it to 1 before RConnect
            // checks it.
            setSuccess(0, "runOnUiThread");
            mHandler.postDelayed(RConnect, overTime);
        } else {
            ToastUtil.ShowError(this, "蓝牙初始化错误,请重新操作", Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends one 8-byte command to the connected device and arms RSend. Fast repeated clicks are
     * dropped before any state changes. The three command methods differ only in their command
     * bytes, and each resets strbuf, isReceiving and index before sending so the reply is parsed
     * for this row.
     */
    public void KtYYTX(int position) {
        // 摇摇同行
        if (RepeatClick.isFastClick()) {
            return;
        }
        mypDialog = DialogLoading.show(this, "正在加载...",
                false, null);
        strbuf.setLength(0);
        index = position;
        isReceiving = true;
        byte[] key = Util.hex2byte("EFEF00006001FEFE");
        sendToDev(key);
        setSuccess(0, "runOnUiThread");
        LogUtils.i("摇摇", "摇摇");
        // 发送数据，发送超时
        mHandler.postDelayed(RSend, overTime);
    }

    /**
     * Same sequence as KtYYTX with different command bytes.
     */
    public void KtKFTX(int position) {
        // 开放同行
        if (RepeatClick.isFastClick()) {
            return;
        }
        mypDialog = DialogLoading.show(this, "正在加载...",
                false, null);
        strbuf.setLength(0);
        index = position;
        isReceiving = true;
        byte[] key = Util.hex2byte("EFEF00006002FEFE");
        sendToDev(key);
        setSuccess(0, "runOnUiThread");
        LogUtils.i("全开", "全开");

        // 发送数据，发送超时
        mHandler.postDelayed(RSend, overTime);
    }

    /**
     * Same sequence as KtYYTX with different command bytes.
     */
    public void KtJZTX(int position) {
        // 禁止同行
        if (RepeatClick.isFastClick()) {
            return;
        }
        mypDialog = DialogLoading.show(this, "正在加载...",
                false, null);
        strbuf.setLength(0);
        index = position;
        byte[] key = Util.hex2byte("EFEF00006003FEFE");
        isReceiving = true;
        sendToDev(key);
        setSuccess(0, "runOnUiThread");
        LogUtils.i("全关", "全关");

        // 发送数据，发送超时
        mHandler.postDelayed(RSend, overTime);
    }

    /**
     * Rescans: clears the found devices and rows, then either enables Bluetooth and lets ROpenBLE
     * check after overTime, or scans directly.
     */
    public void findBlue() {
        mypDialog = DialogLoading.show(this, "正在加载...",
                false, null);
        // Once compareDev or RFinder has handed data to the adapter, this also clears the rows the
        // adapter shows.
        data.clear();
        findList.clear();
        blueDevAdapter.notifyDataSetChanged();
        if (!mBluetoothAdapter.isEnabled()) {
            //打开蓝牙
            mBluetoothAdapter.enable();
            mHandler.postDelayed(ROpenBLE, overTime);
        } else {
            scanLeDevice(true);
        }
    }

    /**
     * Message 0 sets the status text, 1 parses the collected reply, 2 sets the status text and
     * plays the failure sound, and 3 shows the link-lost error. Nothing runs once the activity in
     * the weak reference has been collected.
     */
    public class MyHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity activity = mActivityReference.get();

            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // 显示提示内容
                        String content = (String) msg.obj;
                        connect_devState.setText(content);
                        break;
                    case 1:
                        // 数据接收完成
                        final String zhiL = strbuf.toString();
                        LogUtils.i("收到的返回指令", "返回a---" + zhiL);
                        // Replies not starting with DF are ignored, except that the dialog is
                        // dismissed.
                        if (zhiL.startsWith("DF")) {
                            if (zhiL.startsWith("DFDF00012101")) {
                                // 查询指令返回
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the 14th hex character of the reply. Example:
                                        // DFDF0001210102 gives 2, so keyState becomes 1; the
                                        // characters 1, 2, 3 and F map to 0, 1, 2 and 3, and
                                        // anything else maps to -1.
                                        String state_str = zhiL.substring(13, 14);
                                        int key_val = -1;
                                        if (state_str.equals("1")) {
                                            key_val = 0;
                                        } else if (state_str.equals("2")) {
                                            key_val = 1;
                                        } else if (state_str.equals("3")) {
                                            key_val = 2;
                                        } else if (state_str.equals("F")) {
                                            key_val = 3;
                                        }

                                        LogUtils.i("连接返回", "连接返回");
                                        HashMap<String, Object> tempMap = data.get(index);
                                        tempMap.put("keyState", key_val);
                                        data.set(index, tempMap);
                                        blueDevAdapter.notifyDataSetChanged();
                                        // Only this branch cancels RConnect; the three command
                                        // branches cancel RSend.
                                        mHandler.removeCallbacks(RConnect);
                                    }
                                });
                            } else if (zhiL.startsWith("DFDF00012002")) {
                                // 开放同行
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sets keyState 1 here and 2 and 0 in the next two
                                        // branches, the same values the query reply gives for the
                                        // characters 2, 3 and 1; sound key 3 is the success clip.
                                        HashMap<String, Object> tempMap = data.get(index);
                                        tempMap.put("keyState", 1);
                                        data.set(index, tempMap);
                                        blueDevAdapter.notifyDataSetChanged();
                                        playSound(3, 0);
                                        //上传使用情况
                                        try {
                                            // If blueid is missing this throws, but the exception
                                            // is only printed, so the RSend cancel below still
                                            // runs.
                                            String blueid = tempMap.get("blueid").toString();
                                            // The second argument differs by branch: 1 here, 0 for
                                            // the DFDF00012003 reply and 2 for the DFDF00012001
                                            // reply.
                                            httpPresent.upLoadUse(blueid, 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mHandler.removeCallbacks(RSend);
                                    }
                                });

                            } else if (zhiL.startsWith("DFDF00012003")) {
                                // 禁止同行
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, Object> tempMap = data.get(index);
                                        tempMap.put("keyState", 2);
                                        data.set(index, tempMap);
                                        blueDevAdapter.notifyDataSetChanged();
                                        playSound(3, 0);
                                        //上传使用情况
                                        try {
                                            String blueid = tempMap.get("blueid").toString();
                                            httpPresent.upLoadUse(blueid, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mHandler.removeCallbacks(RSend);
                                    }
                                });

                            } else if (zhiL.startsWith("DFDF00012001")) {
                                // 摇摇同行
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, Object> tempMap = data.get(index);
                                        tempMap.put("keyState", 0);
                                        data.set(index, tempMap);
                                        blueDevAdapter.notifyDataSetChanged();
                                        playSound(3, 0);
                                         //上传使用情况
                                        try {
                                            String blueid = tempMap.get("blueid").toString();
                                            httpPresent.upLoadUse(blueid, 2);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mHandler.removeCallbacks(RSend);
                                    }
                                });
                            } else {
                                // 未识别的返回指令
                                ToastUtil.ShowError(BlueControlActivity.this, "设置失败", Toast.LENGTH_LONG);
                                playSound(2, 0);
                            }
                        }
                        // Dismissed for every reply, recognised or not.
                        dismissDialog();
                        break;
                    case 2:
                        // 处理搜索蓝牙设备异常代码
                        String contentVal = (String) msg.obj;
                        connect_devState.setText(contentVal);
                        playSound(2, 0);
                        break;
                    case 3:
                        ToastUtil.ShowError(BlueControlActivity.this, "设备失去连接，请重新连接", Toast.LENGTH_LONG);
                        break;
                }
            }
        }
    }

    private void setSuccess(int tag, String frome) {
        // Synchronized on the activity, the same lock that getSuccess uses.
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
     * Searches every service for characteristics whose UUID string equals uuid. For each match it
     * enables notifications, makes that characteristic target_chara and posts the status query 10
     * ms later. Null input does nothing.
     */
    @SuppressLint("NewApi")
    @TargetApi(18)
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices != null) {
            for (BluetoothGattService gattService : gattServices) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().toString().equals(uuid)) {
                        // 开启该特征的通知，并记为发送目标
                        try {
                            mBLE.setCharacteristicNotification(gattCharacteristic, true);
                            target_chara = gattCharacteristic;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final byte[] key = Util.hex2byte("EFEF00002001FEFE");

                        LogUtils.i("查询指令", "查询指令");
                        mHandler.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        // sendToDev runs on the main thread through mHandler, so
                                        // its 250 ms sleep blocks that thread.
                                        sendToDev(key);
                                    }
                                }, 10);
                    }
                }
            }
        }
    }

    /**
     * Splits a length into full 20-byte chunks and a remainder. Example: 45 gives {2, 5}, and 40
     * gives {2, 0}.
     */
    public int[] dataSeparate(int len) {

        int[] lens = new int[2];
        lens[0] = len / 20;
        lens[1] = len - lens[0] * 20;
        return lens;
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length
                + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0,
                byte_1.length);
        System.arraycopy(byte_2, 0, byte_3,
                byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * Copies count bytes starting at begin; begin + count must not exceed src.length, or arraycopy
     * throws.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    @SuppressLint("NewApi")
    public void sendToDev(byte[] val) {

        int delayTime = 250;
        // With no discovered characteristic only the status text is set; isSuccess stays 0, so the
        // pending timeout later reports failure.
        if (target_chara == null) {
            Message msg = new Message();
            msg.obj = "没有可用的服务";
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            int m;
            int len = val.length;
            if (len <= 20) {
                try {
                    Thread.sleep(delayTime);
                    target_chara.setValue(val);
                    mBLE.writeCharacteristic(target_chara);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 超过20字节时分包发送
                if ((len % 20) == 0) {
                    m = len / 20;
                    for (int i = 0; i < m; i++) {
                        byte[] partMul = subBytes(val, i * 20, 20);
                        // An exception from the sleep or the write is printed, and the remaining
                        // chunks are still tried.
                        try {
                            Thread.sleep(delayTime);
                            target_chara.setValue(partMul);
                            mBLE.writeCharacteristic(target_chara);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    m = len / 20 + 1;
                    for (int i = 0; i < m; i++) {
                        if (i < (m - 1)) {
                            byte[] partMul = subBytes(val, i * 20, 20);
                            try {

                                Thread.sleep(delayTime);
                                target_chara.setValue(partMul);
                                mBLE.writeCharacteristic(target_chara);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (i == (m - 1)) {
                            // The last chunk takes the remainder, len - i * 20, which here is
                            // between 1 and 19 bytes.
                            byte[] partMul_final = subBytes(val, i * 20, len - i * 20);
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
    }


    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {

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

    /**
     * Static pool shared by the static playSound; loaded in InitSound and released in onDestroy.
     */
    static SoundPool sp = null;// 声明一个SoundPool
    static HashMap<Integer, Integer> spMap = null;// 定义一个HashMap用于存放声音

    /**
     * Loads three clips under keys 1, 2 and 3; MyHandler plays 3 after a recognised command reply
     * and 2 on failures.
     */
    public void InitSound() {
        // 第一个参数：同时播放数据流的最大个数。
        // 第二个参数：流的类型
        // 第三个参数：采样率转换质量，当前没有效果，使用0作为默认值。
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        spMap = new HashMap<Integer, Integer>();
        // 第一个参数：上下文
        // 第二个参数：资源Id
        // 第三个参数：优先级
        spMap.put(1, sp.load(this, R.raw.play, 1));
        spMap.put(2, sp.load(this, R.raw.fail, 1));
        spMap.put(3, sp.load(this, R.raw.success, 1));
    }

    /**
     * Plays the clip under key sound on both channels at the current music-stream volume divided
     * by its maximum. Example: volume 6 of 15 plays at 0.4. number is the loop count, and any
     * failure, such as an unknown key, is only printed.
     */
    public static void playSound(int sound, int number) {
        try {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            float volumnRatio = volumnCurrent / audioMaxVolumn;
            // 第一个参数spinkey
            // 第二个参数leftVolum 左声道(0.0-1.0)
            // 第三个参数rightVolum 右声道 (0.0-1.0)
            // 第四个参数priority 优先级 1：最初优先级
            // 第五个参数Loop 循环次数 0：不循环 -1：循环
            // 第六个参数Rate：回放率0.5-2.0 之间（1为正常的）
            sp.play(spMap.get(sound), // 播放的音乐Id
                    volumnRatio,// 左声道
                    volumnRatio,// 右声道
                    1, // 优先级，0为最低
                    number, // 循环次数，0无不循环，-1无永远循环
                    1); // 回放速度 0.5 ~ 2.0
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            scanLeDevice(false);
        }
        unregisterReceiver(bluetoothState);
        findList.clear();
        data.clear();
        getDevList.clear();

        sp.release();

        disConnnect();
        mBLE = null;
    }

    /**
     * Any exception from dismissing is swallowed, so this can be called when no dialog was shown.
     */
    public void dismissDialog() {
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e) {

        }
    }
}
