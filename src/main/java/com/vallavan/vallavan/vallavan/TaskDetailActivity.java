/*
 * Shows one patrol task's detail (state, plan name, time and a list of locations with their
 * photos) and lets the user take, view, delete and upload photos. Task info is fetched through
 * VallaVanDetailPresent and comes back in setViewDataChange, which merges each location's
 * comma-separated server photo urls with rows stored locally through LitePal (MyLitePal) into the
 * shared data list shown by TaskDetailAdapter, ending each location's photos with an empty
 * take-photo slot. The adapter calls back into cameraPic, myDelPic and submitPic. A photo goes
 * from the camera to TaskPicActivity, and onActivityResult then rebuilds that location's entry.
 * Uploads start in UploadPicBean and are continued one row at a time from the presenter callbacks,
 * which mark rows in the local table and re-read the task; leaving goes through timeExit, which
 * asks for confirmation just after the patrol window has closed.
 */
package com.vallavan.vallavan.vallavan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.TaskDetailAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.entity.StateBean;
import com.vallavan.vallavan.entity.TaskInfoBean;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.present.VallaVanDetailPresent;
import com.vallavan.vallavan.set.PhotoViewerShowActivity;
import com.vallavan.vallavan.utils.DateUtil;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.GsonTools;
import com.vallavan.vallavan.utils.InternetUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.PicFilUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Listens to TaskDetailAdapter.upPic for photo taps, deletes and submits, and is the TViewUpdate
 * view of both presenters, so every presenter result comes back through the setView methods below,
 * told apart by Message.what.
 */
public class TaskDetailActivity extends BaseActivity implements TaskDetailAdapter.upPic, TViewUpdate{
    private FgmtNavTitle fgmtNavTitle;
    private FragmentManager fm;
    private LinearLayout ll_noData,ll_haveData;
    private TextView txt_state,txt_content,txt_time,txt_upload;
    private ListView recycle_content;
    private TaskDetailAdapter detailAdapter;
    /**
     * Also passed to PicFilUtils.startActionCapture. onActivityResult turns its OK result into a
     * TaskPicActivity launch, while onRequestPermissionsResult ignores this code.
     */
    private static final int RCODE = 1;//调起相机
    /**
     * Serves two separate requests: the CAMERA permission request in startPic and the
     * TaskPicActivity launch in onActivityResult. They arrive in different callbacks, so sharing
     * the value does not mix them up.
     */
    private static final int PICRESULT = 2;
    /**
     * One map per location, in the order of infoBean.getList(), with keys pic, location,
     * locationid, locationstate and sorttime. pic holds photo maps with url, id, imgPath and
     * locationstate, and its last entry is the empty take-photo slot. The adapter holds this same
     * list object, so replaced entries show after notifyDataSetChanged.
     */
    private List<Map<String,Object>> data;
    /**
     * Capture target from the latest startPic. It must last until the camera returns, which is why
     * onSaveInstanceState stores it.
     */
    private File file;
    /**
     * Folder under the external storage root that startPic and the permission callback create when
     * missing and write captured photos into.
     */
    private static final String IMAGE_FILE_NAME_NEW="/vallavan/";
    /**
     * Index into data of the location whose photo slot was last tapped. cameraPic sets it and
     * onActivityResult reads it to pick the entry to rebuild.
     */
    private int position;
    /**
     * Index of the tapped photo within that location's pic list, forwarded to TaskPicActivity as
     * posPic.
     */
    private int posPic;
    private TextView no_internet;
    private RelativeLayout rela_title;
    //声明网络请求类
    private VallaVanDetailPresent present;
    /**
     * Last task info received. onActivityResult reads its location list to rebuild one entry, so
     * it is saved with the instance state.
     */
    private TaskInfoBean infoBean;
    /**
     * id comes from the launching intent and is the only key sent to getTaskInfo. planid is filled
     * from the task info and sent both as roadsid to TaskPicActivity and as planid in task
     * records.
     */
    private String id,planid;//计划id
    /**
     * Starts as the intent value and is replaced by the server's value in setViewDataChange. A
     * value of 3 blocks photos in picDialog.
     */
    private int taskstate;
    /**
     * All filled from the task info in setViewDataChange, so they are null until the first
     * response. The capture hand-off and the record request read them.
     */
    private String communityid,propertyid,jobid,routeid,taskid;
    private String tasktime;
    private XgBaseApp xgBaseApp;
    private boolean isSuccess =true;
    /**
     * Holds the upload pass state that this activity reads and advances: isCancle, noUploadPic,
     * noUplodPic and isLiuLiangClick.
     */
    private UploadPicBean uploadPicBean;//上传相关方法类
    /**
     * Millisecond values from the intent: the patrol window bounds and a currentTime value.
     * timeExit and picDialog compare them with the clock at the moment of the tap.
     */
    private long startTime,endTime,currentTime;
    private Intent intent;
    private NoticePresent noticePresent;
    /**
     * JSON object with the single key id, built once in initData. It is reused for every later
     * getTaskInfo refresh and put into each upload request map.
     */
    private String params;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        LogUtils.i("TaskDetailActivity","onCreate");
        // The order matters: initTitle reads the intent extras that initView hands to the adapter
        // and that initData sends to the server.
        initTitle();
        initView();
        initData();
        initListener();
        // Back from the camera after the system recreated this screen: the capture target and
        // the task shown are taken from the saved state.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
            position = savedInstanceState.getInt("position");
            posPic = savedInstanceState.getInt("posPic");
            infoBean = (TaskInfoBean) savedInstanceState.getSerializable("infoBean");
            // Message.obtain with what 0 and the bean as obj replays a successful task-info
            // response. data is rebuilt for the restored position without waiting for the
            // getTaskInfo request started in initData, and onActivityResult, which runs after
            // onCreate when the camera returns, can then index it.
            if (infoBean != null) {
                setViewDataChange(Message.obtain(null, 0, infoBean));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
        outState.putInt("position", position);
        outState.putInt("posPic", posPic);
        outState.putSerializable("infoBean", infoBean);
    }

    private void initTitle() {
        // A missing long extra becomes 0 and a missing taskstate becomes 0.
        intent = getIntent();
        id = intent.getStringExtra("id");
        tasktime = intent.getStringExtra("tasktime");
        startTime = intent.getLongExtra("startTime",0);
        endTime = intent.getLongExtra("endTime",0);
        currentTime = intent.getLongExtra("currentTime",0);
        taskstate = intent.getIntExtra("taskstate",0);
        
        fm=getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("巡更任务明细");
        fgmtNavTitle.setRightTxVDisplay(View.VISIBLE);
        fgmtNavTitle.setRightTxVContent("问题反馈",getResources().getColor(R.color.xunbg));
        
        // The left button goes through the same time check as the back key. The right text opens
        // NewFeedBackActivity through startActAnim.
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View v) {
            
            }

