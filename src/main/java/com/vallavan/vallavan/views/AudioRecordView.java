/*
 * A hold-to-talk button that records voice through the Vienna recorder and shows feedback in a
 * RecordVoiceView dialog. A touch down asks the listener for permission, a long press calls its
 * onStart, and startRecode posts MSG_AUDIO_PREPARED, whose handler opens the dialog and calls
 * startRecord. While recording, a background thread posts MSG_VOICE_CHANGE so myHandler redraws
 * the volume image on the view's thread. Lifting or cancelling the touch posts MSG_DIALOG_DIMISS,
 * which stops recording. Vienna's onRelease callback then reports the duration and file, or
 * deletes the file when dragging up has set isCancle.
 */
package com.vallavan.vallavan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.alnorio.support.countdowntimer.CountDownTimerSupport;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.utils.FileUtils;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.ToastUtil;

import java.io.File;

import top.zibin.vienna.Vienna;
import top.zibin.vienna.record.OnRecordListener;

/**
 * 录音Button
 */
public class AudioRecordView extends Button {

	public Context mContext;
	private RecordVoiceView mRecordView;
	/**
	 * Message codes switched on by myHandler; only their distinctness matters.
	 */
	private static final int MSG_AUDIO_PREPARED = 0X110;
	private static final int MSG_VOICE_CHANGE = 0X111;
	private static final int MSG_DIALOG_DIMISS = 0X112;
	private static final int MSG_OVERTIME_SEND=0X113;
	/**
	 * Padding is captured once and reapplied after each background change, because setting a
	 * drawable background can replace the view's padding with the drawable's own.
	 */
	private int padLeft = 0;
	private int padTop = 0;

	// 是否取消本次录音
	private boolean isCancle = false;
	/**
	 * Optional; when set, startRecord resets and starts it and onRelease stops it.
	 */
	private CountDownTimerSupport mTimer;
	/**
	 * When true at release, the reported duration is forced to 60 seconds; startRecord clears it,
	 * so setOvertime(true) only counts if it is called during a recording.
	 */
	private boolean overtime = false;
	/**
	 * Mirrors setViewEnable; when false, the pressed restyling, the dialog, recording start and
	 * volume updates are skipped.
	 */
	private boolean isUse = true;

	/**
	 * 设置录音倒计时
	 * 
	 * @param timer
	 */

	public void setCountDownTime(CountDownTimerSupport timer) {
		this.mTimer = timer;
	}


	public void setOvertime(boolean overtime) {
		this.overtime = overtime;
	}

	public AudioRecordView(Context context) {
		this(context, null);
	}

	/**
	 * Padding is read here, after super has applied the XML attributes, so it holds the layout's
	 * values.
	 */
	public AudioRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mRecordView = new RecordVoiceView(mContext);
		padLeft = getPaddingLeft();
		padTop = getPaddingTop();
		// 长按时通知监听开始
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				LogUtils.i("长按事件", "长按事件");

				if(mListener!=null){
					mListener.onStart();
				}
				
