/*
 * Shows a one-time guide of three full-screen images in a ViewPager and reveals an enter button
 * only on the last image. Pressing the button opens MainActivity, stores flag2016 as true in the
 * vallavan_account preferences and finishes this screen.
 */
package com.vallavan.vallavan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallavan.vallavan.adapter.ViewPagerAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;

public class LeadingActivity extends BaseActivity implements TViewUpdate,
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager vp;// 声明ViewPager变量

	private ViewPagerAdapter adapter;// 声明ViewPagerAdapter变量

	private ImageView[] points;// 小圆点图片控件数组

	private ImageView bt_intent;// 进入主页的按钮控件

	private ArrayList<View> views = new ArrayList<View>();// 数组集合views中用来放要显示的多张图片对应的控件对象

	private SharedPreferences sp_login;

	private int Index; // 当前屏数的索引

	// 引导页的三张图片
	private static final int[] pics = { R.drawable.bg_1, R.drawable.bg_2,
			R.drawable.bg_3 };

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leading);

		vp = findViewById(R.id.viewpager);// R.id.viewpager是ViewPager控件的id

		bt_intent = findViewById(R.id.bt_intent);// R.id.bt_intent是进入主页按钮的id
		bt_intent.setVisibility(View.GONE);// 设置隐藏
		bt_intent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				start();
			}
		});

		// The adapter is given the views list while it is still empty; initData fills it with one
		// ImageView per entry in pics before setAdapter attaches the adapter.
		adapter = new ViewPagerAdapter(views);// 创建ViewpagerAdapter对象

		sp_login = this.getSharedPreferences("vallavan_account",
				Context.MODE_PRIVATE);

		initData();

		// 设置ViewpagerAdapter的适配器
		vp.setAdapter(adapter);
	}

	/**
	 * Every image uses FIT_XY at MATCH_PARENT size, so each guide image is stretched to fill the
	 * pager whatever its aspect ratio.
	 */
	private void initData() {
		// 新建一个显示控制参数(宽度和高度均为整个屏幕)
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// 为每张图片创建一个显示的图片控件ImageView对象
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(LeadingActivity.this);// 新建一个图片控件
			iv.setLayoutParams(mParams);// 设置图片显示参数
			iv.setScaleType(ImageView.ScaleType.FIT_XY);// 设置填充方式充满全屏
			iv.setImageResource(pics[i]);// 设置每一个图片控件的图片源
			views.add(iv);// 将图片控件加入views变量中
		}
		vp.setOnPageChangeListener(this);// 设置ViewPager的监听器
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 设置进入主页的Button控件是否显示，当且仅当index为views.size()-1时才设置可见
	@Override
	public void onPageSelected(int index) {
		// With three images the last index is 2, so the button shows only on the third page and is
		// hidden again on a swipe back to page 0 or 1.
		if (index == views.size() - 1) {
			bt_intent.setVisibility(View.VISIBLE);
		} else {
			bt_intent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		setCurView(position);
	}

	private void setCurView(int position) {
		// Positions outside 0 to pics.length-1 are ignored; with three images, a position of 3 or
		// -1 leaves the page unchanged.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	public void start() {
		Intent intent = new Intent(LeadingActivity.this,
				MainActivity.class);
		startActivity(intent);
		// commit writes the flag synchronously, so the value is saved before finish ends this
		// activity.
		SharedPreferences.Editor edit = sp_login.edit();
		edit.putBoolean("flag2016", true);
		edit.commit();
		LeadingActivity.this.finish();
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

	@Override
	public Context getContext() {
		return null;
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
		ToastUtil.ShowError(this, msg, Type);
	}

}
