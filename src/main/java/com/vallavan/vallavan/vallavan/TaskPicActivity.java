/*
 * Shows a photo passed in through the launching intent, stamped with the current time and squeezed
 * to about 200 KB, and lets the user retake it, save it to the gallery or submit it. Every image
 * path runs through urlToBitmap, which fills bitmapWater, the bitmap shared by the submit,
 * gallery-save and display code. A retake stores its capture target in file, and onActivityResult
 * reloads from that file. file survives recreation through onSaveInstanceState. Submitting writes
 * bitmapWater to disk as fileUrl, saves a MyLitePal record built from the intent's ids and returns
 * CAMERASUCCESS. setViewDataChange repeats that finish for presenter messages and reads the
 * fileUrl left by submit.
 */
package com.vallavan.vallavan.vallavan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.utils.DateUtil;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.PicFilUtils;
import com.vallavan.vallavan.utils.PicUtil;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Implements TViewUpdate so the NoticePresent built in initView can call back into the view
 * methods at the bottom of the class.
 */
public class TaskPicActivity extends BaseActivity implements TViewUpdate {

    private Intent intent;
    /**
     * url is the path of the first photo. The id strings are copied from the intent and are null
     * when an extra is absent.
     */
    private String url,roadsid,locationid,taskid,jobid,routeid;
    /**
     * Copied into the record as pos and pospic. Both default to 0 when the launcher omits them.
     */
    private int position,posPic;
    private LinearLayout title_btn_left;
    private TextView txt_giveup,txt_submit;
    private ImageView img_pic;

    /**
     * The watermarked, compressed bitmap now on screen. Each retake replaces it, and submit and
     * the gallery save always write this bitmap rather than the raw capture.
     */
    private Bitmap bitmapWater;
    private NoticePresent noticePresent;
    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;
    private RelativeLayout mytitle;
    private LinearLayout ll_background;
    private MyLitePal myLitePal;
    /**
     * file is the camera output target of the latest retake. fileUrl is the path returned by
     * PicUtil.saveBitmapFile on submit.
     */
    private  File file, fileUrl;
    private String communityid,propertyid;
    private long endtime;

