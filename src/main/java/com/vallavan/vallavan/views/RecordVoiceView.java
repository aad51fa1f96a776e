/*
 * Owns the lifetime of one MyDialog used as recording feedback: showVoiceDialog creates it when
 * absent and shows it in recording state, showChangeImgTxt switches between recording and cancel
 * states, and stopRecord dismisses and drops it so the next show builds a fresh one. The other
 * methods do nothing while no dialog exists.
 */
package com.vallavan.vallavan.views;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.utils.LogUtils;

/**
 * 绘制Dialog
 */

@SuppressLint("InflateParams") 
public class RecordVoiceView {

	private MyDialog dialog;
	public Context mContext;

	public RecordVoiceView(Context context) {
		this.mContext = context;
	}

	public void showVoiceDialog() {
		if (dialog == null) {
			dialog = new MyDialog(mContext,R.style.DialogStyle);
		}

		dialog.show();
		dialog.setRecordImage();

	}

	public void showChangeImgTxt(boolean isShowCancel) {
		if (isShowCancel) {
			if (dialog != null) {
				dialog.showCancel();
			}
		} else {
			if (dialog != null) {
				dialog.setRecordImage();
			}
		}
	}

	public void stopRecord(){

		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/** 设置音量图片变化
	*
	* @param index
	*/
	public void setDialogImage(int index) {

		if (null != dialog && dialog.isShowing()) {

			// 显示音量
			LogUtils.i("显示音量图片", "" + index);
			int resId = 0;

			if(index==0){
				index = 1;
			}
			// Level 3 looks up a drawable named volume_3 in this package; 0 is raised to 1 first,
			// and getIdentifier returns 0 when no drawable has that name.
			resId = mContext.getResources().getIdentifier("volume_" + index, "drawable", mContext.getPackageName());

			if (dialog != null) {
				dialog.setImageRes(resId);
			}
		}

	}

}
