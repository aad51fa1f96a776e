/*
 * A fragment for one feedback form with three kinds: patrol problem, repair and complaint. The
 * chosen kind decides which input rows are shown and which presenter call submits the form. Photos
 * and voice clips are uploaded one at a time as soon as they are made, and the uploaded ids are
 * kept in imgList and voiceFile. At submit, those ids are joined into comma-separated strings. The
 * presenter reports back through the TViewUpdate callbacks, each keyed by Message.what. The
 * hosting NewFeedBackActivity is expected to call delImgandVoice when the form is abandoned, which
 * discards everything uploaded so far.
 */
package com.vallavan.vallavan.vallavan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnorio.support.countdowntimer.CountDownTimerSupport;
import com.alnorio.support.countdowntimer.OnCountDownTimerListener;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.FeekImgAdapter;
import com.vallavan.vallavan.adapter.PopAdapter;
import com.vallavan.vallavan.adapter.VoiceAdapter;
import com.vallavan.vallavan.base.BaseFragment;
import com.vallavan.vallavan.base.MyScrollview;
import com.vallavan.vallavan.base.RepeatClick;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.AutoInfo;
import com.vallavan.vallavan.entity.ComproPerty;
import com.vallavan.vallavan.entity.FeedImg;
import com.vallavan.vallavan.entity.ReserveType;
import com.vallavan.vallavan.entity.UpLoadFile;
import com.vallavan.vallavan.present.FeedBackPromblemPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.FileUtils;
import com.vallavan.vallavan.utils.GsonTools;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.PicUtil;
import com.vallavan.vallavan.utils.SimpleRxGalleryFinal;
import com.vallavan.vallavan.utils.SystemUtil;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.vallavan.vallavan.views.AudioRecordView;
import com.vallavan.vallavan.views.FullyGridLayoutManager;
import com.yalantis.ucrop.model.AspectRatio;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the whole form state: the selected kind, the chosen list indexes, the image and voice
 * lists, and the single MediaPlayer used for playback. The loading dialog mypDialog is opened
 * before each presenter call and closed by dismissDialog when a result arrives.
 */
@SuppressWarnings("deprecation")
public class FeedBackProblemFragment extends BaseFragment implements TViewUpdate {


    /**
     * Position in this array equals selectType, so the order must stay in step with the 0/1/2
     * cases in setectType and in the submit handler.
     */
    private String[] feedbackTypeNames = {"巡更问题", "维修信息", "投诉信息"};
    /**
     * Stays null until the device-type list has been fetched once. The deviceType click listener
     * uses this null-or-empty test to decide whether to fetch the list or just show it.
     */
    private String[] deviceTypeNames = null;
    private String[] propertyNames = null;

    /**
     * Index of the chosen feedback kind: 0, 1 or 2. It is only changed from the popup opened by
     * repairType.
     */
    private int selectType = 0;
    public TextView repairType;
    public TextView deviceType;
    public TextView property;
    public TextView info_num;
    public AudioRecordView yunTxt;
    public TextView sureTxt;

    private EditText editStr;
    private RecyclerView mRecyImg;
    private FeekImgAdapter feekImgAdapter;
    /**
     * Image tiles in display order. Entries with type 0 are the "add" placeholder and entries with
     * type 1 are uploaded images. The list holds at most three entries, so the placeholder
     * disappears once three images exist.
     */
    private List<FeedImg> imgList;
    private VoiceAdapter voiceAdapter;
    private RecyclerView mRecycle;
    private MediaPlayer mPlayer;

    /**
     * Uploaded voice clips in recording order, capped at four by onFinished and by setViewContent
     * case 2.
     */
    private List<AutoInfo> voiceFile;
    private AnimationDrawable mAnimationDrawable;

    private LinearLayout phone_ll;
    private LinearLayout dev_ll;

    private EditText phoneEdit;
    private FeedBackPromblemPresent fbpPresent;

    private XgBaseApp xgBaseApp;
    /**
     * devIndex and proIndx are positions in resBeans and comproBeans. -1 means nothing has been
     * picked yet, and submit refuses to send in that case.
     */
    private int devIndex = -1;
    private int proIndx = -1;
    /**
     * Row of the clip started last. It is passed to startPlay so the previous row's animation can
     * be reset when a new clip interrupts it.
     */
    private int LastIndex = -1;
    private DialogLoading mypDialog = null;
    private CountDownTimerSupport mTimer;
    private MyScrollview mScroll;
    /**
     * Set when the permission rationale dialog is shown. The next successful grant then only
     * clears the flag instead of starting a recording the user did not trigger by pressing the
     * button.
     */
    private boolean startDia = false;
    private final static int REQUEST_CODE_PERMISSION_CALL_RECORD = 101;
    private final static int REQUEST_CODE_SETTING = 300;
    /**
     * Raw lists returned by the presenter. Their order matches deviceTypeNames and propertyNames,
     * so a popup position picks the matching bean to read its id at submit.
     */
    List<ReserveType.ListBean> resBeans;
    List<ComproPerty.ListBean> comproBeans;