            @Override
            public void onLeftBtnEvent(View v) {
                timeExit();

            }
            
            @Override
            public void onRightTxVEvent(View v) {
                Intent feedIntent = new Intent(TaskDetailActivity.this, NewFeedBackActivity.class);
                startActAnim(feedIntent);
            }
        });
    }

    //重写返回键点击事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key event other than ACTION_UP runs timeExit and is consumed, so the default back
        // handling never sees the down event. Every other event, the back ACTION_UP included, goes
        // through the normal dispatch.
        boolean flag=true;
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()!=KeyEvent.ACTION_UP){
            timeExit();
        }else{
            flag=super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Chooses between a confirmation dialog and leaving at once. The dialog shows only when
     * currentTime is not past endTime and the tap falls after endTime but no later than endTime +
     * StateBean.myTime. Example with startTime 100, endTime 200 and myTime 50: with currentTime
     * 150, a tap at 230 gives 30 ≤ 50 and shows the dialog, while a tap at 190 or 260 leaves
     * directly. With currentTime past endTime it always leaves directly.
     */
    private void timeExit() {
        long clickTime = System.currentTimeMillis();//获取当前时间点
        if (currentTime < startTime) {//点击时还未开始
            if (clickTime > endTime && clickTime - endTime <= StateBean.myTime) {//点击时已经结束
                exitDialog();
            } else {
                exitAct();
            }
        } else if (currentTime >= startTime && currentTime <= endTime) {
            if (clickTime > endTime && clickTime - endTime <= StateBean.myTime) {//点击时已经结束
                exitDialog();
            } else {
                exitAct();
            }
        } else {
            exitAct();
        }
    }
//弹出确认退出Dialog
private void exitDialog() {
    final LayoutInflater inflater = LayoutInflater.from(this);
    // show() is called before the window is resized and its content replaced. AlertDialog installs
    // its own layout when first shown, and that layout would cover content set earlier.
    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

    final Window window = alertDialog.getWindow();
    if (window != null) {
        //设置居中
        window.setGravity(Gravity.CENTER);
    }
    alertDialog.show();
    // Not cancelable, so a tap outside the dialog or the back key does not close it; only its two
    // buttons do.
    alertDialog.setCancelable(false);
    WindowManager wm = this.getWindowManager();
    Display d = wm.getDefaultDisplay();
    WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
    // Stretches the dialog to the full display width.
    p.width = d.getWidth();
    alertDialog.getWindow().setAttributes(p);
    // Reuses the network-check layout: its message view gets the exit warning, tv_back confirms
    // leaving and tv_retry cancels.
    final View submitLayout = inflater.inflate(R.layout.check_network, null);
    //退出提示
    TextView txt = submitLayout.findViewById(R.id.no_internet);
    txt.setText("警告：退出将结束当前巡更");
    //确定退出
    final TextView yes = submitLayout.findViewById(R.id.tv_back);
    //取消退出
    final TextView cancle = submitLayout.findViewById(R.id.tv_retry);

    RelativeLayout rel_bg = submitLayout.findViewById(R.id.rel_bg);
    rel_bg.setBackgroundColor(getResources().getColor(R.color.white));
    alertDialog.getWindow().setContentView(submitLayout);//加载布局
    // The dialog is dismissed before exitAct so it is not left showing over the screen being left.
    yes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            //正常退出当前页面
            exitAct();
        }
    });
    cancle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
        }
    });
}

    private void initView() {
        // Both presenters get this activity as their view, so their results come back through the
        // TViewUpdate methods.
        xgBaseApp = (XgBaseApp) getApplication();
        present = new VallaVanDetailPresent(this,this);
        noticePresent = new NoticePresent(this,this);
        ll_haveData = findViewById(R.id.ll_haveData);
        ll_noData = findViewById(R.id.ll_noData);
        txt_state = findViewById(R.id.txt_state);
        txt_content = findViewById(R.id.txt_content);
        txt_time = findViewById(R.id.txt_time);
        txt_upload = findViewById(R.id.txt_upload);
        recycle_content = findViewById(R.id.recycle_content);

        rela_title = findViewById(R.id.rela_title);
        rela_title.setBackgroundColor(getResources().getColor(R.color.white));
        data = new ArrayList<>();
        detailAdapter = new TaskDetailAdapter(this);
        detailAdapter.setUpPic(this);
        // taskid has not been assigned yet at this point. setViewDataChange gives the adapter
        // planid and the loaded taskid once the task arrives.
        detailAdapter.setData(data,id,taskid,taskstate);
        recycle_content.setAdapter(detailAdapter);

        uploadPicBean = new UploadPicBean(this);
    }

    private void initData() {
        txt_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_gray), null, null, null);
        txt_time.setText(tasktime);
        // The first request passes "0". The refreshes in the callbacks pass "1" with the same
        // params string.
        Map<String, String> map = new HashMap<>();
        map.put("id",id);
        params = GsonTools.toJson(map);
        present.getTaskInfo("0", "http://service.example/patrolling/getTaskInfo", params);
    }

    private void initListener() {
        txt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload-all request. submitType 1 with an empty locationid makes the callbacks
                // count every local row of the task when they check whether the pass is complete.
                Map<String, Object> map = new HashMap<>();
                map.put("currentTime",currentTime);
                map.put("startTime",startTime);
                map.put("endTime",endTime);
                map.put("isChongShi",false);
                map.put("submitType",1);//一键上传
                map.put("locationid","");//地点一览的id
                map.put("taskid",taskid);
                map.put("params",params);
                //判断提交为提交一键上传，判断网络请求
                uploadPicBean.clickUploadBefore(TaskDetailActivity.this,map);

            }
        });
    }

    //删除图片
    @Override
    public void myDelPic(int pos, int position) {

        // pos indexes the photo and position the location (the parameter hides the field of the
        // same name). The photo is removed from the shared pic list in place. The location's map
        // is then replaced by a new one holding that same list, with location, locationid,
        // locationstate and sorttime turned into strings. Example: pic [A, B, slot] with pos 1
        // becomes [A, slot].
        List<Map<String,Object>> picData = (List<Map<String, Object>>) data.get(position).get("pic");
        picData.remove(pos);
        Map<String,Object> objectMap = data.get(position);
        Map<String,Object> map_zong = new HashMap<>();
        map_zong.put("pic",picData);
        map_zong.put("location",objectMap.get("location").toString());
        map_zong.put("locationid",objectMap.get("locationid").toString());
        map_zong.put("locationstate",objectMap.get("locationstate").toString());
        map_zong.put("sorttime",objectMap.get("sorttime").toString());
        data.set(position,map_zong);
    }

    @Override
    public void cameraPic(final int posi,final int pos) {
        position = posi;
        posPic = pos;
        LogUtils.i("点击拍照",position+"  "+posPic);
        //进入查看大图，把拍照的图片局存显示（）
        List<Map<String, Object>> picData = (List<Map<String, Object>>) data.get(posi).get("pic");
        // locationstate may be the Integer 1 from setViewDataChange or the string "1" after an
        // entry is rebuilt, so it is compared as text.
        if (data.get(posi).get("locationstate").toString().equals("1")) {
            // Local rows are loaded for the whole task and filtered here by stripid, which holds
            // the location id.
            List<MyLitePal> litepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
            List<MyLitePal> litepalStrip = new ArrayList<>();
            String locationid = data.get(posi).get("locationid").toString();
            for (int w = 0; w < litepal.size(); w++) {
                if (litepal.get(w).getStripid().equals(locationid)) {
                    litepalStrip.add(litepal.get(w));
                }
            }
            //原数据处的list
            List<Map<String, Object>> urlPicData = (List<Map<String, Object>>) data.get(posi).get("pic");
            //网络数据未上传成功，本地上传成功数据还原
            if (litepalStrip.size() > 0) {
                // picData and urlPicData are the same list from data. A local row whose url and
                // local path match no entry is put into it before the take-photo slot, shown by
                // its local path, and the addition stays in data.
                for (int j = 0; j < litepalStrip.size(); j++) {
                if (urlPicData.size() > 0&&urlPicData!=null) {
                        boolean flag = false;
                        for (int n = 0; n < urlPicData.size(); n++) {
                            if (urlPicData.get(n).get("url").equals(litepalStrip.get(j).getUrl())
                                    || urlPicData.get(n).get("imgPath").equals(litepalStrip.get(j).getPicurl())) {
                                flag = true;
                            }
                        }
                        if (!flag) {
                            HashMap<String, Object> picMap = new HashMap<>();
                            picMap.put("imgPath", litepalStrip.get(j).getPicurl());
                            picMap.put("id", "");
                            picMap.put("url", "");
                            picMap.put("locationstate", "0");
                            // Example: [A, slot] with one unmatched local row B becomes [A, B,
                            // slot], so the slot moves from index 1 to 2.
                            picData.add(picData.size() - 1, picMap);
                        }
                    }
                }
            }
            // The check runs after the merge, so pos is compared with the grown list: with [A, B,
            // slot], pos 2 opens the camera and pos 0 or 1 opens the viewer.
            if (pos == picData.size() - 1) {//拍照
                picDialog();
            } else {
                ArrayList<String> urlS = new ArrayList<>();
                // The viewer list skips the trailing slot. Each entry uses its server url, or its
                // local imgPath when url is empty.
                for (int i = 0; i < picData.size() - 1; i++) {
                    String url = "";
                    //地址
                    if (picData.get(i).get("url").toString().isEmpty()) {
                        url = picData.get(i).get("imgPath").toString();
                    } else {
                        url = picData.get(i).get("url").toString();
                    }
                    if (url.length() > 4 && url.indexOf("http") == 0) {
                        //网络图片直接使用
                    } else {
                        url = "file://" + url;
                    }
                    urlS.add(url);
                }

                Intent intent = new Intent(TaskDetailActivity.this, PhotoViewerShowActivity.class);
                // The tapped index matches the viewer list because the only entry skipped is the
                // slot, and it is last.
                intent.putExtra("position", pos);
                intent.putStringArrayListExtra("imgurl", urlS);
                startActivity(intent);
            }
        } else {//未巡更表数据展示
            //获取本地所有数据
            List<MyLitePal> litepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
            List<MyLitePal> litepalStrip = new ArrayList<>();
            for (int w = 0; w < litepal.size(); w++) {
                if (litepal.get(w).getStripid().equals(data.get(posi).get("locationid").toString())) {
                    litepalStrip.add(litepal.get(w));
                }
            }
            if (pos == litepalStrip.size()) {
                picDialog();
            } else {
                ArrayList<String> urlS = new ArrayList<>();
                // Each local picurl becomes a file URI unless it already starts with http.
                for (int i = 0; i < litepalStrip.size(); i++) {
                    String url = litepalStrip.get(i).getPicurl();
                    if (url.length() > 4 && url.indexOf("http") == 0) {
                    
                    } else {
                        url = "file://" + url;
                    }
                    urlS.add(url);
                }
                Intent intent = new Intent(TaskDetailActivity.this, PhotoViewerShowActivity.class);
                intent.putExtra("position", pos);
                intent.putStringArrayListExtra("imgurl", urlS);
                startActivity(intent);
            }
        }
    }

    @Override
    public void submitPic(String locationid) {//提交，判断网络
        Map<String, Object> map = new HashMap<>();
        map.put("currentTime",currentTime);
        map.put("startTime",startTime);
        map.put("endTime",endTime);
        map.put("isChongShi",false);
        map.put("submitType",2);//拍照上传
        map.put("locationid",locationid);//地点一览的id
        map.put("taskid",taskid);
        map.put("params",params);
        uploadPicBean.clickUploadBefore(this,map);

    }

    //拍照之前判断是否可拍照(时间判断）
    private void picDialog() {
        // setViewDataChange shows 3 as ended, and no photo is allowed then, whatever the clock
        // says.
        if (taskstate == 3) {//3代表已结束
            ToastUtil.ShowError(this,"任务已过，不能进行拍照",1);
            return;
        }
        long clickTime = System.currentTimeMillis();//获取当前时间点
        // Example with startTime 100, endTime 200 and myTime 50. If currentTime was before the
        // window, a tap at 150 or 230 opens the camera and a tap at 90 or 260 shows the
        // not-started message. If currentTime was inside the window, any tap up to 250 opens the
        // camera. If currentTime was past endTime, the camera is refused.
        if (currentTime < startTime) {//点击时还未开始
            if (clickTime <= endTime && clickTime >= startTime){
                LogUtils.i("拍照11","小于1");
                startPic();
            }else if (clickTime > endTime && clickTime - endTime <= StateBean.myTime) {//点击时已经结束
                //允许拍照
                LogUtils.i("拍照11","小于2");
                startPic();
            } else {
                LogUtils.i("拍照11","小于3");
                ToastUtil.ShowError(this,"巡更时间还未开始",1);//点击时还未开始,提示
            }
        } else if (currentTime >= startTime && currentTime <= endTime) {
            // Only the upper bound is checked in this branch, so a tap before endTime also passes.
            if (clickTime - endTime <= StateBean.myTime) {
                LogUtils.i("拍照22","大于1");
                startPic();
            }else{
                LogUtils.i("拍照22","大于2");
                ToastUtil.ShowError(this,"巡更时间已过，不能进行拍照",1);//点击时已经结束
            }
        } else {
            ToastUtil.ShowError(this,"巡更时间已过，不能进行拍照",1);
        }
    }

    /**
     * Both routes to the camera (here and after a permission grant) build the target the same way.
     * They create the vallavan folder if needed, name the file after the current millisecond time
     * with .jpg, delete any file already there, and keep it in file before launching the capture.
     */
    private void startPic() {
        try {
            // Without CAMERA permission this only asks for it. If the user grants it,
            // onRequestPermissionsResult starts the capture under PICRESULT.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //申请CAMERA权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        PICRESULT);
            } else {
                // When hasSdcard() is false nothing is launched and no message is shown.
                if (hasSdcard()) {

                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        //执行拍照前，应该先判断SD卡是否存在
                        File path = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_NEW);
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        String mFileName = System.currentTimeMillis() + ".jpg";
                        file = new File(path, mFileName);
                        if (file.exists())
                            file.delete();
                        PicFilUtils.startActionCapture(TaskDetailActivity.this, file, RCODE);
                    }else{
                        ToastUtil.ShowError(getApplicationContext(),"没有存储卡",1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            //抛出异常显示提示信息
            ToastUtil.ShowError(getApplicationContext(),"应用相机权限受限,请在设置中启用",1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // RCODE is never used as a permission request code, so its case does nothing. For
        // PICRESULT, a grant repeats the capture steps of startPic, and a denial or an empty
        // result shows the permission message.
        switch (requestCode) {
            case RCODE:
                break;
            case PICRESULT:
//应用相机权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard()) {
                        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                            //执行拍照前，应该先判断SD卡是否存在
                            File path = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_NEW);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            String mFileName = System.currentTimeMillis() + ".jpg";
                            file = new File(path, mFileName);
                            if (file.exists())
                                file.delete();
                            PicFilUtils.startActionCapture(TaskDetailActivity.this, file, RCODE);
                        }else{
                            ToastUtil.ShowError(getApplicationContext(),"没有存储卡",1);
                        }
                    }

                } else {
                    ToastUtil.ShowError(getApplicationContext(),"应用相机权限受限,请在设置中启用",1);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //相机回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Two stages. The camera result (RCODE) forwards the captured file to TaskPicActivity with
        // the location and task ids. When that screen returns CAMERASUCCESS (PICRESULT), the
        // tapped location's photo list is rebuilt. Other result codes change nothing, so a
        // cancelled capture leaves the list as it was.
        switch (requestCode) {
            case RCODE:
                if (resultCode == RESULT_OK) {
                    if (hasSdcard()) {
                        Intent intent1 = new Intent();
                        intent1.setClass(TaskDetailActivity.this, TaskPicActivity.class);
                        // The photo is found through the file field, set in startPic or restored
                        // from saved state; the returned intent is not read.
                        intent1.putExtra("url",file.toString());
                        intent1.putExtra("position",position);//list一级位置
                        intent1.putExtra("posPic",posPic);//照片二级位置
                        // planid is sent under the key roadsid, and endTime under endtime below.
                        intent1.putExtra("roadsid",planid);//计划id
                        intent1.putExtra("locationid",data.get(position).get("locationid").toString());//地点id
                        intent1.putExtra("taskid",taskid);//任务id
                        intent1.putExtra("communityid",communityid);
                        intent1.putExtra("propertyid",propertyid);
                        intent1.putExtra("jobid",jobid);
                        intent1.putExtra("routeid",routeid);
                        intent1.putExtra("endtime",endTime);
                        startActivityForResult(intent1, PICRESULT);
                    } else {
                        ToastUtil.ShowError(TaskDetailActivity.this,"未找到存储卡，无法存储照片！",0);
                    }
                }
                break;
//照片页面返回
            case PICRESULT:
                if (resultCode == TaskPicActivity.CAMERASUCCESS) {//拍照成功
                    // A fresh list is built instead of editing the current one, so local rows
                    // added since the last build are picked up.
                    List<Map<String, Object>> picData = new ArrayList<>();

                    Map<String,Object> objectMap = data.get(position);
                    List<MyLitePal> litepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                    List<MyLitePal> litepalStrip = new ArrayList<>();
                    for (int w = 0; w < litepal.size(); w++) {
                        if (litepal.get(w).getStripid().equals(objectMap.get("locationid").toString())) {
                            litepalStrip.add(litepal.get(w));
                        }
                    }
                    // Server photos come from the last task info, not from data, so position has
                    // to line up with infoBean.getList(). setViewDataChange builds both in the
                    // same order.
                    String picStr = infoBean.getList().get(position).getPatrollingpics();
                    //先把后台请求回来的数据添加到list集合（网络端成功的巡更表）
                    if (!TextUtils.isEmpty(picStr)) {
                        // Example: "a,b" gives two entries with urls a and b. A local row whose
                        // url is b is skipped, and one whose url is c is added after them with its
                        // url, local id and local path.
                        String[] picSZ = picStr.split(",");
                        if (picSZ.length > 0) {
                            for (int j = 0; j < picSZ.length; j++) {
                                HashMap<String, Object> picMap = new HashMap<>();
                                picMap.put("imgPath", "");
                                picMap.put("id", "");
                                picMap.put("url", picSZ[j]);
                                picMap.put("locationstate", infoBean.getList().get(position).getLocationstate());
                                picData.add(picMap);
                            }

                            //网络数据未上传成功，本地上传成功数据还原
                            if (litepalStrip.size() > 0) {
                                for (int j = 0; j < litepalStrip.size(); j++) {
                                    boolean flag = false;
                                    for (int n = 0; n < picSZ.length; n++) {
                                        if (picSZ[n].equals(litepalStrip.get(j).getUrl())) {
                                            flag = true;
                                        }
                                    }
                                    if (!flag) {
                                        Map<String, Object> mapLitepal = new HashMap<>();
                                        mapLitepal.put("url", litepalStrip.get(j).getUrl());
                                        mapLitepal.put("id", litepalStrip.get(j).getId());
                                        mapLitepal.put("imgPath", litepalStrip.get(j).getPicurl());
                                        mapLitepal.put("locationstate", "0");
                                        picData.add(mapLitepal);
                                    }
                                }
                            }
                        }
                    } else {//巡更表还没有照片数据
                        // With no server photos, every local row of the location is listed,
                        // uploaded or not.
                        if (litepalStrip.size() > 0) {
                            for (int i = 0; i < litepalStrip.size(); i++) {
                                Map<String, Object> mapLitepal = new HashMap<>();
                                mapLitepal.put("url", litepalStrip.get(i).getUrl());
                                mapLitepal.put("id", litepalStrip.get(i).getId());
                                mapLitepal.put("imgPath", litepalStrip.get(i).getPicurl());
                                mapLitepal.put("locationstate", "0");
                                picData.add(mapLitepal);
                            }
                        }
                    }
                    //最后添加一个拍照
                    Map<String, Object> map = new HashMap<>();
                    // Empty url and imgPath mark this slot, and cameraPic treats the last index as
                    // the camera button.
                    map.put("url","");
                    map.put("id","");
                    map.put("imgPath","");
                    map.put("locationstate","0");
                    picData.add(map);

                    LogUtils.i("拍照返回",picData.toString()+"  "+position);
                        //最后大集合
                    Map<String, Object> map_zong = new HashMap<>();
                    map_zong.put("pic", picData);
                    map_zong.put("location", objectMap.get("location").toString());
                    map_zong.put("locationid", objectMap.get("locationid").toString());
                    map_zong.put("locationstate", objectMap.get("locationstate").toString());
                    map_zong.put("sorttime", objectMap.get("sorttime").toString());
                    // The new map replaces the old entry, and the adapter gets planid, as in
                    // setViewDataChange.
                    data.set(position, map_zong);
                    detailAdapter.setData(data,planid,taskid,taskstate);
                    detailAdapter.notifyDataSetChanged();
                }
                break;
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
        // Presenter results told apart by Message.what. 2 carries an uploaded photo's url with the
        // local row's keys and turns it into a task record. 3 carries a type flag for one location
        // and photo position and moves the upload pass on. When UploadPicBean.isCancle is set,
        // both only re-read the task.
        switch (msg.what) {
            case 2:
                if (!uploadPicBean.isCancle) {
                    HashMap<String, Object> mapAll = (HashMap<String, Object>) msg.obj;
                    String posPicAll = (String) mapAll.get("pos");
                    String roadsidAll = mapAll.get("roadsid").toString();
                    String stripidAll = mapAll.get("stripid").toString();
                    String time = mapAll.get("time").toString();
                    String url = mapAll.get("url").toString();
                    List<MyLitePal> litePalList = (List<MyLitePal>) mapAll.get("litePalList");
                    int submitType = (int) mapAll.get("submitType");
                    //提交，向后台请求数据
                    Map<String, String> params = new HashMap<>();
                    params.put("communityid", communityid);
                    params.put("propertyid", propertyid);
                    params.put("jobid",jobid);
                    params.put("routeid",routeid);
                    params.put("planid",planid);
                    params.put("locationid",stripidAll);
                    params.put("patrollingpics",mapAll.get("url").toString());
                    params.put("locationstate","1");
                    params.put("longitude","");
                    params.put("latitude","");
                    params.put("sorttime",""+DateUtil.stampToDate(System.currentTimeMillis()+""));//时间戳转时间类型
                    params.put("creater","");
                    params.put("taskid",taskid);
                    // submitType, the row list, the photo position and the row keys are handed to
                    // addTaskRecord together with the request body.
                    present.addTaskRecord(submitType,litePalList,posPicAll,url,1,"http://service.example/patrolling/addTaskRecord",GsonTools.toJson(params),roadsidAll,stripidAll,taskid);

                } else {
                    present.getTaskInfo("1","http://service.example//patrolling/getTaskInfo",params);
                }
                break;
            case 3:
                if (!uploadPicBean.isCancle) {
                    Map<String,Object> map = (Map<String, Object>) msg.obj;
                    String myType1 = map.get("type").toString();
                    String stripid = map.get("stripid").toString();
                    String pos = map.get("pos").toString();
                    int submitTypes = (int) map.get("submitType");
                    List<MyLitePal> litePalList2 = (List<MyLitePal>) map.get("litePalList");
                    if (myType1.equals("1")) {
                        //更新本地数据库上传时间，数量一致后下次再点击一键上传时，上传全部从本地取数据进行上传，可能上传失败，所以需要上传过的就不再上传，避免造成重复数据
                        //对服务器返回成功的，更新本地数据库，修改本地的状态，1，标明再次上传执行只上传这些未上传成功的
                        ContentValues valuesAll = new ContentValues();
                        valuesAll.put("isuplod", 1);
                        // Only the row for this task, location and photo position is marked. Rows
                        // marked 1 count as finished in the completion check below.
                        DataSupport.updateAll(MyLitePal.class, valuesAll, "taskid = ? and stripid = ? and pospic = ?", taskid,stripid, pos);
                        //判断是否全部图片都上传成功
                        List<MyLitePal> myLitepals = new ArrayList<>();
                        // The rows counted depend on the pass. Upload-all (1) counts all of the
                        // task's rows, and a per-location upload (2) counts this location's rows.
                        // Any other value leaves the list empty, and nothing further happens.
                        if(submitTypes==1){//更新图片数量，从数据库中取数据
                            myLitepals = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                        }else if(submitTypes==2){//拍照上传，当前点位一览所有图片
                            List<MyLitePal> mylitepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                            for (int w = 0; w < mylitepal.size(); w++) {
                                if(mylitepal.get(w).getStripid().equals(stripid)){
                                    myLitepals.add(mylitepal.get(w));
                                }
                            }
                        }
                        if(myLitepals!=null&&myLitepals.size()>0){
                            List<Integer> picState = new ArrayList<>();
                            List<Integer> picIsUplod = new ArrayList<>();
                            for (int i = 0; i < myLitepals.size(); i++) {
                                if(myLitepals.get(i).getState()==0){//所有需要上传的数据
                                    picState.add(myLitepals.get(i).getState());
                                }
                                if(myLitepals.get(i).getIsuplod()==1){
                                    picIsUplod.add(myLitepals.get(i).getIsuplod());
                                }
                            }
                            LogUtils.i("上传照片失败",picIsUplod.toString()+"    "+uploadPicBean.noUploadPic.size());
                            // The pass is complete when the marked rows equal
                            // UploadPicBean.noUploadPic in number. Example: noUploadPic holds 3
                            // rows and this is the third success, so 3 = 3; isuplod goes back to 0
                            // on every row of the table, not only this task's, and setViewRefresh
                            // gets the count of rows still in state 0.
                            if(picIsUplod.size()==uploadPicBean.noUploadPic.size()){//已全部上传完，刷新页面
                                //重置本地上传标记
                                ContentValues values1 = new ContentValues();
                                values1.put("isuplod", 0);
                                DataSupport.updateAll(MyLitePal.class, values1);
                                uploadPicBean.setViewRefresh(picState.size());
                                uploadPicBean.isLiuLiangClick = false;
                            }else{//没上传完
                                // Otherwise the index into litePalList2 moves on. The next row is
                                // sent only if it is still in state 0, and the network type
                                // decides whether it goes now.
                                uploadPicBean.noUplodPic++;//继续下一张
                                if (uploadPicBean.noUplodPic < litePalList2.size()) {
                                    int state = litePalList2.get(uploadPicBean.noUplodPic).getState();//根据状态从0开始上传；
                                    int pos1 = litePalList2.get(uploadPicBean.noUplodPic).getPospic();
                                    String time1 = litePalList2.get(uploadPicBean.noUplodPic).getTime() + "";
                                    // Inside this block taskid, communityid, propertyid, jobid and
                                    // routeid are the row's own values, hiding the activity's
                                    // fields.
                                    String taskid = litePalList2.get(uploadPicBean.noUplodPic).getTaskid();
                                    String roadsid = litePalList2.get(uploadPicBean.noUplodPic).getRoadsid();
                                    String communityid = litePalList2.get(uploadPicBean.noUplodPic).getCommunityid();
                                    String propertyid = litePalList2.get(uploadPicBean.noUplodPic).getPropertyid();
                                    String jobid = litePalList2.get(uploadPicBean.noUplodPic).getJobid();
                                    String routeid = litePalList2.get(uploadPicBean.noUplodPic).getRouteid();
                                    if (state == 0) {
                                        // Type 1 uploads at once. Types 2 to 5 upload only if
                                        // uploadPicBean.isLiuLiangClick is already set, otherwise
                                        // setViewMobileData is shown and no request is sent from
                                        // here. Any other value shows the no-network view.
                                        int NetType = InternetUtil.getNetworkState(this);
                                        if (NetType == 1) {
                                            LogUtils.i("UploadPicBean", "流量dialogUploadPicBean");
                                            LogUtils.i("循环上传照片", "for准备去上传");
                                            noticePresent.pictureUploadVallaVan(submitTypes, litePalList2, time1, 1, litePalList2.get(uploadPicBean.noUplodPic).getPicurl(), roadsid, litePalList2.get(uploadPicBean.noUplodPic).getStripid(),pos1,taskid,communityid,propertyid,jobid,routeid);
                                        } else if (NetType == 2 || NetType == 3
                                                || NetType == 4
                                                || NetType == 5) {
                                            if (uploadPicBean.isLiuLiangClick) {
                                                noticePresent.pictureUploadVallaVan(submitTypes, litePalList2, time1, 1, litePalList2.get(uploadPicBean.noUplodPic).getPicurl(), roadsid, litePalList2.get(uploadPicBean.noUplodPic).getStripid(),pos1,taskid,communityid,propertyid,jobid,routeid);
                                            } else {
                                                uploadPicBean.setViewMobileData();//弹出流量提示
                                            }
                                        } else {
                                            uploadPicBean.setViewNoNetwork();//没有网络
                                        }
                                    }
                                }
                            }
                            present.getTaskInfo("1","http://service.example//patrolling/getTaskInfo",params);
                        }
                    }
                } else {
                    present.getTaskInfo("1","http://service.example//patrolling/getTaskInfo",params);
                }
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what) {
            case 0://请求返回成功
                ll_haveData.setVisibility(View.VISIBLE);
                ll_noData.setVisibility(View.GONE);
                // data is cleared and refilled in place, because the adapter holds this same list.
                data.clear();

                infoBean = (TaskInfoBean) msg.obj;
                // These fields are set before the location loop, because it queries local rows by
                // taskid.
                this.communityid=infoBean.getCommunityid();
                this.propertyid=infoBean.getPropertyid();
                this.jobid=infoBean.getJobid();
                planid=infoBean.getPlanid();
                this.taskid=infoBean.getId();//上传图片带任务id
                //判断任务状态
                this.routeid = infoBean.getRouteid();
                taskstate = infoBean.getTaskstate();
                // States 1 and 2 show the upload button. Any other state, 3 included, hides it.
                if (taskstate == 1) {
                    txt_state.setText("  待办  ");
                    txt_state.setBackgroundResource(R.drawable.border_red);
                    txt_upload.setVisibility(View.VISIBLE);
                } else if (taskstate == 2) {
                    txt_state.setText("正在进行");
                    txt_state.setBackgroundResource(R.drawable.border_green);
                    txt_upload.setVisibility(View.VISIBLE);
                } else {
                    txt_state.setText(" 已结束 ");
                    txt_state.setBackgroundResource(R.drawable.border_gray);
                    txt_upload.setVisibility(View.GONE);
                }
                //加载，解析数据放入list,并放入适配器
                txt_content.setText(infoBean.getPlanname());
                if (infoBean.getList().size()>0&&infoBean.getList()!=null) {
                    for (int i = 0; i < infoBean.getList().size(); i++) {
                        List<Map<String,Object>> picData = new ArrayList<>();
                        int locationstate = infoBean.getList().get(i).getLocationstate();
                        String locationid = infoBean.getList().get(i).getLocationid();
                        // Locations in state 0 show only local photos, with url left empty, so
                        // cameraPic and the viewer fall back to the local path.
                        if (locationstate==0) {//未巡更表数据展示，本地数据还原
                            List<MyLitePal> litepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                            List<MyLitePal> litepalStrip = new ArrayList<>();
                            for (int w = 0; w < litepal.size(); w++) {
                                if (litepal.get(w).getStripid().equals(locationid)) {
                                    litepalStrip.add(litepal.get(w));
                                }
                            }
                            if(litepalStrip.size()>0){
                                for (int j = 0; j < litepalStrip.size(); j++) {
                                    HashMap<String, Object> picMap = new HashMap<>();
                                    picMap.put("imgPath", litepalStrip.get(j).getPicurl());//为了显示，把本地路径也存起来
                                    picMap.put("id", "");
                                    picMap.put("url", "");
                                    picMap.put("locationstate",locationstate);
                                    picData.add(picMap);
                                }
                            }

                        }else{
                            List<MyLitePal> litepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                            List<MyLitePal> litepalStrip = new ArrayList<>();
                            for (int w = 0; w < litepal.size(); w++) {
                                if (litepal.get(w).getStripid().equals(locationid)) {
                                    litepalStrip.add(litepal.get(w));
                                }
                            }

                                // Other states list the server urls first, then local rows whose
                                // url matches none of them, or all local rows when the server
                                // string is empty. Example: server "a,b" with local rows whose
                                // urls are b and empty gives [a, b, local, slot]. Local entries
                                // carry only imgPath, so they are shown from the device.
                                String picStr = infoBean.getList().get(i).getPatrollingpics();
                                //先把后台请求回来的数据添加到list集合（网络端成功的巡更表）
                                if (!TextUtils.isEmpty(picStr)) {
                                    String[] picSZ = picStr.split(",");
                                    if (picSZ.length > 0) {
                                        for (int j = 0; j < picSZ.length; j++) {
                                            HashMap<String, Object> picMap = new HashMap<>();
                                            picMap.put("imgPath", "");
                                            picMap.put("id", "");
                                            picMap.put("url", picSZ[j]);
                                            picMap.put("locationstate", locationstate);
                                            picData.add(picMap);
                                        }

                                        //网络数据未上传成功，本地上传成功数据还原
                                        if (litepalStrip.size() > 0) {
                                            for (int j = 0; j < litepalStrip.size(); j++) {
                                                boolean flag = false;
                                                for (int n = 0; n < picSZ.length; n++) {
                                                    if (picSZ[n].equals(litepalStrip.get(j).getUrl())) {
                                                        flag = true;
                                                    }
                                                }
                                                if (!flag) {
                                                    HashMap<String, Object> picMap = new HashMap<>();
                                                    picMap.put("imgPath", litepalStrip.get(j).getPicurl());
                                                    picMap.put("id", "");
                                                    picMap.put("url", "");
                                                    picMap.put("locationstate", "0");
                                                    picData.add(picMap);
                                                }
                                            }
                                        }
                                    }
                                } else {//巡更表还没有照片数据
                                if (litepalStrip.size() > 0) {
                                    for (int j = 0; j < litepalStrip.size(); j++) {
                                        HashMap<String, Object> picMap = new HashMap<>();
                                        picMap.put("imgPath", litepalStrip.get(j).getPicurl());
                                        picMap.put("id", "");
                                        picMap.put("url", "");
                                        picMap.put("locationstate", "0");
                                        picData.add(picMap);
                                    }
                                }
                                LogUtils.i("获得详情已寻到",picData.toString()+"   "+litepalStrip.size());

                            }

                        }
                        // Each location ends with this empty slot, which the adapter and cameraPic
                        // use as the camera button at the last index.
                        HashMap<String, Object> picMap = new HashMap<>();
                        picMap.put("url","");
                        picMap.put("id","");
                        picMap.put("imgPath","");
                        picMap.put("locationstate","0");
                        picData.add(picMap);

                        //大集合
                        Map<String,Object> map = new HashMap<>();
                        map.put("location", infoBean.getList().get(i).getLocation());//地名
                        map.put("locationid",locationid);
                        // Stored as an Integer here. myDelPic and onActivityResult store it as a
                        // String, which is why cameraPic compares it as text.
                        map.put("locationstate",locationstate);
                        map.put("pic",picData);
                        map.put("sorttime",infoBean.getList().get(i).getSorttime() );
                        data.add(map);
                    }
                    detailAdapter.setData(data,planid,taskid,taskstate);
                    detailAdapter.notifyDataSetChanged();
                }


                break;
            case 1://无数据
                ll_haveData.setVisibility(View.GONE);
                ll_noData.setVisibility(View.VISIBLE);
                break;
            // Same steps as what 3 in setViewContent, except that a finished pass calls setMyView
            // instead of setViewRefresh and the task is re-read after every such message,
            // cancelled or not.
            case 3:
                if (!uploadPicBean.isCancle) {
                    Map<String,Object> map = (Map<String, Object>) msg.obj;
                    String myType = map.get("type").toString();
                    String stripid = map.get("stripid").toString();
                    String pos = map.get("pos").toString();
                    int submitTypes = (int) map.get("submitType");
                    List<MyLitePal> litePalList = (List<MyLitePal>) map.get("litePalList");
                    if (myType.equals("1")) {
                        //更新本地数据库上传时间，数量一致后下次再点击一键上传时，上传全部从本地取数据进行上传，可能上传失败，所以需要上传过的就不再上传，避免造成重复数据
                        //对服务器返回成功的，更新本地数据库，修改本地的状态，1，标明再次上传执行只上传这些未上传成功的
                        ContentValues valuesAll = new ContentValues();
                        valuesAll.put("isuplod", 1);
                        DataSupport.updateAll(MyLitePal.class, valuesAll, "taskid = ? and stripid = ? and pospic = ?", taskid,stripid, pos);
                        //判断是否全部图片都上传成功
                        List<MyLitePal> myLitepals = new ArrayList<>();
                        if(submitTypes==1){//更新图片数量，从数据库中取数据
                            myLitepals = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                        }else if(submitTypes==2){//拍照上传，当前点位一览所有图片
                            List<MyLitePal> mylitepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                            for (int w = 0; w < mylitepal.size(); w++) {
                                if(mylitepal.get(w).getStripid().equals(stripid)){
                                    myLitepals.add(mylitepal.get(w));
                                }
                            }
                        }
                        if(myLitepals!=null&&myLitepals.size()>0){
                            List<Integer> picState = new ArrayList<>();
                            List<Integer> picIsUplod = new ArrayList<>();
                            for (int i = 0; i < myLitepals.size(); i++) {
                                if(myLitepals.get(i).getState()==0){//所有需要上传的数据
                                    picState.add(myLitepals.get(i).getState());
                                }
                                if(myLitepals.get(i).getIsuplod()==1){
                                    picIsUplod.add(myLitepals.get(i).getIsuplod());
                                }
                            }
                            if(picIsUplod.size()==uploadPicBean.noUploadPic.size()){//已全部上传完，刷新页面
                                //重置本地上传标记
                                ContentValues values1 = new ContentValues();
                                values1.put("isuplod", 0);
                                DataSupport.updateAll(MyLitePal.class, values1);
                                uploadPicBean.setMyView(picState.size());
                                uploadPicBean.isLiuLiangClick = false;
                            }else{//没上传完
                                uploadPicBean.noUplodPic++;//继续下一张
                                if (uploadPicBean.noUplodPic < litePalList.size()) {
                                    int state = litePalList.get(uploadPicBean.noUplodPic).getState();//根据状态从0开始上传；
                                    int pos1 = litePalList.get(uploadPicBean.noUplodPic).getPospic();
                                    String time1 = litePalList.get(uploadPicBean.noUplodPic).getTime() + "";
                                    String taskid = litePalList.get(uploadPicBean.noUplodPic).getTaskid();
                                    String roadsid = litePalList.get(uploadPicBean.noUplodPic).getRoadsid();
                                    String communityid = litePalList.get(uploadPicBean.noUplodPic).getCommunityid();
                                    String propertyid = litePalList.get(uploadPicBean.noUplodPic).getPropertyid();
                                    String jobid = litePalList.get(uploadPicBean.noUplodPic).getJobid();
                                    String routeid = litePalList.get(uploadPicBean.noUplodPic).getRouteid();
                                    if (state == 0) {
                                        int NetType = InternetUtil.getNetworkState(this);
                                        if (NetType == 1) {
                                            LogUtils.i("UploadPicBean", "流量dialogUploadPicBean");
                                            LogUtils.i("循环上传照片", "for准备去上传");
                                            noticePresent.pictureUploadVallaVan(submitTypes, litePalList, time1, 1, litePalList.get(uploadPicBean.noUplodPic).getPicurl(), roadsid, litePalList.get(uploadPicBean.noUplodPic).getStripid(),pos1,taskid,communityid,propertyid,jobid,routeid);
                                        } else if (NetType == 2 || NetType == 3
                                                || NetType == 4
                                                || NetType == 5) {
                                            if (uploadPicBean.isLiuLiangClick) {
                                                noticePresent.pictureUploadVallaVan(submitTypes, litePalList, time1, 1, litePalList.get(uploadPicBean.noUplodPic).getPicurl(), roadsid, litePalList.get(uploadPicBean.noUplodPic).getStripid(),pos1,taskid,communityid,propertyid,jobid,routeid);
                                            } else {
                                                uploadPicBean.setViewMobileData();//弹出流量提示
                                            }

                                        } else {
                                            uploadPicBean.setViewNoNetwork();//没有网络
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                present.getTaskInfo("1","http://service.example//patrolling/getTaskInfo",params);
                break;
            // One photo upload succeeded. The matching row gets state 1, the server url and
            // isuplod 1, so later builds match it against the server urls and the completion check
            // counts it.
            case 4://接受单个上传成功数据
                HashMap<String, Object> mapUp = (HashMap<String, Object>) msg.obj;
                String stripid1 = mapUp.get("stripid").toString();
                String type = mapUp.get("type").toString();
                String url = mapUp.get("url").toString();
                String posPic = mapUp.get("pos").toString();
                int submitType = (int) mapUp.get("submitType");
                List<MyLitePal> litePalList1 = (List<MyLitePal>) mapUp.get("litePalList");

                //对服务器返回成功的，更新本地数据库，修改本地的状态
                ContentValues valuesAll = new ContentValues();
                valuesAll.put("state", 1);
                valuesAll.put("url",url);
                valuesAll.put("isuplod", 1);
                DataSupport.updateAll(MyLitePal.class, valuesAll, "taskid = ? and stripid = ? and pospic = ?", taskid,stripid1, posPic);
                //判断是否全部图片都上传成功
                List<MyLitePal> myLitepal = new ArrayList<>();
                // Same scope as in the other callbacks: all of the task's rows for submitType 1,
                // this location's rows for 2.
                if(submitType==1){//更新图片数量，从数据库中取数据
                    myLitepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                }else if(submitType==2){//拍照上传，当前点位一览所有图片
                    List<MyLitePal> mylite = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                    for (int w = 0; w < mylite.size(); w++) {
                        if(mylite.get(w).getStripid().equals(stripid1)){
                            myLitepal.add(mylite.get(w));
                        }
                    }
                }
                if(myLitepal!=null&&myLitepal.size()>0){
                    List<Integer> picState = new ArrayList<>();
                    List<Integer> picIsUplod = new ArrayList<>();
                    for (int i = 0; i < myLitepal.size(); i++) {
                        if(myLitepal.get(i).getState()==0){//所有需要上传的待完成数据
                            picState.add(myLitepal.get(i).getState());
                        }
                        if(myLitepal.get(i).getIsuplod()==1){
                            picIsUplod.add(myLitepal.get(i).getIsuplod());
                        }
                    }

                    LogUtils.i("提交成功",picIsUplod.toString()+"   "+uploadPicBean.noUploadPic.size());
                    // When the pass is not cancelled and type is "1", the static
                    // UploadPicBean.picNum counter and the progress view advance before the
                    // completion check. Example: noUploadPic holds 2 rows. After the first
                    // success, 1 marked row ≠ 2, so noUplodPic moves on to the next row; after the
                    // second, 2 = 2 and the pass ends.
                    if (!uploadPicBean.isCancle) {
                        if (type.equals("1")) {
                            UploadPicBean.picNum++;
                            uploadPicBean.setViewProgress();
                            if(picIsUplod.size()==uploadPicBean.noUploadPic.size()){//已全部上传完
                                //重置本地上传标记
                                ContentValues values1 = new ContentValues();
                                values1.put("isuplod", 0);
                                DataSupport.updateAll(MyLitePal.class, values1);
                                uploadPicBean.setMyView(picState.size());
                                uploadPicBean.isLiuLiangClick = false;
                            }else{//没上传完
                                uploadPicBean.noUplodPic++;//上传成功后+1
                                if (uploadPicBean.noUplodPic < litePalList1.size()) {
                                    int state = litePalList1.get(uploadPicBean.noUplodPic).getState();//根据状态从0开始上传；
                                    int pos = litePalList1.get(uploadPicBean.noUplodPic).getPospic();
                                    String time1 = litePalList1.get(uploadPicBean.noUplodPic).getTime() + "";
                                    String taskid = litePalList1.get(uploadPicBean.noUplodPic).getTaskid();
                                    String roadsid = litePalList1.get(uploadPicBean.noUplodPic).getRoadsid();
                                    String communityid = litePalList1.get(uploadPicBean.noUplodPic).getCommunityid();
                                    String propertyid = litePalList1.get(uploadPicBean.noUplodPic).getPropertyid();
                                    String jobid = litePalList1.get(uploadPicBean.noUplodPic).getJobid();
                                    String routeid = litePalList1.get(uploadPicBean.noUplodPic).getRouteid();
                                    if (state == 0) {
                                        //为0才上传开始
                                        //最后再执行，先判断有无网络，网络为2g、3g则弹出窗口让用户选择。
                                        int NetType = InternetUtil.getNetworkState(this);
                                        if (NetType == 1) {
                                            LogUtils.i("UploadPicBean", "流量dialogUploadPicBean");
                                            LogUtils.i("循环上传照片", "for准备去上传");

                                            noticePresent.pictureUploadVallaVan(submitType, litePalList1, time1, 1, litePalList1.get(uploadPicBean.noUplodPic).getPicurl(), roadsid, litePalList1.get(uploadPicBean.noUplodPic).getStripid(),pos,taskid,communityid,propertyid,jobid,routeid);
                                        } else if (NetType == 2 || NetType == 3
                                                || NetType == 4
                                                || NetType == 5) {
                                            if (uploadPicBean.isLiuLiangClick) {
                                                noticePresent.pictureUploadVallaVan(submitType, litePalList1, time1, 1, litePalList1.get(uploadPicBean.noUplodPic).getPicurl(), roadsid, litePalList1.get(uploadPicBean.noUplodPic).getStripid(),pos,taskid,communityid,propertyid,jobid,routeid);
                                            } else {
                                                uploadPicBean.setViewMobileData();//弹出流量提示
                                            }
                                        } else {
                                            uploadPicBean.setViewNoNetwork();//没有网络
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // The task is re-read whenever the scope had rows, even for a cancelled pass.
                    present.getTaskInfo("1","http://service.example//patrolling/getTaskInfo",params);
                }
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
                showDialog(this);//弹出网络检测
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
    protected void onDestroy() {
        super.onDestroy();
        //销毁页面时，重置本地上传标记
        ContentValues values = new ContentValues();
        values.put("isuplod", 0);
        DataSupport.updateAll(MyLitePal.class, values);
    }
}
