/*
 * Drives the photo upload for patrol records stored locally through LitePal, and the modal dialog
 * that reports on it. clickUploadBefore clears every record's isuplod flag and checks the patrol
 * time window. clickUplod then picks the records for the submit type and counts the pending ones
 * (state 0). Depending on the network type it starts uploadPicAll, asks for mobile-data
 * confirmation, or offers a retry. The dialog's views and haveWifiState are shared state:
 * haveWifiState decides what the right-hand button does, and the public set methods let outside
 * code rewrite the dialog text and mode as the upload goes on.
 */
package com.vallavan.vallavan.vallavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.entity.StateBean;
import com.vallavan.vallavan.present.FeedBackPersent;
import com.vallavan.vallavan.present.NoticePresent;
import com.vallavan.vallavan.present.VallaVanDetailPresent;
import com.vallavan.vallavan.service.CheckLitepal;
import com.vallavan.vallavan.utils.InternetUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class UploadPicBean {
    /**
     * Static count of finished photos, shown as the numerator of the progress text; the Wi-Fi
     * branch resets it to 0, and nothing in this class increments it.
     */
    public static int picNum = 0;
    private TextView no_internet, tv_back, tv_cancel_upload;
    private VallaVanDetailPresent present;
    private FeedBackPersent feedBackPersent;
    /**
     * Mode of the dialog's right-hand button: 0 cancels a running upload, 1 just closes after
     * success, 2 retries, and 3 confirms uploading over mobile data. Every branch that rewrites
     * the dialog text also sets this, so text and button behaviour stay in step.
     */
    private int haveWifiState = 0;
    private LinearLayout ll_left;
    private NoticePresent noticePresent;
    private TViewUpdate tViewUpdate;
    /**
     * Public flag for other code, raised when the user cancels or when the upload stops at the
     * mobile-data prompt.
     */
    public boolean isCancle = false;
    /**
     * Records that mobile data was confirmed, which lets uploadPicAll upload on a non-Wi-Fi
     * connection.
     */
    public boolean isLiuLiangClick = false;
    /**
     * Index into the pending list built by uploadPicAll; it is reset to 0 there and used to read
     * the first pending record.
     */
    public int noUplodPic = 0;
    /**
     * Holds one entry per state-0 record from the last clickUplod; only its size is used, as the
     * all-uploaded check and the progress denominator.
     */
    private List<Integer> picState;
    /**
     * Static list holding a 0 for each pending record, rebuilt on every uploadPicAll call.
     */
    public static  List<Integer> noUploadPic;

    /**
     * The TViewUpdate is handed to each presenter created in clickUploadBefore.
     */
    public UploadPicBean(TViewUpdate tViewUpdate) {
        this.tViewUpdate = tViewUpdate;
    }




    /**
     * 将数据库中的状态全部改为0
     *
     * @param context
     */
    public void clickUploadBefore(Context context, Map<String, Object> map) {
        // Presenters are recreated on every click, so uploadPicAll depends on clickUploadBefore
        // having run first to set noticePresent.
        noticePresent = new NoticePresent(tViewUpdate, context);
        present = new VallaVanDetailPresent(tViewUpdate, context);
        feedBackPersent = new FeedBackPersent(tViewUpdate, context);
       // Captured once so every window check below compares against the same click instant.
       final long clickTime = System.currentTimeMillis();
        //上传图片之前，将图片状态全部置为0
        ContentValues values = new ContentValues();
        values.put("isuplod", 0);
        DataSupport.updateAll(MyLitePal.class, values);
        // The map must carry isChongShi, submitType, locationid and taskid, and for a non-zero
        // submitType also currentTime, startTime and endTime as longs; a missing or differently
        // typed entry fails at these casts.
        boolean isChongShi = (boolean) map.get("isChongShi");
        final int submitType = (int) map.get("submitType");
        final String locationid = map.get("locationid").toString();
        final String taskid = map.get("taskid").toString();
        // submitType 0 skips the time-window check entirely.
        if (submitType == 0) {
            clickUplod(context,map);
        } else {
            long currentTime = (long) map.get("currentTime");
            long startTime = (long) map.get("startTime");
            long endTime = (long) map.get("endTime");
            // Example: with startTime 1000 and endTime 2000, a click at 1500 uploads, a click at
            // 2500 uploads only if 500 is within StateBean.myTime, and a click at 900 shows the
            // not-started toast.
            if (currentTime < startTime) {
                if (clickTime <= endTime && clickTime >= startTime) {
                    clickUplod(context,map);
                } else if (clickTime > endTime && clickTime - endTime <= StateBean.myTime) {
                    clickUplod(context,map);
                } else {
                    ToastUtil.ShowError(context, "巡更时间还未开始", 1);
                }
            } else if (currentTime >= startTime) {
                if (clickTime - endTime <= StateBean.myTime) {
                    clickUplod(context,map);
                } else {
                    ToastUtil.ShowError(context, "巡更时间已超过12小时，不能进行提交", 1);
                }
            }
        }
    }

    private void clickUplod(Context context, Map<String,Object> map) {
        boolean isChongShi = (boolean) map.get("isChongShi");
        final int submitType = (int) map.get("submitType");
        final String taskid = map.get("taskid").toString();
        final String locationid = map.get("locationid").toString();
        // Runs before any record is read, so the queries below see the database as it leaves it.
        CheckLitepal.delePic();
        int NetType = InternetUtil.getNetworkState(context);
        //当前以连接网络
        if (NetType == 1 || NetType == 2 || NetType == 3 || NetType == 4 || NetType == 5) {
            List<MyLitePal> litepal = new ArrayList<>();
            // submitType picks the records: 0 takes all, 1 those with this taskid, and 2 those
            // with this taskid whose stripid equals locationid. Any other value leaves the list
            // empty.
            if (submitType == 0) {
                litepal = DataSupport.findAll(MyLitePal.class);
            } else if (submitType == 1) {
                litepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);

            } else if (submitType == 2) {
                List<MyLitePal> mylitepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                for (int w = 0; w < mylitepal.size(); w++) {
                    if (mylitepal.get(w).getStripid().equals(locationid)) {
                        litepal.add(mylitepal.get(w));
                    }
                }
            }

            LogUtils.i("TAG", "litepal " + litepal.size());
            if (litepal != null && litepal.size() > 0) {
                picState = new ArrayList<>();
                for (int i = 0; i < litepal.size(); i++) {
                    if (litepal.get(i).getState() == 0) {
                        picState.add(litepal.get(i).getState());
                    }
                }
                LogUtils.i("TAG", "picState " + picState.size());
                if (picState.size() <= 0) {
                    ToastUtil.ShowError(context, "所有照片已全部上传", 1);
                } else {
                    isCancle = false;
                    if (NetType == 1) {
                        /**
                         * 表示为wifi
                         */
                        LogUtils.i("WIFI", "WIFI");
                        picNum = 0;
                        // On a retry the dialog from the first attempt is still open, so it is not
                        // shown again and its views are reused. showPromptDialog must run before
                        // the setText calls below because it assigns these view fields.
                        if (!isChongShi) {
                            showPromptDialog((Activity) context, map, litepal);
                        }
                        no_internet.setText("正在提交照片请稍等(" + 0 + "/" + picState.size() + ")......");
                        ll_left.setVisibility(View.GONE);
                        tv_cancel_upload.setText("取消上传");
                        haveWifiState = 0;
                        noUplodPic = 0;

                        // On Wi-Fi the upload starts at once, with the button in cancel mode.
                        uploadPicAll(context, litepal,submitType, map);

                    } else {
                        /**
                         * 表示为流量
                         */
                        if (!isChongShi) {
                            showPromptDialog((Activity) context, map, litepal);
                        }
                        no_internet.setText("您现在处于移动网状态，上传所有\n图片可能会使用大量流量");
                        ll_left.setVisibility(View.VISIBLE);
                        tv_cancel_upload.setText("确定");
                        tv_back.setText("取消");
                        // No upload starts here; it begins only when the user taps confirm, which
                        // showPromptDialog handles as mode 3.
                        haveWifiState = 3;
                        LogUtils.i("UploadPicBean", "流量");
                    }
                }
            }
        } else if (NetType == 0) {
            List<MyLitePal> litepal = new ArrayList<>();
            if (submitType == 0) {
                litepal = DataSupport.findAll(MyLitePal.class);
            } else if (submitType == 1) {
                litepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);

            } else if (submitType == 2) {
                List<MyLitePal> mylitepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
                for (int w = 0; w < mylitepal.size(); w++) {
                    if (mylitepal.get(w).getStripid().equals(locationid)) {
                        litepal.add(mylitepal.get(w));
                    }
                }
            }
            isCancle = false;
            if (!isChongShi) {
                showPromptDialog((Activity) context, map, litepal);
            }
            no_internet.setText("提交失败，请检查网络状态");
            ll_left.setVisibility(View.VISIBLE);
            tv_cancel_upload.setText("重试");
            tv_back.setText("返回");
            haveWifiState = 2;
        }
    }


    /**
     * 提交图片的对话框
     *
     * @param act
     * @param map
     * @param litepal
     */

    private void showPromptDialog(final Activity act, final Map<String, Object> map, final List<MyLitePal> litepal) {
        final int submitType = (int) map.get("submitType");
        String taskid = map.get("taskid").toString();
        String locationid = map.get("locationid").toString();
        LayoutInflater inflater = LayoutInflater.from(act);
        // The dialog is shown before its content view is set and made non-cancelable, so it closes
        // only through its buttons; its width is stretched to the full screen width.
        final AlertDialog alertDialog = new AlertDialog.Builder(act).create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);    //此处可以设置dialog显示的位置为居中
        }
        alertDialog.show();
        alertDialog.setCancelable(false);
        WindowManager m = act.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕
        alertDialog.getWindow().setAttributes(p);  //设置生效
        View submitLayout = inflater.inflate(R.layout.submit_pic, null);

        //显示的标题视图
        no_internet = submitLayout.findViewById(R.id.no_internet);
        ll_left = submitLayout.findViewById(R.id.ll_left);
        tv_back = submitLayout.findViewById(R.id.tv_back);
        tv_cancel_upload = submitLayout.findViewById(R.id.tv_cancel_upload);
        RelativeLayout rel_bg = submitLayout.findViewById(R.id.rel_bg);
        rel_bg.setBackgroundColor(act.getResources().getColor(R.color.white));
        //定义对话框的内容视图
        alertDialog.getWindow().setContentView(submitLayout);
        // The left button only closes the dialog; it does not change haveWifiState or touch an
        // upload in progress.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_cancel_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveWifiState == 1) {
                    alertDialog.dismiss();
                } else if (haveWifiState == 2) {     //重试
                    map.put("isChongShi", true);
                    clickUploadBefore(act, map);
                } else if (haveWifiState == 0) {      //取消上传
                    LogUtils.i("循环上传照片", "点击取消");
                    // Cancel resets every record's isuplod flag to 0 and raises isCancle; it makes
                    // no call to the presenter.
                    ContentValues values = new ContentValues();
                    values.put("isuplod", 0);
                    DataSupport.updateAll(MyLitePal.class, values);
                    isCancle = true;
                    alertDialog.dismiss();
                } else if (haveWifiState == 3) {       //流量情况
                    LogUtils.i("UploadPicBean", "流量dialog");
                    // Marks mobile data as confirmed and switches the dialog to progress and
                    // cancel mode. picState here is from the clickUplod call that opened this
                    // dialog.
                    isLiuLiangClick = true;
                    no_internet.setText("正在提交照片请稍等(" + 0 + "/" + picState.size() + ")......");
                    ll_left.setVisibility(View.GONE);
                    tv_cancel_upload.setText("取消上传");
                    haveWifiState = 0;
                    noUplodPic = 0;
                    isCancle = false;
                    uploadPicAll(act, litepal,submitType, map);
                }
            }
        });
    }

    private void uploadPicAll(final Context context, List<MyLitePal> litepal, int submitType,Map<String, Object> map) {
        LogUtils.i("循环上传照片", "uploadPicAll");
        boolean isChongShi = (boolean) map.get("isChongShi");
        // Callers reach this only after finding at least one state-0 record; if litepal held none,
        // litePalList would be empty and get(0) below would throw.
        if (litepal.size() <= 0) {
            ToastUtil.ShowError(context, "请先上传照片", 1);
        } else { //提交数据
            noUploadPic = new ArrayList<>();
            for (int i = 0; i < litepal.size(); i++) {
                if (litepal.get(i).getState() == 0) {
                    noUploadPic.add(0);
                }
            }
            //初始化上传
            List<MyLitePal> litePalList = new ArrayList<>();
            for (int i = 0; i < litepal.size(); i++) {
                int state = litepal.get(i).getState();
                if (state == 0) {
                    litePalList.add(litepal.get(i));
                }
            }
            // Only the first pending record's fields are read here, while the whole pending list
            // goes to pictureUploadVallaVan.
            noUplodPic = 0;
            int state = litePalList.get(noUplodPic).getState();
            int pos = litePalList.get(noUplodPic).getPospic();
            String time = litePalList.get(noUplodPic).getTime() + "";
            String taskid = litePalList.get(noUplodPic).getTaskid();
            String roadsid = litePalList.get(noUplodPic).getRoadsid();
            String communityid = litePalList.get(noUplodPic).getCommunityid();
            String propertyid = litePalList.get(noUplodPic).getPropertyid();
            String jobid = litePalList.get(noUplodPic).getJobid();
            String routeid = litePalList.get(noUplodPic).getRouteid();
            LogUtils.i("循环上传照片", isChongShi + "");
            // This always holds, because litePalList contains only state-0 records.
            if (state == 0) {
                // The network is checked again because it may have changed since clickUplod, for
                // instance while the mobile-data prompt was open.
                int NetType = InternetUtil.getNetworkState(context);
                if (NetType == 1) {
                    LogUtils.i("UploadPicBean", "流量dialogUploadPicBean");
                    LogUtils.i("循环上传照片", "for准备去上传");
                    noticePresent.pictureUploadVallaVan(submitType, litePalList, time, 1, litePalList.get(noUplodPic).getPicurl(),
                            roadsid, litePalList.get(noUplodPic).getStripid(), pos,taskid,communityid,propertyid,jobid,routeid);
                } else if (NetType == 2 || NetType == 3 || NetType == 4 || NetType == 5) {
                    if (isLiuLiangClick) {    //流量时点击确定按钮
                        noticePresent.pictureUploadVallaVan(submitType, litePalList, time, 1, litePalList.get(noUplodPic).getPicurl(),
                                roadsid, litePalList.get(noUplodPic).getStripid(), pos,taskid,communityid,propertyid,jobid,routeid);
                    } else if (isChongShi) {
                        noticePresent.pictureUploadVallaVan(submitType, litePalList, time, 1, litePalList.get(noUplodPic).getPicurl(),
                                roadsid, litePalList.get(noUplodPic).getStripid(), pos,taskid,communityid,propertyid,jobid,routeid);
                    } else {
                        // Without consent, the dialog falls back to the mobile-data prompt and
                        // isCancle is raised.
                        no_internet.setText("您现在处于移动网状态，上传所有\n图片可能会使用大量流量");
                        ll_left.setVisibility(View.VISIBLE);
                        tv_cancel_upload.setText("确定");
                        tv_back.setText("取消");
                        haveWifiState = 3;
                        isCancle = true;
                    }
                } else {
                    no_internet.setText("提交失败，请检查网络状态");
                    ll_left.setVisibility(View.VISIBLE);
                    tv_cancel_upload.setText("重试");
                    tv_back.setText("返回");
                    haveWifiState = 2;
                }
            }

        }
    }

    /**
     * Same as the non-zero branch of setMyView: shows how many photos were not submitted and puts
     * the button in retry mode.
     */
    public void setViewRefresh(int picSize) {
        no_internet.setText(picSize + "张图片未提交成功");
        ll_left.setVisibility(View.VISIBLE);
        tv_back.setText("  返回  ");
        haveWifiState = 2;
        tv_cancel_upload.setText("  重试  ");
    }