    /**
     * Only what 0 is handled. It is sent when the 60-second recording timer finishes, and it
     * force-stops the recording and marks it as overtime.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    yunTxt.stopRecord();
                    yunTxt.setOvertime(true);
                    yunTxt.changeBgYy(false);
                    break;
            }
        }
    };
    /**
     * Result of the RECORD_AUDIO request made from the recorder's reqestPermission callback.
     * Success is checked again with hasPermission, because the callback can arrive without the
     * permission actually being held.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_CALL_RECORD:
                    if (AndPermission.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                        // After a rationale dialog the grant does not start recording. It only
                        // resets the flag, so the user has to press record again.
                        if (startDia) {
                            startDia = false;
                        } else {
                            yunTxt.startRecode();
                        }
                    } else {
                        // The request reported success but the permission is still missing, so the
                        // system settings dialog is offered instead.
                        AndPermission.defaultSettingDialog(getActivity(), requestCode).show();
                    }

                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_CALL_RECORD:
                    ToastUtil.ShowError(getActivity(), "获取录音权限失败，功能不可用!", 1);
                    break;
            }
            // If the permission turns out to be held anyway, the settings dialog is skipped.
            // Otherwise the settings dialog is shown only when the user has chosen never to be
            // asked again.
            if (AndPermission.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                return;
            }
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING).show();
            }

        }
    };
    /**
     * Called before the system prompt when a rationale is due. It records this in startDia so
     * onSucceed can tell the two paths apart.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            LogUtils.i("启用权限弹框", "启用权限弹框");
            startDia = true;
            AndPermission.rationaleDialog(getActivity(), rationale).show();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_info;
    }

    /**
     * initView has to run first, because setectType uses the rows it looks up. selectType starts
     * at 0, so the form opens in the first kind.
     */
    @Override
    protected void initViews() {
        initView();
        setectType(selectType);
    }

