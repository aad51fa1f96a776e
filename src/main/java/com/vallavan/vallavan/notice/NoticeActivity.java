/*
 * Shows notices in two tabs, received and sent, each backed by a child activity run through a
 * LocalActivityManager and shown as one page of a CustomPager. Besides the header clicks, two
 * main-thread event-bus subscribers drive the children. One switches to the sent tab and reloads
 * it; the other passes a position to the received child's YiDu. The add button opens the
 * publishing screen only when the application's notice_add flag equals 1, and otherwise shows a
 * toast. Lifecycle calls are forwarded to the manager, and the page-change listener restyles the
 * headers.
 */
package com.vallavan.vallavan.notice;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.CustomPager;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.EventTag;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 消息列表：包含收到的消息和发出的消息
 */
public class NoticeActivity extends BaseActivity {
	/**
	 * Holds the children under the ids "receive" and "send", which the subscribers and the click
	 * listener look up with getActivity.
	 */
	private LocalActivityManager manager = null;
	private TextView Img_Back;
	private LinearLayout ll_receive, ll_send;
	private TextView t_receive, t_send;
	private ImageView img_add;
	/**
	 * Previously selected page, used by onPageSelected to decide whether the other tab must be
	 * reset.
	 */
	private int currIndex = 0;
	private View view_receive, view_send;
	private CustomPager mTabPager;
	private LinearLayout ll_title;
	/**
	 * Cleared by the first click on the sent tab that finds its child. refreshNotice queries
	 * without clearing it, so a later first click still queries again.
	 */
	private boolean issendfirst = true;
	/**
	 * Read when the add button is pressed, so the permission check uses the flag's value at that
	 * moment.
	 */
	private XgBaseApp xgBaseApp;//获取发布权限

