/*
 * Edits and submits a notice: title, content, one of two types and up to imgNum pictures,
 * optionally prefilled from Intent extras. imgList is shared with the grid adapter and ends with a
 * placeholder map for the add slot, so counts and indexes below use size minus one. Camera and
 * album pictures both reach setPicData as file paths, and the presenter returns a picture map
 * through setViewDataChange, which inserts it before the placeholder. Publishing checks the texts,
 * joins picture ids with commas and calls saveCmmNotice; a what-0 content message then posts a
 * refresh event and closes the screen.
 */
package com.vallavan.vallavan.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.GridImgAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.NoScrollGridView;
import com.vallavan.vallavan.entity.EventTag;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.set.PhotoViewerShowActivity;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.PicUtil;
import com.vallavan.vallavan.utils.SimpleRxGalleryFinal;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * 发布公告
 */
public class PublicNotice extends BaseActivity implements TViewUpdate, GridImgAdapter.DelPic{

    private static final String IMAGE_FILE_NAME = "/YouLife/competitionpic.jpg";
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RCODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/YouLife/";

    private FragmentManager fm ;
    private FgmtNavTitle fgmtNavTitle;
    private NoticePresent noticePresent;

    private EditText edt_title;                 //标题
    private EditText edt_content;               //内容
    private TextView txt_yezhu_notice;          //业主公告
    private TextView txt_neibu_notice;          //内部公告
    private TextView txt_pic_num;               //图片个数
    private NoScrollGridView imgGrid;           //图片列表
    private GridImgAdapter gridImgAdapter;

    private TextView txt_publish;               //发布

    /**
     * Created in initData holding only the placeholder. The adapter's data field points at this
     * same list, so changes here are what the grid shows after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> imgList = null;
    /**
     * Maximum number of pictures: the adapter receives it, the label shows count/imgNum, and the
     * add slot stops opening the chooser once the count equals it.
     */
    private int imgNum = 2;

    private int ScreenHeight = 0;
    private int ScreenWidth = 0;

    /**
     * 0 highlights txt_yezhu_notice and any other value highlights txt_neibu_notice; the two
     * clicks set it to 0 or 1, and it is sent unchanged to saveCmmNotice.
     */
    private int type = 0;           //公告类型
    /**
     * Vertical padding in pixels for the two type buttons, set in onCreate from 10dp.
     */
    private int top;
    private int bottom;

    private File tempFile;
    private Uri uritempFile;

    private Intent intent;
    /**
     * Sent to saveCmmNotice only when flag is true; a new notice is sent with an empty id instead.
     */
    private String id = "";             //公告的id
    private String title = "";
    private String content = "";
    private ArrayList<HashMap<String,String>> piclist;
    private boolean flag= false;           //公告的更新或者发布  false:新建    true：更新


    /**
     * EventBus tag for the post made after a save; listeners must register with the same string.
     */
    public final static String refreshNotice_li = "refreshnoticeli";  //刷新公告列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_notice);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenHeight = dm.heightPixels;//设置屏幕高度
        ScreenWidth = dm.widthPixels;//设置屏幕宽度

        noticePresent = new NoticePresent(PublicNotice.this,this);
        // initData must run before the extras are applied, because it finds the views and creates
        // the imgList that the code below fills.
        initData();

