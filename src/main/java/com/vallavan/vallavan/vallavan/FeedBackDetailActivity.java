/*
 * Displays one feedback entry taken from a list passed in the launching intent: its type label,
 * text, date, image grid and voice clips. It also lets the user share the entry to WeChat.
 * onCreate reads the intent once and builds every view. Tapping a voice row goes through
 * startPlay, which drives one shared MediaPlayer and switches that row's progress bar and icon
 * animation through the adapter's cached row views. A share error is posted to MyHandler, which
 * shows the toast. onDestroy stops playback and clears both lists.
 */
package com.vallavan.vallavan.vallavan;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.DetailVoiceAdapter;
import com.vallavan.vallavan.adapter.MyFeedBackPicAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.RepeatClick;
import com.vallavan.vallavan.entity.FeedDetailBean;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.ToastUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 反馈记录详情
 */
public class FeedBackDetailActivity extends BaseActivity {

    private FgmtNavTitle fgmtNavTitle;
    private FragmentManager fm;
    /**
     * Every feedback entry from the intent extra "list"; only the entry at position is shown or
     * shared.
     */
    private List<FeedDetailBean.ListBean> list;
    private TextView tv_type;
    private TextView tv_content;
    private TextView tv_time;
    private RelativeLayout rl_feedbackvoice;
    private RelativeLayout rl_feedbackpic;
    /**
     * Image URLs split from the entry's comma-separated imgurls; an empty array when there are
     * none, so the share code only has to test its length.
     */
    private String[] imgs;
    private GridView gridView;
    private TextView tv_shareWeChat;
    private MyFeedBackPicAdapter myFeedBackPicAdapter;
    /**
     * Index into list of the entry on screen, from the intent extra "position"; it defaults to 0.
     */
    private int position;
    private List<FeedDetailBean.ListBean.VoicelistBean> voicelist;
    private RecyclerView voiceRecycler;
    private DetailVoiceAdapter voiceAdapter;
    private MyHandler myHandler;
    /**
     * One player shared by all voice rows; it is null before the first tap, after a clip completes
     * and after stopPlay.
     */
    private MediaPlayer mPlayer;
    /**
     * Frame animation of the row that last started playing; stopAnim and stopPlay stop whichever
     * animation is stored here.
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * Adapter position of the previously tapped voice row, -1 until the first tap; startPlay uses
     * it to reset that row's progress bar and animation.
     */
    private int LastIndex=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_detail);
        // Created before the views are wired, so it already exists when a share callback posts to
        // it.
        myHandler = new MyHandler(this);
        initTitle();
        initViewAndData();
    }

    private void initTitle() {
        fm = getSupportFragmentManager();
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setTitle("反馈记录详情");
        fgmtNavTitle.setRightBtnDisplay(View.GONE);
        // Only the left button acts, and it leaves the screen; the right button is hidden and its
        // handlers are empty.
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

    private void initViewAndData() {
        // The extra must be non-null and hold an entry at position, because every read below
        // indexes it directly.
        list = (List<FeedDetailBean.ListBean>) getIntent().getSerializableExtra("list");
        position = getIntent().getIntExtra("position", 0);

        tv_type = findViewById(R.id.tv_type);
        // Maps feedbacktype 0, 1 and 2 to the repair, complaint and patrol labels; any other value
        // leaves the label as the layout set it.
        switch (list.get(position).getFeedbacktype()) {
            case 0:
                tv_type.setText("维修问题");
                break;
            case 1:
                tv_type.setText("投诉问题");
                break;
            case 2:
                tv_type.setText("巡更问题");
                break;
        }
        tv_content = findViewById(R.id.tv_content);
        tv_content.setText(list.get(position).getFeedbackinfo());
        tv_time = findViewById(R.id.tv_time);
        tv_time.setText(list.get(position).getFeedbackdate());
        //语音
        rl_feedbackvoice = findViewById(R.id.rl_feedbackvoice);
        //图片
        rl_feedbackpic = findViewById(R.id.rl_feedbackpic);
        String imgurls = list.get(position).getImgurls();
        // For example "a.jpg,b.jpg" gives two grid cells; a null or empty string gives an empty
        // array and hides the picture section.
        if (!TextUtils.isEmpty(imgurls)) {
            imgs = imgurls.split(",");
        } else {
            imgs = new String[]{};
            rl_feedbackpic.setVisibility(View.GONE);
        }
        tv_shareWeChat = findViewById(R.id.tv_shareWeChat);
        gridView = findViewById(R.id.gridView);
        myFeedBackPicAdapter = new MyFeedBackPicAdapter(this, imgs);
        gridView.setAdapter(myFeedBackPicAdapter);
        voicelist = list.get(position).getVoicelist();
        // Only the section is hidden when there are no clips; the adapter below is still built
        // with the same voicelist reference.
        if (voicelist == null || voicelist.size() <= 0)
            rl_feedbackvoice.setVisibility(View.GONE);
        voiceRecycler = findViewById(R.id.voiceRecycler);
        voiceRecycler.setHasFixedSize(true);
        voiceRecycler.setLayoutManager(new LinearLayoutManager(this));
        voiceAdapter = new DetailVoiceAdapter(R.layout.detail_item_voice, voicelist, this);
        voiceRecycler.setAdapter(voiceAdapter);
        voiceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FeedDetailBean.ListBean.VoicelistBean item = voiceAdapter.getItem(position);
                if (item != null) {
                    // Taps that RepeatClick judges too quick are dropped before the player or
                    // LastIndex change.
                    if (RepeatClick.isFastClick()){
                        return;
                    }
                    startPlay(item.getVoiceurl(),position,LastIndex);
                    // Recorded after the call so that the next tap can reset this row; tapping the
                    // same row again passes it as both index and lastIndex.
                    LastIndex=position;
                }
            }
        });
        //点击分享按钮
        tv_shareWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams params = new Platform.ShareParams();
                params.setShareType(Platform.SHARE_WEBPAGE);
                // The first image URL becomes the share thumbnail; with no images, the share_url
                // string resource is used instead.
                if (imgs.length > 0) {
                    params.setImageUrl(imgs[0]);
                    LogUtils.i("TAG分享图片的地址", imgs[0]);
                } else {
                    params.setImageUrl(getResources().getString(R.string.share_url));
                }
                if (list != null && list.size() > 0) {
                    if (list.get(position) != null) {
                        // A null feedback text is shared as an empty string.
                        params.setText(list.get(position).getFeedbackinfo() == null ? "" : list.get(position).getFeedbackinfo());
                    }
                }
                // Same type-to-label mapping as the screen label; any other type leaves the share
                // without a title.
                switch (list.get(position).getFeedbacktype()) {
                    case 0:
                        params.setTitle("维修问题");
                        break;
                    case 1:
                        params.setTitle("投诉问题");
                        break;
                    case 2:
                        params.setTitle("巡更问题");
                        break;
                }
                params.setUrl(list.get(position).getShareUrl());
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        LogUtils.i("分享成功", "分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        LogUtils.i("分享失败", "分享失败--" + i + "--" + throwable.getMessage());
                        // The failure toast is not shown here; the callback sends message 0 to
                        // myHandler, and MyHandler turns it into the toast.
                        Message msg = myHandler.obtainMessage();
                        msg.what = 0;
                        myHandler.sendMessage(msg);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        LogUtils.i("分享取消", "分享取消");
                    }
                });
                wechat.share(params);
            }
        });
    }

    /**
     * 开始播放
     */
    private void startPlay(final String audio, final int index, int lastIndex) {
        // The player is built lazily, on the first tap or after completion or stopPlay has set it
        // to null.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            // If a clip is still playing, that player is stopped, released and replaced by a new
            // one, and the old row's icon animation is stopped.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();//停止当前的媒体
                mPlayer.release();
                mPlayer = null;
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                }
                //停掉上一个
                if (lastIndex != -1) {
                    stopAnim(lastIndex);
                }
            }
            //隐藏上一个的进度条
            if (lastIndex != -1) {
                progressBarIsVisibility(View.GONE, lastIndex);
            }
            // reset puts the player back in the idle state, the only state in which setDataSource
            // is allowed.
            mPlayer.reset();
            mPlayer.setDataSource(audio);
            // prepareAsync returns at once; playback starts only in the prepared listener below,
            // so the row's progress bar stays visible until then or until an error.
            mPlayer.prepareAsync();//异步准备媒体文件，准备完毕后再播放
            progressBarIsVisibility(View.VISIBLE, index);
            // 错误监听
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    progressBarIsVisibility(View.GONE, index);
                    ToastUtil.ShowError(FeedBackDetailActivity.this, "播放错误", 1);
                    // Returning false makes MediaPlayer call the completion listener afterwards,
                    // which releases the player and stops the row's animation.
                    return false;
                }
            });
            //当前的声音准备播放
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Uses the field rather than mp; playback starts, the spinner is hidden and
                    // the row icon starts animating, in that order.
                    mPlayer.start();//开始播放
                    progressBarIsVisibility(View.GONE, index);
                    startAnim(index);
                }
            });
            //播放完成
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing and nulling the player here means the next tap builds a new one in
                    // startPlay.
                    mPlayer.release();
                    mPlayer = null;
                    stopAnim(index);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.ShowError(FeedBackDetailActivity.this, "播放错误", 1);
        }
    }

    public void startAnim(int position) {
        // getViewByPosition gives null for a row that is not laid out; then nothing animates and
        // the stored drawable is left unchanged.
        ImageView imgVoice = (ImageView) voiceAdapter.getViewByPosition(voiceRecycler, position, R.id.iv_voice);
        if (imgVoice != null) {
            imgVoice.setImageResource(R.drawable.loading_voice);
            // The image is set to loading_voice first because the AnimationDrawable is read back
            // from the image; it is stored so that stopAnim and stopPlay can stop it later.
            mAnimationDrawable = (AnimationDrawable) imgVoice.getDrawable();
            mAnimationDrawable.start();
        }
    }

    /**
     * 播放动画停止
     */
    public void stopAnim(int position) {
        // The row icon goes back to the static voice3 image, while the stored animation is stopped
        // whichever row it belongs to.
        ImageView imgVoice = (ImageView) voiceAdapter.getViewByPosition(voiceRecycler, position, R.id.iv_voice);
        if (imgVoice != null) {
            imgVoice.setImageResource(R.drawable.voice3);
        }
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }


    /**
     * 进度条显示或隐藏
     *
     * @param visibility
     * @param index
     */
    public void progressBarIsVisibility(int visibility, int index) {
        // Finds the progress bar in the row at index through the adapter's cached row views.
        ProgressBar progressbar = (ProgressBar) voiceAdapter.getViewByPosition(voiceRecycler, index, R.id.progressbar);
        progressbar.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and animation are stopped before the lists are dropped.
        stopPlay();
        if (list != null && list.size() > 0) {
            list.clear();
            list = null;
        }
        // voicelist is the same list instance that was given to DetailVoiceAdapter.
        if (voicelist != null && voicelist.size() > 0) {
            voicelist.clear();
            voicelist = null;
        }
    }

    /**
     * 播放结束
     */
    public void stopPlay() {
        // The player is released whether it is playing, still preparing or stopped.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        // Stops the icon animation of the row that was last started.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * Static, with only a weak reference to the activity, so a pending message does not keep the
     * activity alive; a message that arrives after the activity is gone is ignored.
     */
    public static class MyHandler extends Handler {
        public WeakReference<Activity> weak;

        public MyHandler(Activity act) {
            weak = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because onCreate passes this activity.
            FeedBackDetailActivity fbdAct = (FeedBackDetailActivity) weak.get();
            if (fbdAct != null) {
                // Only message 0, share failure, has an action; any other what is ignored.
                switch (msg.what) {
                    case 0:
                        ToastUtil.ShowError(fbdAct, "分享失败", 1);
                        break;
                }
            }
        }
    }


}