    /**
     * Folder under the external storage root that receives retake captures. Both capture paths
     * create it with mkdirs when it is missing.
     */
    private static final String IMAGE_FILE_NAME_NEW = "/VallaVan/";
    /**
     * Serves as both the storage-permission request code and the capture request code. The two
     * don't collide because permission answers arrive in onRequestPermissionsResult and capture
     * results in onActivityResult.
     */
    private static final  int RCODE = 1;
    /**
     * Request code for the camera permission only. Its grant resumes the capture in
     * onRequestPermissionsResult.
     */
    private static final  int PICRESULT = 2;
    /**
     * Result code handed back to the caller on every finishing path, both the submit click and
     * presenter message cases 0 and 1.
     */
    public static int CAMERASUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_pic);
        // initView must run before initData, because initData ends in urlToBitmap, which draws
        // into img_pic.
        initView();
        initData();
        showSnackBar();
        initListener();
        // The capture target of a retake survives the system recreating this screen.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    private void initView(){
        noticePresent = new NoticePresent(this,this);
        title_btn_left = findViewById(R.id.title_btn_left);
        img_pic = findViewById(R.id.img_pic);
        txt_giveup = findViewById(R.id.txt_giveup);
        txt_submit = findViewById(R.id.txt_submit);
        mytitle = findViewById(R.id.mytitle);
        mytitle.setBackgroundColor(getResources().getColor(R.color.white));
        ll_background = findViewById(R.id.ll_background);
        ll_background.setBackgroundColor(getResources().getColor(R.color.black));
    }

    private void initData(){
        intent = getIntent();
        url = intent.getStringExtra("url");
        roadsid = intent.getStringExtra("roadsid");
        locationid = intent.getStringExtra("locationid");
        taskid = intent.getStringExtra("taskid");
        position = intent.getIntExtra("position",0);
        posPic = intent.getIntExtra("posPic",0);

        communityid = intent.getStringExtra("communityid");
        propertyid = intent.getStringExtra("propertyid");
        jobid = intent.getStringExtra("jobid");
        routeid = intent.getStringExtra("routeid");
        // Defaults to 0L when the extra is absent. Only the submit click copies it into the
        // record.
        endtime = intent.getLongExtra("endtime",0L);

        // The first photo is decoded and watermarked right away, before any listener exists, so
        // bitmapWater is set before any button can be pressed.
        urlToBitmap(url);
        // A single MyLitePal instance is kept. Every save path sets fields on this same object and
        // calls save on it.
        myLitePal = new MyLitePal();
    }

    /**
     * Loads the file with PicUtil.getimage, stamps DateUtil.getCurrentTime on it with
     * PicUtil.createWatermark and compresses the result. The stamp is taken at load time, so a
     * retake gets a fresh time.
     */
    private void urlToBitmap(String url){

        Bitmap bitmap = PicUtil.getimage(url);
        bitmapWater = compressImage(PicUtil.createWatermark(this, bitmap, DateUtil.getCurrentTime()));
        img_pic.setImageBitmap(bitmapWater);

    }

    private void showSnackBar(){
        // The translucent status bar is set only on API 19 through 21 inclusive. Newer versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The prompt is attached to the root view so it overlays the whole window, title bar
        // included.
        TSnackbar snackBar = TSnackbar.make((ViewGroup)findViewById(android.R.id.content).getRootView(),
                "长按图片可保存至手机相册", -2, 0);
        snackBar.setDuration(-1);
        snackBar.setPromptThemBackground(Prompt.SUCCESS);
        snackBar.show();
    }

    private void initListener() {
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitAct();
            }
        });

        txt_giveup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The give-up button does not close the screen. It starts a retake through
                // picCamera.
                picCamera();


            }
        });

        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bitmap is written out before the record is built, because the record's
                // picurl is this file's path.
                fileUrl = PicUtil.saveBitmapFile(bitmapWater);
                HashMap<String, String>  map = new HashMap<>();
                // No upload has happened at this point, so id and imgPath are empty and the
                // record's url ends up empty.
                map.put("id","");
                map.put("imgPath","");


                if (!TextUtils.isEmpty(fileUrl.toString())){
                    Intent intent = new Intent();
                    // The result is set before exitAct so the caller gets CAMERASUCCESS. The
                    // record below is still saved in the same click, whichever branch ran.
                    setResult(CAMERASUCCESS, intent);

                    exitAct();
                }else {
                    ToastUtil.ShowError(TaskPicActivity.this,"图片地址错误",1);
                }

                LogUtils.i("水印",fileUrl.toString());

                // roads, position, state, submit and isuplod are all stored as 0. State 0 matches
                // presenter case 1, and case 0 writes 1 instead.
                myLitePal.setRoadsid(roadsid);
                myLitePal.setRoads(0);
                myLitePal.setStripid(locationid);
                myLitePal.setPosition(0);
                myLitePal.setState(0);
                myLitePal.setPicurl(fileUrl.toString());
                myLitePal.setUrl(map.get("imgPath"));


                myLitePal.setTime(System.currentTimeMillis());
                myLitePal.setPos(position);
                myLitePal.setPospic(posPic);
                myLitePal.setSubmit(0);
                myLitePal.setTaskid(taskid);
                myLitePal.setIsuplod(0);
                myLitePal.setCommunityid(communityid);
                myLitePal.setPropertyid(propertyid);
                myLitePal.setJobid(jobid);
                myLitePal.setRouteid(routeid);
                myLitePal.setEndtime(endtime);
                myLitePal.save();

            }
        });

        // Returning false leaves the long press unconsumed, so other handlers of the event still
        // run after the dialog opens.
        img_pic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                savePic();
                return false;
            }
        });
    }

    /**
     * Encodes at JPEG quality 100, then re-encodes at 90, 80 and so on until the whole-kilobyte
     * size drops to 200 or less. Example: 450 KB at 100, 260 KB at 90, 180 KB at 80, then it
     * stops. Integer division means 205,823 bytes counts as 200 and ends the loop. The bytes are
     * decoded back into a new bitmap with the same pixel size and JPEG artifacts.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        while ( baos.toByteArray().length / 1024>200) {
            // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset(); //重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    private void savePic(){
            // Builds a bottom sheet from the shared maintain-dialog layout. Its camera button is
            // relabelled as save and the album button is hidden.
            LinearLayout dialogLayout;                                 //创建弹出框
            dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.publicmaintain_dialog, null);
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            dialog.show();
            //自定义窗口带宽度
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The width is applied after show(), once the window exists, and is set to the display
            // width so the sheet spans the screen.
            lp.width = display.getWidth();
            dialog.getWindow().setAttributes(lp);

            dialog.getWindow().setContentView(dialogLayout);
            //找到相应组件
            final Button btn_save = dialogLayout.findViewById(R.id.Public_Maintain_Dialog_Camera);
            final Button btn_album = dialogLayout.findViewById(R.id.Public_Maintain_Dialog_Album);
        final Button btn_cancel = dialogLayout.findViewById(R.id.Public_Maintain_Dialog_Exit);

            btn_album.setVisibility(View.GONE);
            btn_save.setText("保存图片至相册");

            btn_save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        int readStoragePermission = ContextCompat.checkSelfPermission(TaskPicActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int writeStoragePermission = ContextCompat.checkSelfPermission(TaskPicActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Both read and write must be granted. If either is missing, both are
                        // requested together.
                        if (readStoragePermission != PackageManager.PERMISSION_GRANTED || writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                            // Storage permission uses request code RCODE. The save resumes in
                            // onRequestPermissionsResult only if both results are granted.
                            ActivityCompat.requestPermissions(TaskPicActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RCODE);
                        } else {
                            saveImageToGallery(TaskPicActivity.this,bitmapWater);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog is dismissed in every branch, even while a permission prompt is
                    // still pending.
                    dialog.dismiss();
                }
            });

            //取消，点击弹出框消失
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
    }

    /**
     * 保存图片到相册
     * @param context
     * @param bmp
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "myxungeng";
        // Target is a folder under the external storage root. mkdir creates only this last level.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds, so repeated saves add new files instead of
        // overwriting.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // The media scanner is told about the file even when compress returned false. The
            // toast then reports the compress result.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                ToastUtil.ShowError(this,"保存成功",1);
            } else {
                ToastUtil.ShowError(this,"保存失败",1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without camera permission, it requests it under PICRESULT, and onRequestPermissionsResult
     * repeats the capture steps. With permission, it makes a timestamped target in the app folder
     * and starts the capture. When hasSdcard is false nothing visible happens. Any exception is
     * reported as a restricted camera permission.
     */
    private void picCamera(){
        try {
                int grantResult = ContextCompat.checkSelfPermission(TaskPicActivity.this, Manifest.permission.CAMERA);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TaskPicActivity.this, new String[]{Manifest.permission.CAMERA}, PICRESULT);
                } else if (hasSdcard()) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {			//已经存在了sd卡，将照片存放到此sd卡指定位置
                        final File path = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_NEW);
                        if (!path.exists()) {
                            path.mkdirs();
                        }

                        String mFileName = System.currentTimeMillis() + ".jpg";
                        file = new File(path, mFileName);
                        // Clears any same-named leftover so the camera writes a fresh file.
                        if (file.exists()) {
                            file.delete();
                        }
                        PicFilUtils.startActionCapture(TaskPicActivity.this, file, RCODE);

                    }else{
                        ToastUtil.ShowError(getApplicationContext(), "没有存储卡", 1);
                    }
                }
        } catch (Exception e){
            e.printStackTrace();
            ToastUtil.ShowError(getApplicationContext(), "应用相机权限受限,请在设置中启用", 1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == RCODE){
            // Results follow the request order: index 0 is read storage and index 1 is write
            // storage. The gallery save resumes only when both are granted.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    saveImageToGallery(this,bitmapWater);
                }
            }
        }else if (requestCode == PICRESULT){
            // An empty result array, as when the prompt is interrupted, falls to the denial toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (hasSdcard()) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {			//已经存在了sd卡，将照片存放到此sd卡指定位置
                        final File path = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_NEW);
                        if (!path.exists()) {
                            path.mkdirs();
                        }


                        String mFileName = System.currentTimeMillis() + ".jpg";
                        file = new File(path, mFileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Same capture request code RCODE as picCamera, so onActivityResult handles
                        // both paths alike.
                        PicFilUtils.startActionCapture(TaskPicActivity.this, file, RCODE);

                    }else{
                        ToastUtil.ShowError(getApplicationContext(), "没有存储卡", 1);
                    }
                }
            } else {
                ToastUtil.ShowError(getApplicationContext(), "应用相机权限受限,请在设置中启用", 1);
            }
        }
        // The super call forwards the result to any fragments of this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
      switch (requestCode){
          case RCODE:
              // RCODE is the request code passed to PicFilUtils.startActionCapture.
              if (resultCode == RESULT_OK){
                  if (hasSdcard()) {
                      //拍照返回后，给新照片加水印并显示
                      LogUtils.i("返回的file",file+"   KKKKK");
                      // Reads file, which picCamera or the permission path set, or which onCreate
                      // restored after recreation. Reloading redoes the watermark and compression.
                      urlToBitmap(file.toString());
                  }else {
                      ToastUtil.ShowError(this, "未找到存储卡，无法存储照片！",0);
                  }
              }
              break;

          default:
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

    }

    /**
     * Handles presenter messages. Case 0 carries a map in obj whose imgPath becomes the url, with
     * state 1. Case 1 stores an empty url with state 0. Both read fileUrl, which the submit click
     * sets, and finish with CAMERASUCCESS.
     */
    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what){
            case 0:
                HashMap<String, String> map = (HashMap<String , String>)msg.obj;
                if (!TextUtils.isEmpty(fileUrl.toString())){
                    Intent intent = new Intent();
                    setResult(CAMERASUCCESS, intent);

                    exitAct();
                }else {
                    ToastUtil.ShowError(this,"图片地址错误",1);
                }



                // Unlike the submit click, this record gets no isuplod, communityid, propertyid,
                // jobid, routeid or endtime from this branch.
                myLitePal.setRoadsid(roadsid);
                myLitePal.setRoads(0);
                myLitePal.setStripid(locationid);
                myLitePal.setPosition(0);
                myLitePal.setState(1);
                myLitePal.setPicurl(fileUrl.toString());
                myLitePal.setUrl(map.get("imgPath"));

                myLitePal.setTime(System.currentTimeMillis());
                myLitePal.setPos(position);
                myLitePal.setPospic(posPic);
                myLitePal.setSubmit(0);
                myLitePal.setTaskid(taskid);
                myLitePal.save();



                break;

            case 1:
                // mapFail is filled but never read, because the url below is set directly to an
                // empty string.
                HashMap<String, String> mapFail = new HashMap<>();
                mapFail.put("id","");
                mapFail.put("imgPath","");

                if (!TextUtils.isEmpty(fileUrl.toString())){
                    Intent intent = new Intent();
                    setResult(CAMERASUCCESS, intent);

                    exitAct();
                }else {
                    ToastUtil.ShowError(this,"图片地址错误",1);
                }

                // Same fields as case 0 except state 0 and an empty url. This matches the submit
                // click's values for the fields both set.
                myLitePal.setRoadsid(roadsid);
                myLitePal.setRoads(0);
                myLitePal.setStripid(locationid);
                myLitePal.setPosition(0);
                myLitePal.setState(0);
                myLitePal.setPicurl(fileUrl.toString());
                myLitePal.setUrl("");

                myLitePal.setTime(System.currentTimeMillis());
                myLitePal.setPos(position);
                myLitePal.setPospic(posPic);
                myLitePal.setSubmit(0);
                myLitePal.setTaskid(taskid);
                myLitePal.save();


                break;
        }
    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {
        switch (msg.what){
            // Code 10000 from the presenter opens showDialog from the base class. Other codes are
            // ignored.
            case 10000:


                showDialog(this);

                break;
        }
    }

    @Override
    public void setToastShow(String msg, int Type) {
        // The Type argument is not used. Every presenter toast is shown with style 1.
        ToastUtil.ShowError(this,msg,1);
    }

    @Override
    public Context getContext() {
        return null;
    }

}