				// Returning false leaves the long press unhandled rather than consumed.
				return false;
			}

		});
	}

	/**
	 * 录音完成后的回调
	 */
	public interface AudioFinishRecorderListener {
		/**
		 * seconds is a whole number from 1 to 60, produced by the rounding in startRecord;
		 * filePath is the recorded file.
		 */
		void onFinished(double seconds, String filePath);
		
		void reqestPermission();

		void onStart();
	}

	public void setAudioFinishRecorderListener(
			AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	private AudioFinishRecorderListener mListener;

	/**
	 * 改变按钮背景和文本
	 * 
	 * @param isPre
	 *            是否按下
	 */
	public void changeBgYy(boolean isPre) {
		// Ignored while disabled, so the gray style set by setViewEnable is not overwritten.
		if (isUse) {
			if (isPre) {
				setBackgroundResource(R.drawable.shape_gray);
				setPadding(padLeft, padTop, padLeft, padTop);
				setText("松开结束");
			} else {
				setBackgroundResource(R.drawable.shape_white);
				setPadding(padLeft, padTop, padLeft, padTop);
				setText("按住进行语音反馈");
			}
		}
	}

	/**
	 * 设置是否启用
	 */
	public void setViewEnable(boolean enable) {

		if (enable) {
			setBackgroundResource(R.drawable.shape_white);
		} else {
			setBackgroundResource(R.drawable.shape_gray);
		}
		setEnabled(enable);
		isUse = enable;
		setPadding(padLeft, padTop, padLeft, padTop);

	}

	/**
	 * Stops the recorder, then dismisses and drops the dialog, so the next recording builds a new
	 * one.
	 */
	public void stopRecord() {

		Vienna.INSTANCE.stopRecord();
		mRecordView.stopRecord();

	}

	/**
	 * 销毁hand,控制不让他发送message
	 */
	public void handlerRemove() {
		if (myHandler != null) {

			// A null token removes every pending message and callback, including queued volume
			// updates.
			myHandler.removeCallbacksAndMessages(null);
		}
	}


	public void startRecord(){

		// Sets the recorder's maximum volume level; getVolume values later select the drawable
		// volume_<level> in RecordVoiceView.
		Vienna.INSTANCE.setMaxVol(7);
		Vienna.INSTANCE.startRecord(mContext);
		// Start time for the duration check in onRelease; final so the anonymous listener can read
		// it.
		final long lastTime = System.currentTimeMillis();
		// 开始计时
		if (mTimer != null) {
			mTimer.reset();
			mTimer.start();
		}

		// Cleared for each recording so an earlier overtime does not force 60 seconds onto this
		// one.
		overtime = false;

		// The polling loop exits as soon as isRecording is false, so it only runs while a
		// recording lasts.
		new Thread(mGetVoiceLevelRunnable).start();
		Vienna.INSTANCE.setOnRecordListener(new OnRecordListener() {
			@Override
			public void onRelease(File voiceFile) {
				if (mTimer != null) {
					mTimer.stop();
				}
				if (!isCancle) {

					long elapsedMillis = System.currentTimeMillis() - lastTime;
					// Recordings of 900 ms or less are rejected with a toast instead of reaching
					// the listener.
					if (elapsedMillis > 900) {

						// Rounds up to whole seconds: 901 ms gives 1, 1200 ms gives 2, and 60500
						// ms gives 61, which the next check caps at 60.
						double seconds = Math.ceil(elapsedMillis / 1000.0);
						LogUtils.i("时间差", elapsedMillis + "------" + seconds);
						if (seconds > 60) {
							seconds = 60;
						}

						if (overtime) {
							seconds = 60;
						}

						mListener.onFinished(seconds,
								voiceFile.getAbsolutePath());
					} else {

						// 录音时间太短
						ToastUtil.ShowError(mContext, "录音时间太短，录音无效", 1);
					}
				} else {
					// 已取消，删除录音文件

					FileUtils.deleteFile(voiceFile);
				}
			}

			@Override
			public void onAmplitudeChange(int volume) {

			}
		});


	}
	/**
	 * Every branch asks the parent not to intercept, so a scrolling container cannot take the
	 * gesture while the finger drags. The event still goes to super, which keeps the button's
	 * long-press detection that fires onStart.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// y stays 0, the view's top edge in local coordinates, so the cancel test fires once the
		// finger is more than 150 pixels above the button.
		float y = 0;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);

			// Each new touch starts uncancelled.
			isCancle = false;
			LogUtils.i("按下---------------------------", "按下");

			if(mListener!=null){
				mListener.reqestPermission();
			}
			break;
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(true);
			LogUtils.i("松开---------------------------", "松开");
			// Stopping goes through the handler so it runs after any message already queued, such
			// as MSG_AUDIO_PREPARED.
			myHandler.sendEmptyMessage(MSG_DIALOG_DIMISS);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			float moveY = event.getY();
			// 手指移到按钮上方150以外则视为取消
			if ((y - moveY) > 150) {

				isCancle = true;
				if (mRecordView != null && isUse) {
					mRecordView.showChangeImgTxt(isCancle);
				}
			} else {

				isCancle = false;
				if (mRecordView != null && isUse) {
					mRecordView.showChangeImgTxt(isCancle);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(true);
			LogUtils.i("ACTION_CANCEL", "ACTION_CANCEL");
			// A system cancel clears the cancel flag, so the recording is delivered rather than
			// deleted.
			isCancle = false;
			myHandler.sendEmptyMessage(MSG_DIALOG_DIMISS);
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 录音
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// The Handler was built with the no-argument constructor, so messages run on the looper of
		// the thread that created the view; this lets volume updates from the polling thread reach
		// the dialog on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_AUDIO_PREPARED:

				if (isUse) {

					mRecordView.showVoiceDialog();
					startRecord();

				}

				break;

			case MSG_VOICE_CHANGE:

				// 按下时改变音量显示大小
				if (isUse && !isCancle) {
					mRecordView.setDialogImage(Vienna.INSTANCE
							.getVolume());
				}

				break;

			case MSG_DIALOG_DIMISS:

				// Resets the button's text and background, then stops the recorder and closes the
				// dialog.
				changeBgYy(false);
				stopRecord();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Each pass sleeps 100 ms and then posts a volume refresh, about ten per second, so one more
	 * message may arrive after recording ends.
	 */
	private Runnable mGetVoiceLevelRunnable = new Runnable() {

		public void run() {
			while (Vienna.INSTANCE.isRecording()) {
				try {
					Thread.sleep(100);
					myHandler
							.sendEmptyMessage(MSG_VOICE_CHANGE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void destroyVienna(){
		Vienna.INSTANCE.destroy();
	}

	/**
	 * Returns true when RECORD_AUDIO is not granted or the check throws, and false when it is
	 * granted, so true means permission is still needed.
	 */
	public boolean checkAudioPermission() {

		try{
			int result=mContext.checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO);
			if(result==PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return  true;
	}


	/**
	 * Works as a toggle: if Vienna is already recording it posts a stop, otherwise a prepare; in
	 * both cases the button switches to its pressed look first.
	 */
	public void startRecode(){

		try {

			changeBgYy(true);

			if (Vienna.INSTANCE.isRecording()) {
				myHandler.sendEmptyMessage(MSG_DIALOG_DIMISS);
			} else {
				myHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
