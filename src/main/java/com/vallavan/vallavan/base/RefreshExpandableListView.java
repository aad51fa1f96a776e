/*
 * Header and footer rows are built in code. Touches move the header through the pull states, and
 * scroll callbacks detect the end of the list. The listener is then asked to refresh or load more,
 * and the caller ends each action with updateCompleted or loadCompleted.
 */
package com.vallavan.vallavan.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ExpandableListView with pull-down refresh and load-more at the last row.
 */
public class RefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * NONE is at rest and PULL is a short drag. RELEASE means the drag went far enough, and
     * REFRESHING lasts until updateCompleted.
     */
    private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private LinearLayout header;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;
    private LinearLayout footer;
    private IRefreshListener listener;
    /**
     * Copied from onScroll. lastVisibleItem is one past the last visible row.
     */
    private int firstVisibleItem, lastVisibleItem, totalItemCount;
    /**
     * isRemark means the current gesture began with the list at its top. isLoading blocks a second
     * load-more until loadCompleted.
     */
    private boolean isRemark, isLoading;
    private int startY;
    private int state = NONE;

    public interface IRefreshListener {
        void onRefresh();

        void onLoadingMore();
    }

    public RefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = row(context);
        headerProgress = (ProgressBar) header.getChildAt(0);
        headerText = (TextView) header.getChildAt(1);
        // measure(0, 0) is an unspecified spec and gives the row's natural height. A top padding
        // of minus that height then hides the header.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        setHeaderPadding(-headerHeight);
        addHeaderView(header);
        footer = new LinearLayout(context);
        footer.addView(row(context));
        ((TextView) ((LinearLayout) footer.getChildAt(0)).getChildAt(1)).setText("正在加载...");
        // The wrapper stays in the list, but its row is GONE, so it takes no space until a load
        // starts.
        footer.getChildAt(0).setVisibility(GONE);
        addFooterView(footer);
        setOnScrollListener(this);
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        text.setTextColor(0xff999999);
        row.addView(text);
        return row;
    }

    public void setInterface(IRefreshListener listener) {
        this.listener = listener;
    }

    private void setHeaderPadding(int top) {
        header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // Positions include header and footer rows. For example, first 5 and visible 10 give 15,
        // which matches a total of 15 and marks the end.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once the scroll stops at the end. isLoading keeps it from firing again until
        // loadCompleted.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && !isLoading && listener != null) {
            isLoading = true;
            footer.getChildAt(0).setVisibility(VISIBLE);
            listener.onLoadingMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstVisibleItem == 0) {
                    isRemark = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRemark && state != REFRESHING) {
                    int space = (int) ev.getY() - startY;
                    if (space > 0) {
                        // With headerHeight 60, a 150px drag gives RELEASE because 150 > 120. The
                        // padding becomes 150/2 - 60 = 15, so the header moves at half the
                        // finger's speed. Upward drags leave state and padding unchanged.
                        state = space > headerHeight * 2 ? RELEASE : PULL;
                        headerText.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                        headerProgress.setVisibility(GONE);
                        setHeaderPadding(space / 2 - headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRemark = false;
                // A padding of 0 holds the header fully open until updateCompleted.
                if (state == RELEASE && listener != null) {
                    state = REFRESHING;
                    headerText.setText("正在刷新...");
                    headerProgress.setVisibility(VISIBLE);
                    setHeaderPadding(0);
                    listener.onRefresh();
                } else if (state == PULL) {
                    updateCompleted();
                }
                break;
        }
        // The event always reaches the list too, so it keeps scrolling during a pull.
        return super.onTouchEvent(ev);
    }

    //下拉刷新结束
    public void updateCompleted() {
        // Until this is called after onRefresh, state stays REFRESHING and new pulls are ignored.
        state = NONE;
        setHeaderPadding(-headerHeight);
    }

    //加载更多结束
    public void loadCompleted() {
        // Lets the next end-of-list scroll trigger onLoadingMore again.
        isLoading = false;
        footer.getChildAt(0).setVisibility(GONE);
    }
}
