/*
 * Collects feedback text, a phone number and up to imgNum pictures, then passes them to
 * SetPwsPresent.feekback. The grid list imgList always ends with one placeholder row (Key "00")
 * that acts as the add-picture cell; picked images are inserted ahead of it, so indices below size
 * - 1 hold real paths. Submitting opens a loading dialog, validates the input and builds the files
 * array from the real rows. setViewHide and setViewContent with message 0 close that dialog, and
 * setViewContent also leaves the screen.
 */
package com.vallavan.vallavan.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.GridImgAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.NoScrollGridView;
import com.vallavan.vallavan.present.SetPwsPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.vallavan.vallavan.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 意见反馈界面
 */
public class FeekbackActivtiy extends BaseActivity implements TViewUpdate, GridImgAdapter.DelPic {
    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTitle;
    private LinearLayout feek_ll, ll_background;
    private EditText feekTxt, feekphoto_edit;
    private TextView nowNum, subMit;
    public SetPwsPresent setPwsPresent;
    private GridImgAdapter gridImgAdapter;
    private NoScrollGridView imgGrid;
    /**
     * Rows of the picture grid: one map with an "imgPath" entry per chosen picture, followed by
     * the single trailing placeholder row.
     */
    public ArrayList<HashMap<String, String>> imgList = null;
    /**
     * Maximum number of pictures; the adapter receives it, and both the add limit and the picker's
     * maximum are derived from it.
     */
    private int imgNum = 5;
    /**
     * Picture files for a submission, rebuilt on each valid submit from every row except the
     * trailing placeholder.
     */
    public File[] files;
    private DialogLoading mypDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feekback_ym);
        setPwsPresent = new SetPwsPresent(this);
        initTitle();
        initView();
    }

    public void initTitle() {
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("意 见 反 馈");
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
    }


    public void initView() {
        feek_ll = findViewById(R.id.feek_ll);
        feek_ll.setBackgroundColor(getResources().getColor(R.color.bg_gray));

        ll_background = findViewById(R.id.ll_background);
        ll_background.setBackgroundColor(getResources().getColor(R.color.white));

        feekTxt = findViewById(R.id.feekTxt);//意见
        feekphoto_edit = findViewById(R.id.feekphoto_edit);
        nowNum = findViewById(R.id.nowNum);//当前输入字数
        subMit = findViewById(R.id.subMit);//提交

        //意见输入的字数
        feekTxt.addTextChangedListener(new MyTextWatcher());

        imgList = new ArrayList<>();
        // 图片数据
        imgGrid = findViewById(R.id.imgGrid);
        // Seed row that always stays last; the click handler treats its position as the
        // add-picture cell.
        HashMap<String, String> map0 = new HashMap<>();
        map0.put("Key", "00");
        imgList.add(map0);
        gridImgAdapter = new GridImgAdapter(this, imgNum);
        gridImgAdapter.setDelPic(this);
        gridImgAdapter.data = imgList;
        imgGrid.setAdapter(gridImgAdapter);


        //意见提交
        subMit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog opens before validation, so every rejecting branch below must
                // dismiss it itself.
                mypDialog = DialogLoading.show(FeekbackActivtiy.this, "正在加载...", true, null);
                String content = feekTxt.getText().toString();//意见内容
                String phone = feekphoto_edit.getText().toString();//手机号码
                // The phone number is checked first, so an invalid number is reported even when
                // the feedback text is also empty.
                if (Util.isMobileNum(phone)) {
                    if (content.length() > 0) {
                        int len = imgList.size();//图片集合

                        if (len > 0) {//图片数量
                            // The last row is the placeholder, so three rows give two files, taken
                            // from indices 0 and 1.
                            int imgItem = len - 1;
                            files = new File[imgItem];//初始话图片存放
                            for (int i = 0; i < imgItem; i++) {
                                String path = imgList.get(i).get("imgPath");
                                File file = new File(path);
                                files[i] = file;
                            }
                        }
                        setPwsPresent.feekback(phone, content, files);
                    } else {
                        dismissDialog();
                        ToastUtil.ShowError(FeekbackActivtiy.this, "请输入意见内容", 1);
                    }

                } else {
                    dismissDialog();
                    ToastUtil.ShowError(FeekbackActivtiy.this, "手机号格式错误", 1);
                }

            }
        });

        //点击图片
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the last cell adds pictures; tapping any other cell opens the viewer on
                // the chosen pictures.
                if (position == imgList.size() - 1) {//选择
                    // Adding stops once imgNum real pictures exist, for example six rows when
                    // imgNum is 5.
                    if (imgList.size() - 1 != imgNum) {//没有到达max，继续增加
                        RxGalleryFinal rxGalleryFinal = RxGalleryFinal.with(FeekbackActivtiy.this);
                        int size = imgList.size();
                        // Remaining free slots: with imgNum 5 and size 3 (two pictures plus the
                        // placeholder), 5 - 3 + 1 = 3.
                        int maxNum = imgNum - size + 1;
                        rxGalleryFinal.maxSize(maxNum);//最大值
                        rxGalleryFinal.image().multiple().imageLoader(ImageLoaderType.GLIDE)
                                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                                    @Override
                                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                                        Toast.makeText(FeekbackActivtiy.this, "已选择" + imageMultipleResultEvent.getResult().size() + "张图片", Toast.LENGTH_SHORT).show();
                                        List<MediaBean> mbList = imageMultipleResultEvent.getResult();
                                        if (mbList.size() > 0) {
                                            ArrayList<HashMap<String, String>> imgPaths = new ArrayList<>();
                                            for (int k = 0; k < mbList.size(); k++) {
                                                String originalPath = mbList.get(k).getOriginalPath();
                                                HashMap<String, String> map = new HashMap<>();
                                                map.put("imgPath", originalPath);
                                                imgPaths.add(map);
                                            }

                                            // Inserting at the front keeps the placeholder last
                                            // and puts the newest picks first.
                                            imgList.addAll(0, imgPaths);

                                            gridImgAdapter.setData(imgList);
                                            gridImgAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                    }
                                }).openGallery();
                    }

                } else {//浏览大图
                    // Only real rows are passed; since they come before the placeholder, the
                    // tapped position indexes this list directly.
                    ArrayList<String> urlS = new ArrayList<>();
                    for (int i = 0; i < imgList.size() - 1; i++) {
                        String url = imgList.get(i).get("imgPath");
                        urlS.add(url);
                    }
                    Intent intent = new Intent(FeekbackActivtiy.this,
                            PhotoViewerShowActivity.class);
                    intent.putExtra("position", position);
                    // 传递一组图片
                    intent.putStringArrayListExtra("imgurl", urlS);
                    startActAnim(intent);
                }
            }
        });
    }

    //去除加载
    public void dismissDialog() {
        // Any exception thrown while dismissing is swallowed, so the caller's branch always
        // carries on to its toast or exit.
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteImg(int pos) {
        // Removes the row at pos and redraws the grid; the rows after it shift down by one index.
        imgList.remove(pos);
        gridImgAdapter.setData(imgList);
        gridImgAdapter.notifyDataSetChanged();
    }

    public class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the whole field instead of using the change range, so pasting or deleting
            // text still shows the correct total.
            String content = feekTxt.getText().toString();
            nowNum.setText("" + content.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    //显示提示信息
    public void showTS() {
        // Builds a non-cancelable alert from a freshly inflated layout whose sure button only
        // closes it.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_feekback_ym, null);

        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 70 percent of the display, for example 756 px on a 1080 px wide screen.
        lp.width = (int) (display.getWidth() * 0.7); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(layout);

        // 确认
        TextView sure = layout.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {
        // Message 0 only closes the loading dialog, and the form keeps its input.
        switch (msg.what) {
            case 0:
                dismissDialog();
                break;
        }
    }

    @Override
    public void setViewContent(Message msg) {
        // Message 0 closes the loading dialog and then leaves the screen.
        switch (msg.what) {
            case 0:
                dismissDialog();
                exitAct();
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
        // Text arriving here is shown as an error toast with the given type.
        ToastUtil.ShowError(this, msg, Type);
    }

    @Override
    public Context getContext() {
        return null;
    }
}