/**
 * 设置显示的View
 */

    public void setMyView(int picSize) {
        // picSize is the number of photos not submitted; 0 or less means success and switches the
        // button to close-only mode 1.
        if (picSize <= 0) {
            ll_left.setVisibility(View.GONE);
            no_internet.setText("所有照片提交完成");
            haveWifiState = 1;
            tv_cancel_upload.setText("  确定  ");


        } else {
            no_internet.setText(picSize + "张图片未提交成功");
            ll_left.setVisibility(View.VISIBLE);
            tv_back.setText("  返回  ");
            haveWifiState = 2;
            tv_cancel_upload.setText("  重试  ");
        }
    }

    /**
     * Shows the static picNum against the pending count from the latest clickUplod, for example
     * (3/8) for 3 of 8 photos.
     */
    public void setViewProgress() {
        no_internet.setText("正在提交照片请稍等(" + picNum + "/" + picState.size() + ")......");
    }

    /**
     * Same prompt as the mobile-data branch of uploadPicAll, and it raises isCancle in the same
     * way.
     */
    public void setViewMobileData() {
        no_internet.setText("您现在处于移动网状态，上传所有\n图片可能会使用大量流量");
        ll_left.setVisibility(View.VISIBLE);

        tv_cancel_upload.setText("确定");
        tv_back.setText("取消");
        haveWifiState = 3;
        isCancle = true;
    }

    /**
     * Same text and retry mode as the offline branch of clickUplod.
     */
    public void setViewNoNetwork() {
        no_internet.setText("提交失败，请检查网络状态");
        ll_left.setVisibility(View.VISIBLE);
        tv_cancel_upload.setText("重试");
        tv_back.setText("返回");
        haveWifiState = 2;
    }
}