        // Each extra falls back to a default when reading it throws. piclist alone stays null when
        // the extra is simply absent, which skips the picture rebuild below and leaves only the
        // placeholder.
        intent = getIntent();
        try {
            id = intent.getStringExtra("id");
            if (id == null){
                id = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            id = "";
        }
        try {
            type = intent.getIntExtra("type",0);
        }catch (Exception e){
            e.printStackTrace();
            type = 0;
        }
        try {
            title = intent.getStringExtra("title");
            if (title == null){
                title = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            title = "";
        }

        try {
            content = intent.getStringExtra("content");
            if (content == null){
                content = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            content = "";
        }

        try {
            piclist = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("piclist");
        }catch (Exception e){
            e.printStackTrace();
            piclist = new ArrayList<HashMap<String, String>>();
        }

        try {
            flag = intent.getBooleanExtra("flag",false);
        }catch (Exception e){
            e.printStackTrace();
            flag = false;
        }


        edt_title.setText(title);
        // Places the cursor at the end of the prefilled text.
        edt_title.setSelection(edt_title.getText().toString().length());
        edt_title.getSelectionStart();

        // Padding is re-applied after every setBackgroundResource below, since setting a
        // background drawable can replace a view's padding with the drawable's own.
        top = diptopx(PublicNotice.this,10);
        bottom = diptopx(PublicNotice.this,10);

        // Highlights the button matching the incoming type: the selected one blue with white text,
        // the other gray.
        if (type == 0){
            txt_yezhu_notice.setTextColor(getResources().getColor(R.color.white));
            txt_yezhu_notice.setBackgroundResource(R.drawable.no_circle_blue);
            txt_yezhu_notice.setPadding(0, top, 0, bottom);

            txt_neibu_notice.setTextColor(getResources().getColor(R.color.text_gray));
            txt_neibu_notice.setBackgroundResource(R.drawable.no_circle_gray);
            txt_neibu_notice.setPadding(0, top, 0, bottom);
        }else {
            txt_yezhu_notice.setTextColor(getResources().getColor(R.color.text_gray));
            txt_yezhu_notice.setBackgroundResource(R.drawable.no_circle_gray);
            txt_yezhu_notice.setPadding(0, top, 0, bottom);

            txt_neibu_notice.setTextColor(getResources().getColor(R.color.white));
            txt_neibu_notice.setBackgroundResource(R.drawable.no_circle_blue);
            txt_neibu_notice.setPadding(0, top, 0, bottom);

        }


        edt_content.setText(content);
        edt_content.setSelection(edt_content.getText().toString().length());
        edt_content.getSelectionStart();


        // Rebuilds imgList from the passed pictures, mapping picid to id and picurl to imgPath,
        // then re-adds the placeholder so it stays last. Example: two passed pictures give three
        // entries and the label 2/2.
        if (piclist != null){
            //先把所有的值清空
            imgList.clear();

            for (int i=0;i<piclist.size();i++){
                HashMap<String, String> map_pic = piclist.get(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id",map_pic.get("picid").toString());
                map.put("imgPath",map_pic.get("picurl").toString());
                imgList.add(map);
            }
            //将添加图片填补位置
            HashMap<String, String> map0 = new HashMap<String, String>();
            map0.put("Key", "00");
            imgList.add(map0);
            txt_pic_num.setText((imgList.size() - 1) + "/" + imgNum);
        }

        // Pictures cropped from the album arrive here and go to setPicData. The listener is set on
        // a shared instance, so the most recently registered one receives the result. onDestroy
        // clears it, so the shared instance does not keep this screen.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                // cropAfter hands over an Object; its string form is used as the file path.
                String path = t.toString();
                setPicData(path);

            }

            @Override
            public boolean isActivityFinish() {
                return true;
            }
        });


        // Choosing a type only changes the styling and the type field; nothing is sent until
        // publish.
        txt_yezhu_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txt_yezhu_notice.setTextColor(getResources().getColor(R.color.white));
                txt_yezhu_notice.setBackgroundResource(R.drawable.no_circle_blue);
                txt_yezhu_notice.setPadding(0, top, 0, bottom);

                txt_neibu_notice.setTextColor(getResources().getColor(R.color.text_gray));
                txt_neibu_notice.setBackgroundResource(R.drawable.no_circle_gray);
                txt_neibu_notice.setPadding(0, top, 0, bottom);

                type = 0;
            }
        });

        txt_neibu_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txt_yezhu_notice.setTextColor(getResources().getColor(R.color.text_gray));
                txt_yezhu_notice.setBackgroundResource(R.drawable.no_circle_gray);
                txt_yezhu_notice.setPadding(0, top, 0, bottom);

                txt_neibu_notice.setTextColor(getResources().getColor(R.color.white));
                txt_neibu_notice.setBackgroundResource(R.drawable.no_circle_blue);
                txt_neibu_notice.setPadding(0, top, 0, bottom);

                type = 1;
            }
        });

        //图片选择
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The last position is the placeholder. Example: with one picture, imgList has 2
                // entries, and tapping position 1 opens the chooser because the count 1 is not 2;
                // with two pictures, tapping position 2 does nothing because the count equals
                // imgNum.
                if (position == imgList.size() - 1) {
                    if (imgList.size() - 1 != imgNum) {
                        new PopupWindows(PublicNotice.this, imgGrid);
                    }
                } else {

                    // Any other position is a picture: every path except the placeholder's is
                    // collected, and the viewer opens at the tapped index, which lines up because
                    // the placeholder is last.
                    ArrayList<String> urlS = new ArrayList<String>();
                    for (int i = 0; i < imgList.size() - 1; i++) {
                        //如果不是最后一张，那么就添加地址，

                        String url = imgList.get(i).get("imgPath");
                        urlS.add(url);
                    }

                    Intent intent = new Intent(PublicNotice.this,PhotoViewerShowActivity.class);
                    intent.putExtra("position",position);
                    intent.putStringArrayListExtra("imgurl",urlS);

                    startActAnim(intent);
                }
            }
        });

        //发布公告
        txt_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals shadow the fields, so what is currently typed in the editors is
                // sent, not the values passed in.
                String  title = edt_title.getText().toString().trim();
                String content = edt_content.getText().toString().trim();

                // The title is checked before the content, so an empty title reports only the
                // title error.
                if (title != null && !title.equals("")){
                    if (content != null && !content.equals("")){

                        ArrayList<String> picIds = new ArrayList<>();
                        StringBuffer files = new StringBuffer();
                        try {
                            // Ids are taken from every entry before the placeholder and joined
                            // with commas. Example: ids a and b give a,b. With no pictures, files
                            // stays empty and an empty string is sent.
                            if (imgList.size() - 1 > 0){
                                for (int i = 0; i < imgList.size() - 1; i++) {
                                    picIds.add(imgList.get(i).get("id"));
                                }

                                for (int i=0;i<picIds.size();i++){
                                    files.append(picIds.get(i));

                                    if (i<picIds.size() - 1){
                                        files.append(",");
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // An edit sends the stored id, while a new notice sends an empty id.
                        if (flag){
                            LogUtils.i("编辑",flag + " KKKK");
                            noticePresent.saveCmmNotice(id,title,type,content,files.toString());
                        }else {
                            LogUtils.i("发布",flag + " KKKK");
                            noticePresent.saveCmmNotice("",title,type,content,files.toString());
                        }


                    }else {
                        ToastUtil.ShowError(PublicNotice.this,"请填写内容",1);
                    }
                }else {
                    ToastUtil.ShowError(PublicNotice.this,"请填写标题",1);
                }

            }
        });
    }

    private void initData(){
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("发 布 公 告");
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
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

        edt_title = findViewById(R.id.edt_title);
        edt_content = findViewById(R.id.edt_content);
        txt_yezhu_notice = findViewById(R.id.txt_yezhu_notice);
        txt_neibu_notice = findViewById(R.id.txt_neibu_notice);
        txt_publish = findViewById(R.id.txt_publish);
        // The placeholder map keyed Key 00 is added at once, so the list has the add slot at its
        // end from the start; it carries no id or imgPath.
        imgList = new ArrayList<HashMap<String, String>>();
        //添加默认的图片，为了加号的图片
        HashMap<String, String> map0 = new HashMap<String, String>();
        map0.put("Key", "00");
        imgList.add(map0);

        //加载照片
        imgGrid = findViewById(R.id.imgGrid);
        txt_pic_num = findViewById(R.id.txt_pic_num);
        // The adapter receives imgNum and, through its data field, the same imgList instance;
        // setDelPic routes its delete taps to deleteImg.
        gridImgAdapter = new GridImgAdapter(PublicNotice.this, imgNum);
        gridImgAdapter.setDelPic(this);
        gridImgAdapter.data = imgList;
        imgGrid.setAdapter(gridImgAdapter);
    }

    /**
     * 相册相机返回图片
     * @param urlPath
     */
    private void setPicData(String urlPath){
        // Hands the chosen file path to the presenter; its result comes back as a picture map in
        // setViewDataChange.
        noticePresent.RefreshPic_Tumbrel(urlPath);
    }

    /*****************************************照相和拍照部分**************************************************/


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to SimpleRxGalleryFinal, which is how a camera crop reaches the
        // listener passed to init in the chooser.
        SimpleRxGalleryFinal.get().onActivityResult(requestCode, resultCode, data);
    }

    /*****************************************照相和拍照部分**************************************************/


    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {

    }

    @Override
    public void setViewContent(Message msg) {
        // what 0 is treated as a finished save: an empty EventTag is posted under refreshNotice_li
        // and the screen closes.
        switch (msg.what){
            case 0:
                EventTag eventTag = new EventTag();
                EventBus
                        .getDefault()
                        .post(eventTag, refreshNotice_li);
                finish();
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what){
            case 0:
                // msg.obj must be a String-to-String map. It is inserted at size minus one, just
                // before the placeholder. Example: [pic1, placeholder] becomes [pic1, pic2,
                // placeholder] and the label reads 2/2.
                HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                imgList.add(imgList.size() - 1, map);

                LogUtils.i("图片的地址",imgList.toString() + "KKKKKKK");

                if (imgList.size() > 0) {
                    txt_pic_num.setText((imgList.size() -1) + "/" + imgNum);
                    gridImgAdapter.setData(imgList);
                    gridImgAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {
        switch (msg.what){
            case 10000:
                showDialog(PublicNotice.this);
                break;
        }
    }

    @Override
    public void setToastShow(String msg, int Type) {
        ToastUtil.ShowError(PublicNotice.this,msg,Type);
    }

    @Override
    public void deleteImg(int pos) {
        // pos comes from the adapter. Removing a picture entry keeps the placeholder last, which
        // keeps the label's size minus one equal to the picture count.
        imgList.remove(pos);

        txt_pic_num.setText((imgList.size() - 1) + "/" + imgNum);
        gridImgAdapter.setData(imgList);
        gridImgAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return null;
    }

    /*
    * 相册相机的选择框
    * */
    private class PopupWindows extends PopupWindow {
        /**
         * The chooser is an AlertDialog built and shown by this constructor, so creating an
         * instance is what opens it.
         */
        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(PublicNotice.this)
                    .inflate(R.layout.publicmaintain_dialog, null);


            // show() runs before the content and width are set, because an AlertDialog installs
            // its own layout when first shown, which would otherwise replace the custom layout.
            final AlertDialog dialog = new AlertDialog.Builder(PublicNotice.this).create();
            Window window = dialog.getWindow();
            // 设置显示动画
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            dialog.show();

            // 让对话框的宽度铺满屏幕
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is set to the full display width, so the bottom-anchored dialog spans the
            // screen.
            lp.width = display.getWidth();
            window.setAttributes(lp);
            window.setContentView(layout);


            Button bt_camera = layout.findViewById(R.id.Public_Maintain_Dialog_Camera);
            Button bt_album = layout.findViewById(R.id.Public_Maintain_Dialog_Album);
            Button bt_exit = layout.findViewById(R.id.Public_Maintain_Dialog_Exit);


            bt_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera path gets its result through this crop listener. A successful
                    // crop URI is turned into a file path and passed to setPicData, a cancel only
                    // logs, and an error shows its message.
                    SimpleRxGalleryFinal.get()
                            .init(new SimpleRxGalleryFinal.RxGalleryFinalCropListener() {
                                @NonNull
                                @Override
                                public Activity getSimpleActivity() {
                                    return PublicNotice.this;
                                }

                                @Override
                                public void onCropCancel() {
                                    LogUtils.i("取消","取消");

                                }

                                @Override
                                public void onCropSuccess(@Nullable Uri uri) {
                                    String path = PicUtil.getRealFilePath(PublicNotice.this,uri);
                                    setPicData(path);
                                }

                                @Override
                                public void onCropError(@NonNull String errorMessage) {
                                    Toast.makeText(getSimpleActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                                }

                            })
                            .openCamera();

                    // Dismissed right after launching, so the chooser is gone when the camera
                    // returns.
                    dialog.dismiss();
                }
            });

            bt_album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the album for a single picture with a square crop and the camera entry
                    // hidden. onEvent is empty, so the cropped result arrives through the
                    // cropAfter listener registered in onCreate.
                    RxGalleryFinal
                            .with(PublicNotice.this)
                            .image()
                            .radio()
                            .cropAspectRatioOptions(0,new AspectRatio("1:1", 100f, 100f))
                            .maxSize(1024)
                            .crop()
                            .hideCamera()
                            .cropHideBottomControls(true)
                            .imageLoader(ImageLoaderType.GLIDE)
                            .subscribe(new RxBusResultDisposable<ImageRadioResultEvent>(){
                                @Override
                                protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {

                                }
                            })
                            .openGallery();

                    dialog.dismiss();
                }
            });
            bt_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxGalleryListener.getInstance().setRadioImageCheckedListener(null);
    }
}
