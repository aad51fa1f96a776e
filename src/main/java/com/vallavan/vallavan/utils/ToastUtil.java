/*
 * Shows toasts at the bottom, top or center of the screen. The three variants differ only in
 * gravity, offset and duration. Each one lays out the toast's view horizontally with its content
 * centered vertically.
 */
package com.vallavan.vallavan.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * @param context
	 * 
	 * @param Message
	 *            提示内容
	 */
	public static void ShowError(Context context, String Message, int Type) {
		// A short toast, placed at the bottom 150 pixels up from the edge.
		Toast toast = Toast.makeText(context, Message, Toast.LENGTH_SHORT);
		// 设置toast在底部弹出
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		// 设置toast内容水平排列，文字垂直居中
		LinearLayout toastView = (LinearLayout) toast.getView();
		toastView.setOrientation(LinearLayout.HORIZONTAL);

		toastView.setGravity(Gravity.CENTER_VERTICAL);

		toast.show();
	}

	public static void ShowErrorTop(Context context, String Message, int Type) {
		// Placed at the top, 180 pixels down from the edge.
		Toast toast = Toast.makeText(context, Message, 500);
		// 设置toast在顶部弹出
		toast.setGravity(Gravity.TOP, 0, 180);
		// 设置toast内容水平排列，文字垂直居中
		LinearLayout toastView = (LinearLayout) toast.getView();
		toastView.setOrientation(LinearLayout.HORIZONTAL);

		toastView.setGravity(Gravity.CENTER_VERTICAL);

		toast.show();
	}

	public static void ShowErrorCenter(Context context, String Message, int Type) {
		// With CENTER gravity, the y offset of 180 moves the toast down from the middle of the
		// screen.
		Toast toast = Toast.makeText(context, Message, 500);
		// 设置toast在中间弹出
		toast.setGravity(Gravity.CENTER, 0, 180);
		// 设置toast内容水平排列，文字垂直居中
		LinearLayout toastView = (LinearLayout) toast.getView();
		toastView.setOrientation(LinearLayout.HORIZONTAL);

		toastView.setGravity(Gravity.CENTER_VERTICAL);

		toast.show();
	}

}
