/*
 * Shows a user's feedback records in two tabs, answered and not answered. Each tab is its own
 * child activity, run through a LocalActivityManager, and the child's window decor view becomes
 * one page of a CustomPager. onCreate reads the optional "id" extra, builds both pages in init,
 * then asks the answered child to query with that id. The not-answered child queries only on the
 * first click of its tab header. Lifecycle calls are forwarded to the manager so the embedded
 * children follow the host, and the page-change listener restyles both header tabs whenever the
 * selected page changes.
 */
package com.vallavan.vallavan.notice;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.CustomPager;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.LogUtils;

import java.util.ArrayList;

/**
 * 反馈记录列表：包含已回复和未回复的
 */
public class FeedBackActivity extends BaseActivity {
	/**
	 * Owns the two embedded children under the ids "answer" and "notanswer"; it must exist before
	 * init starts them.
	 */
	LocalActivityManager manager = null;
	private LinearLayout ll_answer,ll_noanswer;
	private TextView t_answer,t_noanswer;
	/**
	 * Previously selected page, read by onPageSelected to decide whether the other tab must be
	 * reset, then overwritten with the new position.
	 */
	private int currIndex = 0;
	private View view_answer, view_noanswer;
	private CustomPager mTabPager;
	private FragmentManager fm;
	private FgmtNavTitle fgmtNavTitle;
	private LinearLayout ll_title;
	/**
	 * Cleared by the first click on the not-answered tab that finds its child, so later clicks
	 * there only switch pages.
	 */
	private boolean issendfirst = true;
	/**
	 * Cleared once the answered child has been queried in onCreate; stays true if that child could
	 * not be found.
	 */
	private boolean isreceivefirst = true;
	/**
	 * Passed unchanged to both child queries; stays empty when the intent has no "id" extra or
	 * reading it throws.
	 */
	private String id="";//用户的Id，默认为空
	private Intent intent;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		// dispatchCreate must run before any child is started in init, and it hands the saved
		// instance state to the manager.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		mTabPager = findViewById(R.id.mainpager);
		mTabPager.setCanSlid(false);
		// With only two pages, a limit of 2 keeps both child views attached, so switching tabs
		// does not normally call destroyItem.
		mTabPager.setOffscreenPageLimit(2);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mTabPager.setCurrentItem(0);
		intent=getIntent();
		// getStringExtra returns null when the extra is absent; both that case and any exception
		// fall back to the empty id.
		try {
			id=intent.getStringExtra("id");
			if(id==null){
				id="";
			}
		} catch (Exception e) {
			e.printStackTrace();
			id="";
		}
		LogUtils.i("id的数据", id+"   KKKK");
		init();
		// The answered tab is shown first, so its data is requested at once instead of waiting for
		// a click.
		if(isreceivefirst){
			AnswerActivity   answerActivity = (AnswerActivity) manager.getActivity("answer");
			if (answerActivity != null && answerActivity instanceof AnswerActivity) {
				answerActivity.AnswerQuery(id);
				isreceivefirst=false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding keeps the embedded children in step with the host; pause and destroy pass
		// isFinishing so the manager knows whether the host is going away for good.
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
		fm = getSupportFragmentManager();  
		fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);  
		fgmtNavTitle.setTitle("反 馈 记 录");  
		fgmtNavTitle.setRightBtnDisplay(View.GONE); 
		fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
			@Override
			public void onRightTxVEvent(View view) {
			}
			@Override
			public void onRightBtnEvent(View view) {
			}
			@Override
			public void onLeftBtnEvent(View view) {
				exitAct();
			}
		});
		ll_title = findViewById(R.id.ll_title);
		ll_title.setBackgroundColor(getResources().getColor(R.color.white));
		ll_answer = findViewById(R.id.ll_answer);
		ll_noanswer = findViewById(R.id.ll_noanswer);
		t_answer=findViewById(R.id.t_answer);
		t_noanswer=findViewById(R.id.t_noanswer);
		ll_answer.setOnClickListener(new MyOnClickListener(0));
		ll_noanswer.setOnClickListener(new MyOnClickListener(1));
		t_answer.setOnClickListener(new MyOnClickListener(0));
		t_noanswer.setOnClickListener(new MyOnClickListener(1));
		Intent intent_answer = new Intent(getBaseContext(), AnswerActivity.class);//已回复
		Intent intent_noanswer = new Intent(getBaseContext(), NotAnswerActivity.class);//未回复
		// Each string here is the id later passed to manager.getActivity, so the two must match.
		view_answer = getView("answer", intent_answer);
		view_noanswer = getView("notanswer", intent_noanswer);
		// List order fixes page order: index 0 is answered and 1 is not answered, matching the
		// MyOnClickListener indexes and the onPageSelected cases.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view_answer);
		views.add(view_noanswer);

		// Pages are the fixed decor views themselves, so instantiateItem returns the view as its
		// key and isViewFromObject compares by identity.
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
	 * startActivity runs the child under the given id and returns its Window, whose decor view is
	 * the root shown in the pager.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page this listener selects: 0 for answered, 1 for not answered; each header box and text
		 * gets its own instance.
		 */
		private int index = 0;
		public MyOnClickListener(int tabIndex) {
			this.index = tabIndex;
		}
		@Override
		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
			switch (index) {
			case 0:// 已回复
				AnswerActivity   activity_answer= (AnswerActivity) manager.getActivity("answer");
				if (activity_answer != null	&& activity_answer instanceof AnswerActivity ) {
				}
				break;
			case 1:// 未回复
				NotAnswerActivity notAnswerActivity = (NotAnswerActivity) manager.getActivity("notanswer");
				if (notAnswerActivity != null && notAnswerActivity instanceof NotAnswerActivity) {
					// Only the first click that finds the child sends the query; after that the
					// list changes only through the child's own refresh and load-more.
					if(issendfirst){
						notAnswerActivity.NoAnswerQuery(id);
						issendfirst=false;
					}
				}
				break;
			}
		}
	};

	/**
	 *  页卡切换监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			//蓝色和白色的
			int color_normal=Color.rgb(29, 32, 135);//0-255范围的rgb值，这里是蓝色
			int color_focus=Color.rgb(255, 255, 255);//这里是白色
			//手机自适应
			int y_titletop=diptopx(FeedBackActivity.this,5);
			int y_titlebom=diptopx(FeedBackActivity.this,5);
			// Example: moving from page 0 to 1 turns the not-answered text white and gives the
			// answered box the line-left background. Because currIndex was 0, it also turns the
			// answered text blue and gives the not-answered box the inner-right background.
			switch (position) {
			case 0:
				t_answer.setTextColor(color_focus);
				ll_answer.setBackgroundResource(R.drawable.border_blue_inner_left);
				// Padding is applied again after every background change, as a new background
				// drawable can replace the view's padding.
				ll_answer.setPadding(0, y_titletop, 0, y_titlebom);
				// The other tab is reset only when leaving it, so selecting page 0 while currIndex
				// is already 0 leaves the not-answered tab as the layout styled it.
				if (currIndex == 1) {
					t_noanswer.setTextColor(color_normal);
					ll_noanswer.setBackgroundResource(R.drawable.border_blue_line_right);
					ll_noanswer.setPadding(0, y_titletop, 0, y_titlebom);
				}
				break;
			case 1:
				t_noanswer.setTextColor(color_focus);
				ll_answer.setBackgroundResource(R.drawable.border_blue_line_left);
				ll_answer.setPadding(0, y_titletop, 0, y_titlebom);
				if (currIndex == 0) {
					t_answer.setTextColor(color_normal);
					ll_noanswer.setBackgroundResource(R.drawable.border_blue_inner_right);
					ll_noanswer.setPadding(0, y_titletop, 0, y_titlebom);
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