    /**
     * Looks up the views, sets up both lists and registers the image and recorder callbacks. The
     * presenter is not created here but in lazyFetchData, so the upload calls inside these
     * callbacks need lazyFetchData to have run before they fire.
     */
    public void initView() {

        LinearLayout ll_Top=getViewById(R.id.ll_topbg);
        LinearLayout ll_Botbg=getViewById(R.id.ll_botbg);
        ll_Top.setBackgroundColor(getResources().getColor(R.color.white));
        ll_Botbg.setBackgroundColor(getResources().getColor(R.color.white));
        mScroll = getViewById(R.id.myScroll);
        repairType = getViewById(R.id.repairType);
        deviceType = getViewById(R.id.deviceType);
        property = getViewById(R.id.property);
        info_num = getViewById(R.id.info_num);
        yunTxt = getViewById(R.id.yunTxt);
        sureTxt = getViewById(R.id.sureTxt);
        editStr = getViewById(R.id.editStr);
        phoneEdit = getViewById(R.id.phoneEdit);
        phone_ll = getViewById(R.id.phone_ll);
        dev_ll = getViewById(R.id.dev_ll);
        mRecyImg = getViewById(R.id.mRecyImg);
        feekImgAdapter = new FeekImgAdapter(getActivity());
        mRecyImg.setAdapter(feekImgAdapter);
        // Images are laid out three per row, which matches the three-entry cap on imgList.
        mRecyImg.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));

        imgList = new ArrayList<>();

        voiceAdapter = new VoiceAdapter(getActivity());
        mRecycle = getViewById(R.id.mRecycle);
        voiceFile = new ArrayList<>();
        mRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycle.setAdapter(voiceAdapter);
        // Registers on a shared singleton listener. The album path in showPicSelect subscribes
        // with an empty onEvent, so its cropped picture arrives here and goes on to setPicData.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                String path = t.toString();
                setPicData(path);
            }

            @Override
            public boolean isActivityFinish() {
                return true;
            }
        });

        yunTxt.setAudioFinishRecorderListener(new AudioRecordView.AudioFinishRecorderListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinished(double seconds, String filePath) {
                LogUtils.i("录音文件长度", "" + voiceFile.size());
                // The cap check runs before the new clip is added. A size of 0 to 3 allows one
                // more upload, so at most four clips exist. At size 4 the local file is deleted
                // and an error toast is shown.
                if (voiceFile != null && voiceFile.size() <= 3) {
                    mypDialog = DialogLoading.show(getActivity(), "请稍候...", false, null);
                    // The duration is truncated to whole seconds. For example, 5.8 seconds is sent
                    // as 5 and comes back in msg.arg1 for setViewContent case 2.
                    fbpPresent.uploadVoice(XgBaseApp.token, filePath, (int) seconds);
                } else {
                    File file = new File(filePath);
                    FileUtils.deleteFile(file);
                    ToastUtil.ShowError(getActivity(), "录音反馈最多不能超过4条", 1);
                }


            }

            @Override
            public void reqestPermission() {
                // The permission callbacks are the member listeners above. Their onSucceed starts
                // the recording through yunTxt.startRecode.
                AndPermission.with(FeedBackProblemFragment.this).requestCode(REQUEST_CODE_PERMISSION_CALL_RECORD).permission(Manifest.permission.RECORD_AUDIO).callback(listener).rationale(rationaleListener).start();

            }
        });

        // The form sits inside a scroll view. While the EditText itself has text to scroll, the
        // parent is told not to take the touch, so dragging scrolls the text rather than the page.
        editStr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.editStr:
                        if (canVerticalScroll(editStr)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                // The claim on the touch is released when the finger lifts, so
                                // later drags outside the text can scroll the page again.
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        break;
                }
                // Returning false lets the EditText still get the event for cursor placement and
                // its own scrolling.
                return false;
            }
        });
        CountDownTime();
    }

    /**
     * Builds the recorder's time limit and hands it to yunTxt. This has to happen after yunTxt has
     * been looked up in initView.
     */
    public void CountDownTime() {

        // The timer runs for 60000 ms with a 1000 ms tick. Ticks are only logged, so the only
        // effect is the finish event.
        mTimer = new CountDownTimerSupport(60 * 1000, 1000);
        mTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.i("millisUntilFinished", "" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The timeout goes through mHandler case 0, which stops the recorder, flags
                // overtime and resets the button background.
                mHandler.sendEmptyMessage(0);
                LogUtils.i("倒计时", "倒计时");
            }
        });
        yunTxt.setCountDownTime(mTimer);
    }

    /**
     * 判断EditText是否可滚动
     * @param editText
     * @return true：可以滚动 false：不可以滚动
     */
    public static boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Example: content height 500, view height 300 and padding 20 at top and bottom. The
        // visible extent is 260, so the difference is 240. Content exactly as tall as the view
        // gives a difference of 0 and no scrolling.
        if (scrollDifference == 0) {
            return false;
        }

        // With a difference of 240, scrollY 0 gives 0 < 239, so true. A negative difference, where
        // the content is shorter than the view, fails both tests and gives false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }


    /**
     * Shows only the rows the chosen kind needs and swaps the hint text. Kind 0 hides the device,
     * phone and property rows. Kind 1 shows device and phone. Kind 2 shows property. Any other
     * value leaves the views unchanged.
     */
    public void setectType(int type) {

        switch (type) {
            case 0:
                dev_ll.setVisibility(View.GONE);
                property.setVisibility(View.GONE);
                phone_ll.setVisibility(View.GONE);
                editStr.setHint("请详细说明具体巡更情况");
                break;
            case 1:
                dev_ll.setVisibility(View.VISIBLE);
                property.setVisibility(View.GONE);
                phone_ll.setVisibility(View.VISIBLE);
                editStr.setHint("请详细说明已损坏设施的具体情况");
                break;
            case 2:
                dev_ll.setVisibility(View.GONE);
                property.setVisibility(View.VISIBLE);
                phone_ll.setVisibility(View.GONE);
                editStr.setHint("在此输入您的意见或建议");
                break;
        }
    }

    /**
     * Runs once data loading is allowed. It creates the presenter, seeds imgList with the single
     * type-0 "add" tile and wires every click listener that calls into the presenter.
     */
    @Override
    protected void lazyFetchData() {
        fbpPresent = new FeedBackPromblemPresent(this);
        xgBaseApp = (XgBaseApp) getActivity().getApplication();
        // This placeholder must stay in the list until three real images exist, because tapping it
        // is the only way into showPicSelect.
        FeedImg feedImg = new FeedImg();
        feedImg.setType(0);
        imgList.add(feedImg);
        feekImgAdapter.addData(imgList);
        repairType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RepeatClick.isFastClick()) {
                    showPop(repairType, feedbackTypeNames, 0);
                }
            }
        });

        deviceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RepeatClick.isFastClick()) {
                    // The device list is loaded on first use, with a loading dialog. The reply
                    // lands in setViewContent case 0, which builds deviceTypeNames and opens the
                    // popup.
                    if (deviceTypeNames == null || deviceTypeNames.length == 0) {
                        mypDialog = DialogLoading.show(getActivity(), "请稍候...", false, null);
                        fbpPresent.getReservetype(XgBaseApp.getToken());
                    } else {
                        showPop(deviceType, deviceTypeNames, 1);
                    }
                }
            }
        });

        property.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RepeatClick.isFastClick()) {
                    if (propertyNames != null && propertyNames.length > 0) {
                        showPop(property, propertyNames, 2);
                    } else {
                        // Unlike the device path, no loading dialog is opened here. The reply
                        // comes back in setViewContent case 3, which fills propertyNames and opens
                        // the popup.
                        fbpPresent.getComproPerty(XgBaseApp.getToken());
                    }
                }
            }
        });

        editStr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the character count over 200. For example, 37 typed characters
                // display as "37/200". Nothing here enforces the limit.
                int len = s.toString().length();
                info_num.setText(len + "/200");
            }
        });
        // Tapping a tile opens the source chooser only when that tile is the type-0 placeholder.
        // Tapping a tile's delete icon asks for confirmation through showTs with type 0.
        feekImgAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_image:
                        int count = feekImgAdapter.getItemCount();
                        LogUtils.i("数量", "" + count);

                        if (count > 0) {
                            FeedImg feedImgTemp = feekImgAdapter.getItem(position);
                            if (feedImgTemp.getType() == 0) {
                                showPicSelect(count, position);
                            }
                        }
                        break;
                    case R.id.ImgDel:
                        if (imgList != null && imgList.size() > 0) {
                            showTs("您确定删除当前图片吗？", position, 0);
                        }
                        break;
                }
            }
        });

        // The delete icon asks for confirmation through showTs with type 1. Tapping the row body
        // plays that clip.
        voiceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.delImg:
                        int count = adapter.getItemCount();
                        if (count > 0) {
                            showTs("您确定删除当前语音吗？", position, 1);
                        }

                        break;
                    case R.id.rel_bg:
                        AutoInfo autoInfo = (AutoInfo) adapter.getItem(position);
                        if (autoInfo != null) {
                            if (!RepeatClick.isFastClick()) {
                                // The previous LastIndex is passed in before it is overwritten, so
                                // startPlay can reset the old row's animation if a clip is still
                                // playing.
                                startPlay(autoInfo.getFile(), position, LastIndex);
                                LastIndex = position;
                            }
                        }
                        break;
                }
            }
        });
        // Validates the fields the selected kind needs, shows one error toast for the first
        // missing field and otherwise opens the loading dialog and sends. The reply comes back
        // through setViewDataChange or viewToBack.
        sureTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RepeatClick.isFastClick()) {
                    // Patrol kind: the fields go into a map that is serialised to JSON with
                    // GsonTools and sent through PatrolReq.
                    if (selectType == 0) {
                        Map<String, String> map = new HashMap<>();
                        String probleminfo = editStr.getText().toString();
                        // SystemUtil.replaceBlank runs before the emptiness test, so its output is
                        // what is checked and what is sent.
                        probleminfo = SystemUtil.replaceBlank(probleminfo);
                        if (TextUtils.isEmpty(probleminfo)) {
                            ToastUtil.ShowError(getActivity(), "反馈内容不能为空", 1);
                        } else {
                            map.put("probleminfo", probleminfo);
                            // A size above 1 means at least one uploaded image exists beside the
                            // placeholder. Each id and each url gets a trailing comma, which is
                            // cut off afterwards. For example, ids 7 and 9 give "7,9," and then
                            // "7,9".
                            if (imgList.size() > 1) {
                                int lenimg = imgList.size();
                                StringBuffer imgIdBuffer = new StringBuffer();
                                StringBuffer imgUrlBuffer = new StringBuffer();
                                for (int i = 0; i < lenimg; i++) {
                                    FeedImg fImg = imgList.get(i);
                                    if (fImg.getType() == 1) {
                                        imgIdBuffer.append(fImg.getId());
                                        imgIdBuffer.append(",");
                                        imgUrlBuffer.append(fImg.getUrl());
                                        imgUrlBuffer.append(",");
                                    }
                                }
                                map.put("imgids", imgIdBuffer.toString().substring(0, imgIdBuffer.toString().length() - 1));
                                map.put("imgurls", imgUrlBuffer.toString().substring(0, imgUrlBuffer.toString().length() - 1));
                                imgIdBuffer.setLength(0);
                                imgUrlBuffer.setLength(0);
                            }

                            // Voice ids are joined with commas only between entries, so no
                            // trimming is needed. For example, ids 3, 4 and 8 give "3,4,8".
                            if (voiceFile.size() > 0) {
                                int lenVoice = voiceFile.size();
                                StringBuffer sb = new StringBuffer();
                                for (int k = 0; k < lenVoice; k++) {
                                    AutoInfo autoInfo = voiceFile.get(k);
                                    sb.append(autoInfo.getId());
                                    if (k != lenVoice - 1) {
                                        sb.append(",");
                                    }
                                }
                                map.put("voiceids", sb.toString());
                            }
                            LogUtils.i("参数", "" + map.toString());
                            String jsonData = GsonTools.toJson(map);
                            mypDialog = DialogLoading.show(getActivity(), "请稍候...", false, null);
                            fbpPresent.PatrolReq(XgBaseApp.token, "http://patrolling.server.example/patrolling/saveproblemlog", jsonData);

                        }
                    } else if (selectType == 1) {
                        // Repair kind: the checks run in order for device chosen, description not
                        // empty, phone not empty and phone format (SystemUtil.isMobileNum). Each
                        // failure shows its own toast.
                        if (devIndex != -1) {
                            ReserveType.ListBean reserveType = resBeans.get(devIndex);
                            String typeid = reserveType.getId();
                            String phone = phoneEdit.getText().toString().trim();

                            String content = editStr.getText().toString();
                            content = SystemUtil.replaceBlank(content);

                            if (!TextUtils.isEmpty(content)) {
                                String imgids = null;
                                String voiceids = null;
                                if (TextUtils.isEmpty(phone)) {
                                    ToastUtil.ShowError(getActivity(), "手机号不能为空", 1);
                                } else {
                                    if (SystemUtil.isMobileNum(phone)) {

                                        if (imgList.size() > 1) {
                                            int lenimg = imgList.size();
                                            StringBuffer imgIdBuffer = new StringBuffer();
                                            for (int i = 0; i < lenimg; i++) {
                                                FeedImg fImg = imgList.get(i);
                                                if (fImg.getType() == 1) {
                                                    imgIdBuffer.append(fImg.getId());
                                                    imgIdBuffer.append(",");
                                                }
                                            }
                                            imgids = imgIdBuffer.toString().substring(0, imgIdBuffer.toString().length() - 1);
                                            imgIdBuffer.setLength(0);
                                        }
                                        if (voiceFile.size() > 0) {
                                            int lenVoice = voiceFile.size();
                                            StringBuffer sb = new StringBuffer();
                                            for (int k = 0; k < lenVoice; k++) {
                                                AutoInfo autoInfo = voiceFile.get(k);
                                                sb.append(autoInfo.getId());
                                                if (k != lenVoice - 1) {
                                                    sb.append(",");
                                                }
                                            }
                                            voiceids = sb.toString();
                                        }
                                        // Missing images or clips are sent as empty strings rather
                                        // than null, both here and in the complaint branch.
                                        if (TextUtils.isEmpty(imgids)) {
                                            imgids = "";
                                        }
                                        if (TextUtils.isEmpty(voiceids)) {
                                            voiceids = "";
                                        }
                                        mypDialog = DialogLoading.show(getActivity(), "请稍候...", false, null);
                                        fbpPresent.addVoiceReserve(XgBaseApp.getToken(), typeid, phone, content, imgids, voiceids);
                                    } else {
                                        ToastUtil.ShowError(getActivity(), "手机号格式错误", 1);
                                    }

                                }
                            } else {
                                ToastUtil.ShowError(getActivity(), "反馈内容不能为空", 1);
                            }
                        } else {
                            ToastUtil.ShowError(getActivity(), "请先选择设备类别", 1);
                        }
                    } else if (selectType == 2) {
                        // Complaint kind: the property is required and the phone is not asked for.
                        // The id comes from comproBeans at the index picked in the popup.
                        if (proIndx != -1) {
                            String propertyid = comproBeans.get(proIndx).getId();
                            String content = editStr.getText().toString();
                            content = SystemUtil.replaceBlank(content);
                            if (!TextUtils.isEmpty(content)) {
                                String imgids = null;
                                String voiceids = null;
                                if (imgList.size() > 1) {
                                    int lenimg = imgList.size();
                                    StringBuffer imgIdBuffer = new StringBuffer();
                                    for (int i = 0; i < lenimg; i++) {
                                        FeedImg fImg = imgList.get(i);
                                        if (fImg.getType() == 1) {
                                            imgIdBuffer.append(fImg.getId());
                                            imgIdBuffer.append(",");
                                        }
                                    }
                                    imgids = imgIdBuffer.toString().substring(0, imgIdBuffer.toString().length() - 1);
                                    imgIdBuffer.setLength(0);
                                }
                                if (voiceFile.size() > 0) {
                                    int lenVoice = voiceFile.size();
                                    StringBuffer sb = new StringBuffer();
                                    for (int k = 0; k < lenVoice; k++) {
                                        AutoInfo autoInfo = voiceFile.get(k);
                                        sb.append(autoInfo.getId());
                                        if (k != lenVoice - 1) {
                                            sb.append(",");
                                        }
                                    }
                                    voiceids = sb.toString();
                                }
                                if (TextUtils.isEmpty(imgids)) {
                                    imgids = "";
                                }
                                if (TextUtils.isEmpty(voiceids)) {
                                    voiceids = "";
                                }
                                LogUtils.i("投诉提交", "" + comproBeans.get(proIndx).getName());
                                mypDialog = DialogLoading.show(getActivity(), "请稍候...", false, null);
                                fbpPresent.addVoiceComplaint(XgBaseApp.getToken(), propertyid, content, imgids, voiceids);
                            } else {
                                ToastUtil.ShowError(getActivity(), "反馈内容不能为空", 1);
                            }
                        } else {
                            ToastUtil.ShowError(getActivity(), "请先选择投诉的物业", 1);
                        }
                    }


                }

            }
        });
    }

    /**
     * Posted through mHandler 500 ms later so the voice row just added by setVoiceContent case 2
     * has time to be laid out before the scroll view jumps to its bottom.
     */
    public void scrollBottom() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //延迟滚动到最底部
                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 500);

    }


    /**
     * A single MediaPlayer is shared by all rows. If a clip is still playing, that player is
     * stopped, released and replaced, and the animation of the row at lastIndex is reset. The new
     * clip is then prepared asynchronously and starts in onPrepared.
     */
    private void startPlay(String audio, final int index, int lastIndex) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {

            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                }
                if (lastIndex != -1) {
                    stopAnim(lastIndex);
                }
            }

            // On a playback error the player is reset. Returning false lets MediaPlayer go on to
            // its completion handling.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.i("播放错误", what + "BBBB" + extra);
                    if (mPlayer != null) {
                        mPlayer.reset();
                    }

                    return false;
                }
            });
            // reset returns the player to the idle state, which setDataSource needs, including
            // when the player has been reused after an earlier error.
            mPlayer.reset();
            mPlayer.setDataSource(audio);
            mPlayer.prepareAsync();
            // Playback and the row's wave animation start only once preparation has finished.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    startAnim(index);
                }
            });
            // When a clip ends, the player is released and set to null, so the next startPlay
            // builds a fresh one, and the row icon goes back to the static image.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayer.release();
                    mPlayer = null;
                    stopAnim(index);
                }
            });

        } catch (Exception e) {
            // Covers setDataSource and the other calls that throw for a bad path or state. The
            // user only sees a generic playback error toast.
            e.printStackTrace();
            ToastUtil.ShowError(getActivity(), "播放错误", 1);
        }
    }

    /**
     * Finds the ImageView for the row through the adapter and swaps in the loading_voice drawable.
     * That drawable is cast to AnimationDrawable and started. Only the last one started is kept in
     * mAnimationDrawable.
     */
    public void startAnim(int position) {
        ImageView imgVoice = (ImageView) voiceAdapter.getViewByPosition(mRecycle, position, R.id.voiceImg);
        imgVoice.setImageResource(R.drawable.loading_voice);
        mAnimationDrawable = (AnimationDrawable) imgVoice.getDrawable();
        mAnimationDrawable.start();
    }

    /**
     * The row view may be null when the row is not on screen, so the icon reset is skipped then.
     * The running animation is still stopped through the saved field.
     */
    public void stopAnim(int position) {
        ImageView imgVoice = (ImageView) voiceAdapter.getViewByPosition(mRecycle, position, R.id.voiceImg);
        if (imgVoice != null) {
            imgVoice.setImageResource(R.drawable.voice3);
        }
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * Shows str as a dropdown under view. typeVal decides what a pick updates: 0 is the feedback
     * kind, 1 is devIndex and 2 (or any other value) is proIndx. The popup position is stored as
     * the index into the matching bean list.
     */
    public void showPop(View view, final String[] str, final int typeVal) {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_popview, null);
        ListView lsvMore = popView.findViewById(R.id.lsv);
        PopAdapter popAdapter = new PopAdapter(getActivity());
        popAdapter.setData(str);
        lsvMore.setAdapter(popAdapter);
        // The popup is as wide as its anchor row and as tall as its items. It is focusable and
        // closes when the user touches outside it.
        final PopupWindow window = new PopupWindow(popView, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAsDropDown(view, 0, 0);
        lsvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (str != null && str.length > 0) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }

                    // Changing the kind only swaps the visible rows. Images, clips and earlier
                    // picks are kept for the next submit.
                    if (typeVal == 0) {
                        selectType = position;
                        setectType(selectType);
                        repairType.setText(str[position]);
                    } else if (typeVal == 1) {
                        deviceType.setText(str[position]);
                        devIndex = position;
                    } else {
                        property.setText(str[position]);
                        proIndx = position;
                    }

                }

            }
        });
    }

    /**
     * Confirmation dialog for deletions. Type 0 removes the image at index from imgList and type 1
     * removes the clip at index from voiceFile. Either way the removed entry's url is then passed
     * to fbpPresent.saveResourceToDeal with the matching kind.
     */
    public void showTs(String str, final int index, final int type) {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_show1, null);

        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 90% of the screen width. For example, a 1080-pixel display gives 972. The
        // width is applied after show.
        lp.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lp);

        window.setContentView(layout);

        TextView content = layout.findViewById(R.id.content);
        TextView sure = layout.findViewById(R.id.sure);
        TextView cancle = layout.findViewById(R.id.cancle);
        content.setText(str);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
                if (type == 0) {
                    FeedImg delFeed = imgList.get(index);

                    imgList.remove(index);
                    // This brings back the "add" placeholder after a deletion from a full list.
                    // For example, deleting the middle of [a, b, c] leaves [a, c]; the entry at 1
                    // is an image, so a placeholder is appended. Deleting a from [a, placeholder]
                    // leaves only the placeholder, and nothing is added.
                    if (imgList.size() == 2) {
                        FeedImg feedImgItem = imgList.get(1);
                        if (feedImgItem.getType() != 0) {
                            FeedImg feedImg = new FeedImg();
                            feedImg.setType(0);
                            imgList.add(feedImg);
                        }
                    }
                    feekImgAdapter.setNewData(imgList);
                    fbpPresent.saveResourceToDeal(XgBaseApp.getToken(), 0, delFeed.getUrl(), 0);
                } else {
                    // A size of 4 means the recorder was disabled when the fourth clip arrived, so
                    // it is enabled again before the clip is removed.
                    if (voiceFile.size() == 4) {
                        yunTxt.setViewEnable(true);
                    }
                    AutoInfo autoInfo = voiceFile.get(index);
                    voiceFile.remove(index);
                    voiceAdapter.setNewData(voiceFile);
                    fbpPresent.saveResourceToDeal(XgBaseApp.getToken(), 0, autoInfo.getFileurl(), 1);
                }


            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * After the base teardown, the recorder view's destroyVienna and handlerRemove are called.
     * Both expect yunTxt to have been found by initView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        yunTxt.destroyVienna();
        yunTxt.handlerRemove();
    }

    /**
     * Shared end point for the camera path and the album path. A null or empty path is ignored.
     * Otherwise the image is uploaded, and the result comes back in setViewContent case 1.
     */
    public void setPicData(String path) {
        if (path != null && !path.equals("")) {
            LogUtils.i("路径", path);
            mypDialog = DialogLoading.show(getActivity(), "请稍候...", false, null);
            fbpPresent.uploadpic(XgBaseApp.token, path);

        }
    }

    /**
     * Bottom sheet offering camera, album or cancel. count and position are those of the tapped
     * placeholder, and the album branch checks them again before opening the gallery.
     */
    public void showPicSelect(final int count, final int position) {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.publicmaintain_dialog, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        Window window = dialog.getWindow();
        // Gravity, background and animation are set before show, while the full-screen width is
        // set after it.
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);

        dialog.show();
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setAttributes(lp);
        window.setContentView(layout);


        Button btnCamera = layout.findViewById(R.id.Public_Maintain_Dialog_Camera);
        Button btnAlbum = layout.findViewById(R.id.Public_Maintain_Dialog_Album);
        Button btnExit = layout.findViewById(R.id.Public_Maintain_Dialog_Exit);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Camera path: the cropped result comes back through onCropSuccess, where the Uri
                // is turned into a file path for setPicData. A failed crop shows its message as a
                // toast.
                SimpleRxGalleryFinal.get().init(new SimpleRxGalleryFinal.RxGalleryFinalCropListener() {
                    @NonNull
                    @Override
                    public Activity getSimpleActivity() {
                        return getActivity();
                    }

                    @Override
                    public void onCropCancel() {

                    }

                    @Override
                    public void onCropSuccess(@Nullable Uri uri) {
                        String path = PicUtil.getRealFilePath(getActivity(), uri);
                        setPicData(path);

                    }

                    @Override
                    public void onCropError(@NonNull String errorMessage) {
                        Toast.makeText(getSimpleActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }).openCamera();


            }
        });

        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Album path: the gallery opens only if the tapped tile is still the placeholder.
                if (count > 0) {
                    FeedImg feedImgTemp = feekImgAdapter.getItem(position);
                    if (feedImgTemp.getType() == 0) {

                        // Single-choice pick with a 1:1 crop and maxSize 1024, with the in-gallery
                        // camera hidden.
                        RxGalleryFinal.with(getActivity())
                                .image()
                                .radio()
                                .cropAspectRatioOptions(0, new AspectRatio("1:1", 100, 100))
                                .maxSize(1024)
                                .crop()
                                .hideCamera()
                                .cropHideBottomControls(true)
                                .imageLoader(ImageLoaderType.GLIDE)
                                .subscribe(new RxBusResultDisposable<ImageRadioResultEvent>() {
                                    // Left empty because the cropped image is delivered through
                                    // RxGalleryListener.cropAfter, registered in initView.
                                    @Override
                                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                                    }
                                })
                                .openGallery();
                    }
                }

            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void setViewShow(Message msg) {

    }

    /**
     * what 0 is the presenter's request to close the loading dialog.
     */
    @Override
    public void setViewHide(Message msg) {
        switch (msg.what) {
            case 0:
                dismissDialog();
                break;
        }
    }

    /**
     * Presenter results keyed by what. 0 is the device-type list, 1 is an uploaded image, 2 is an
     * uploaded voice clip with its duration in arg1, and 3 is the property list. Each case closes
     * the loading dialog.
     */
    @Override
    public void setViewContent(Message msg) {
        switch (msg.what) {
            case 0:
                // The names array is built in the same order as resBeans, so a popup position is
                // also the bean index read at submit.
                resBeans = (List<ReserveType.ListBean>) msg.obj;
                int len = resBeans.size();
                deviceTypeNames = new String[len];

                for (int i = 0; i < len; i++) {
                    ReserveType.ListBean bean = resBeans.get(i);
                    deviceTypeNames[i] = bean.getName();
                }
                dismissDialog();
                showPop(deviceType, deviceTypeNames, 1);
                break;
            case 1:
                LogUtils.i("图片上传成功", "图片上传成功");
                UpLoadFile upLoadFile = (UpLoadFile) msg.obj;
                FeedImg feedImg = new FeedImg();
                feedImg.setType(1);
                feedImg.setPath(upLoadFile.getFilePath());
                feedImg.setUrl(upLoadFile.fileurl);
                feedImg.setId(upLoadFile.getId());
                if (imgList != null) {
                    // A size of 3 here means two images and the placeholder at the end. The
                    // placeholder at index 2 is dropped before the new image goes in front, giving
                    // three images and no "add" tile.
                    if (imgList.size() == 3) {
                        imgList.remove(2);
                    }
                    imgList.add(0, feedImg);
                    feekImgAdapter.setNewData(imgList);
                }
                dismissDialog();
                break;
            case 2:
                LogUtils.i("语音上传成功", "语音上传成功");
                UpLoadFile upLoadVoice = (UpLoadFile) msg.obj;
                int dur = msg.arg1;
                AutoInfo audio = new AutoInfo();
                audio.setId(upLoadVoice.getId());
                audio.setFile(upLoadVoice.getFilePath());
                audio.setmTime(dur);
                audio.setFileurl(upLoadVoice.getFileurl());
                if (voiceFile != null) {
                    voiceFile.add(audio);
                    voiceAdapter.setNewData(voiceFile);
                    // The fourth clip disables the recorder. showTs enables it again when one of
                    // the four is deleted.
                    if (voiceFile.size() == 4) {
                        yunTxt.setViewEnable(false);
                    }
                }
                scrollBottom();
                dismissDialog();
                break;
            case 3:
                LogUtils.i("获得物业列表", "获得物业列表");
                // Same pattern as case 0: propertyNames follows the order of comproBeans, and the
                // popup opens as soon as the list arrives.
                comproBeans = (List<ComproPerty.ListBean>) msg.obj;

                int lenCom = comproBeans.size();
                propertyNames = new String[lenCom];

                for (int i = 0; i < lenCom; i++) {
                    ComproPerty.ListBean bean = comproBeans.get(i);
                    propertyNames[i] = bean.getName();
                }
                dismissDialog();
                showPop(property, propertyNames, 2);
                break;
        }
    }

    /**
     * what 0 means the submit went through. The loading dialog is closed and the hosting
     * NewFeedBackActivity is told to exit, which assumes the fragment sits in that activity.
     */
    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what) {
            case 0:
                dismissDialog();
                NewFeedBackActivity newFeedBackActivity = (NewFeedBackActivity) getActivity();
                newFeedBackActivity.exitAct();
                break;

        }
    }

    @Override
    public void viewGoNext(Message msg) {

    }

    /**
     * what 0 closes the loading dialog and asks the hosting NewFeedBackActivity to show its
     * dialog.
     */
    @Override
    public void viewToBack(Message msg) {

        switch (msg.what) {
            case 0:
                NewFeedBackActivity newFeedBackActivity = (NewFeedBackActivity) getActivity();
                newFeedBackActivity.showDialog(getActivity());
                dismissDialog();
                break;

        }
    }

    @Override
    public void setToastShow(String msg, int Type) {
        ToastUtil.ShowError(getActivity(), msg, Type);
    }

    /**
     * Any exception from DialogLoading.dismissDialog is swallowed. Every result path calls this,
     * including the property path, which never opened a dialog.
     */
    public void dismissDialog() {
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e) {

        }

    }

    /**
     * Deletes the recorder's local cache directory under the app's external cache dir.
     */
    public void delVoiceFile() {
        String path = XgBaseApp.getInstance().getExternalCacheDir() + "/audio_manager_disk_cache";
        File f = new File(path);
        FileUtils.deleteFile(f);
    }

    /**
     * Deletes the local file behind each uploaded image. Placeholder entries are skipped because
     * they have no path.
     */
    public void delCropImg() {
        if (imgList.size() > 1) {
            int len = imgList.size();
            for (int i = 0; i < len; i++) {
                FeedImg feedImg = imgList.get(i);
                if (feedImg.getType() == 1) {
                    String path = feedImg.getPath();
                    File f = new File(path);
                    FileUtils.deleteFile(f);
                }
            }
        }

    }

    /**
     * Teardown for leaving the form. It stops playback and passes all image urls (kind 0) and all
     * clip urls (kind 1) to saveResourceToDeal, each as one comma-joined string. It then deletes
     * local files, stops the animation, drops pending mHandler work, clears the fetched lists and
     * detaches the timer.
     */
    public void delImgandVoice() {
        stopPlay();
        if (imgList != null && imgList.size() > 1) {
            int len = imgList.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                FeedImg feedImg = imgList.get(i);
                if (feedImg.getType() == 1) {
                    sb.append(feedImg.getUrl());
                    sb.append(",");
                }
            }
            // The trailing comma from the loop is cut off. For example, "u1,u2," becomes "u1,u2".
            String urls = sb.toString().substring(0, sb.toString().length() - 1);
            sb.setLength(0);
            fbpPresent.saveResourceToDeal(XgBaseApp.getToken(), 0, urls, 0);
        }

        if (voiceFile != null && voiceFile.size() > 0) {
            int len = voiceFile.size();
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < len; k++) {
                AutoInfo autoInfo = voiceFile.get(k);
                sb.append(autoInfo.getFileurl());
                if (k != len - 1) {
                    sb.append(",");
                }
            }
            String voiceUrls = sb.toString();
            fbpPresent.saveResourceToDeal(XgBaseApp.getToken(), 0, voiceUrls, 1);
            sb.setLength(0);
        }
        delVoiceFile();
        delCropImg();
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        // Removing every callback and message also cancels a pending scrollBottom and an overtime
        // message still queued.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (resBeans != null && resBeans.size() > 0) {
            resBeans.clear();
            resBeans = null;
        }
        if (comproBeans != null && comproBeans.size() > 0) {
            comproBeans.clear();
            comproBeans = null;
        }

        // The timer listener is cleared, so a later finish cannot post to the fragment. The field
        // is nulled without stopping the timer here.
        if (mTimer != null) {
            mTimer.setOnCountDownTimerListener(null);
            mTimer = null;
        }


    }

    /**
     * Does nothing when no player exists. Otherwise it stops the player if it is playing, then
     * resets and releases it and clears the field, so the next startPlay creates a new player.
     */
    public void stopPlay() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

}