	//刷新发送的消息列表
	@Subscriber(mode = ThreadMode.MAIN, tag = "refreshnoticeli")
	public void refreshNotice(EventTag eventTag){
		// Changing the page here runs onPageSelected, which restyles the headers, but not
		// MyOnClickListener, so the query is made directly below.
		mTabPager.setCurrentItem(1);
		SendNoticeActivity   sendNoticeActivity = (SendNoticeActivity) manager.getActivity("send");
		if (sendNoticeActivity != null && sendNoticeActivity instanceof SendNoticeActivity) {
			sendNoticeActivity.sendQuery();
		}
	}
	//刷新接受消息的列表已读
	@Subscriber(mode = ThreadMode.MAIN, tag = "refreshreceivenoticeli")
	public void refreshReceive(EventTag eventTag){
		// Position of the received item, carried in the event's int flag.
		int pos =eventTag.getInt_flag();
		ReceiveNoticeActivity receiveNoticeActivity = (ReceiveNoticeActivity) manager.getActivity("receive");
		// If the received child is not running, the event is dropped.
		if (receiveNoticeActivity != null && receiveNoticeActivity instanceof ReceiveNoticeActivity) {
			receiveNoticeActivity.YiDu(pos);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		xgBaseApp=(XgBaseApp) getApplication();
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		mTabPager = findViewById(R.id.mainpager);
		mTabPager.setCanSlid(false);
		mTabPager.setOffscreenPageLimit(2);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mTabPager.setCurrentItem(0);
		// init must run before the listeners below, because it looks up Img_Back and img_add.
		init();
		//点击返回按钮，退出页面
		Img_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//添加按钮点击事件
		img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a value of exactly 1 opens PublicNotice; any other value, including 0,
				// shows the permission toast.
				if(xgBaseApp.getNotice_add()==1){//公告发布权限
					Intent intent = new Intent();  
					intent.setClass(NoticeActivity.this, PublicNotice.class);//公告发布页面
					startActAnim(intent);
				}else{
					ToastUtil.ShowError(NoticeActivity.this, "请联系社区管理员开通权限！", 1);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding keeps the embedded children in step with the host; pause and destroy pass
		// isFinishing so the manager knows whether the host is ending.
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	private void init() {
		Img_Back = findViewById(R.id.Img_Back);
		img_add = findViewById(R.id.img_add);
		ll_title = findViewById(R.id.ll_title);
		ll_title.setBackgroundColor(getResources().getColor(R.color.white));
		ll_receive = findViewById(R.id.ll_receive);
		ll_send = findViewById(R.id.ll_send);
		t_receive = findViewById(R.id.t_receive);
		t_send = findViewById(R.id.t_send);
		// Both each box and its text carry a listener, so a tap on either one selects the tab.
		ll_receive.setOnClickListener(new MyOnClickListener(0));// 收件箱
		ll_send.setOnClickListener(new MyOnClickListener(1));// 发件箱
		t_receive.setOnClickListener(new MyOnClickListener(0));// 收件箱
		t_send.setOnClickListener(new MyOnClickListener(1));// 发件箱
		Intent intent_receive = new Intent(getBaseContext(), ReceiveNoticeActivity.class);
		Intent intent_send = new Intent(getBaseContext(), SendNoticeActivity.class);
		// These ids must match the ones used with manager.getActivity in the subscribers and the
		// click listener.
		view_receive = getView("receive", intent_receive);
		view_send = getView("send", intent_send);
		// Index 0 is received and 1 is sent, matching the listener indexes and the onPageSelected
		// cases.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view_receive);
		views.add(view_send);

		// Pages are the fixed decor views, so instantiateItem returns the view as its own key and
		// isViewFromObject compares by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public int getCount() {
				return views.size();
			}
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mTabPager.setAdapter(mPagerAdapter);
	}

	/**
	 * Runs the child under the given id and returns the decor view of its Window for the pager.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int tabIndex) {
			this.index = tabIndex;
		}
		@Override
		public void onClick(View v) {
			// Case 0 sends no query; case 1 queries the sent list only on the first click that
			// finds the child.
			mTabPager.setCurrentItem(index);
			switch (index) {
			case 0:
				ReceiveNoticeActivity   activity_receive= (ReceiveNoticeActivity) manager.getActivity("receive");
				if (activity_receive != null && activity_receive instanceof ReceiveNoticeActivity ) {
				}
				break;
			case 1:
				SendNoticeActivity	 activity_send = (SendNoticeActivity) manager.getActivity("send");
				if (activity_send != null && activity_send instanceof SendNoticeActivity) {
					if(issendfirst){
						activity_send.sendQuery();
						issendfirst=false;
					}
				}
				break;
			}
		}
	};

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			//蓝色和白色的
			int color_normal=Color.rgb(29, 32, 135);//0-255范围的rgb值，这里是蓝色
			int color_focus=Color.rgb(255, 255, 255);//这里是白色
			//手机自适应
			int y_titletop=diptopx(NoticeActivity.this,5);
			int y_titlebom=diptopx(NoticeActivity.this,5);
			// Example: going from 1 to 0 turns the received text white with the inner-left
			// background. Because currIndex was 1, it also turns the sent text blue with the
			// line-right background.
			switch (position) {
			case 0:
				t_receive.setTextColor(color_focus);
				ll_receive.setBackgroundResource(R.drawable.border_blue_inner_left);
				// Padding is applied again after each background change, since a new background
				// drawable can replace the view's padding.
				ll_receive.setPadding(0, y_titletop, 0, y_titlebom);
				if (currIndex == 1) {
					t_send.setTextColor(color_normal);
					ll_send.setBackgroundResource(R.drawable.border_blue_line_right);
					ll_send.setPadding(0, y_titletop, 0, y_titlebom);
				}
				break;
			case 1:
				t_send.setTextColor(color_focus);
				ll_receive.setBackgroundResource(R.drawable.border_blue_line_left);
				ll_receive.setPadding(0, y_titletop, 0, y_titlebom);
				if (currIndex == 0) {
					t_receive.setTextColor(color_normal);
					ll_send.setBackgroundResource(R.drawable.border_blue_inner_right);
					ll_send.setPadding(0, y_titletop, 0, y_titlebom);
				}
				break;
			}
			// Stored after restyling, so the next selection knows which tab to reset.
			currIndex = position;
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
