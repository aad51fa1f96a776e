/*
 * One listener serves both actions. Touches move the header through the pull states and call
 * onRefresh. An idle scroll with the footer in view calls onLoadingMore. The caller ends each
 * action with updateCompleted or loadCompleted.
 */
package com.vallavan.vallavan.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private TextView header;
    private TextView footer;
    private int pad;
    /**
     * The header's natural height, paddings included. It is also the halved drag distance that
     * RELEASE needs.
     */
    private int height;
    private int state = NONE;
    private boolean loading;
    /**
     * -1 means no pull start has been recorded for this gesture.
     */
    private float startY = -1;
    private IRefreshListener iRefreshListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        header = newText(context, "下拉刷新");
        footer = newText(context, "正在加载...");
        header.measure(0, 0);
        height = header.getMeasuredHeight();
        setHeader(0);
        // The same negative-padding trick as setHeader hides the footer until a load starts.
        footer.setPadding(0, pad - height, 0, pad);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setTextSize(14);
        tv.setText(text);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    /**
     * The header shows exactly visibleHeight pixels. With pad 30 and height 100, setHeader(0)
     * gives a top padding of -70, which cancels the text and paddings down to zero height.
     * setHeader(100) shows the whole header.
     */
    private void setHeader(int visibleHeight) {
        header.setPadding(0, pad - height + visibleHeight, 0, pad);
    }

    public void setInterface(IRefreshListener iRefreshListener) {
        this.iRefreshListener = iRefreshListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == REFRESHING) {
                    break;
                }
                // A drag that scrolls the list up to its top starts pulling from there; only this
                // one event is skipped.
                if (startY < 0) {
                    if (getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    break;
                }
                // Halved, so a 240px drag shows 120px and, with height 100, gives RELEASE.
                int dy = (int) ((ev.getY() - startY) / 2);
                if (dy > 0) {
                    setHeader(dy);
                    state = dy > height ? RELEASE : PULL;
                    header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                } else if (state != NONE) {
                    // Dragging back above the start point cancels the pull.
                    state = NONE;
                    setHeader(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == RELEASE) {
                    state = REFRESHING;
                    setHeader(height);
                    header.setText("正在刷新...");
                    if (iRefreshListener != null) {
                        iRefreshListener.onRefresh();
                    }
                } else if (state == PULL) {
                    state = NONE;
                    setHeader(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so count - 1 is the footer. No load starts
        // while a pull or refresh is under way.
        if (scrollState == SCROLL_STATE_IDLE && !loading && state == NONE
                && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            footer.setPadding(0, pad, 0, pad);
            if (iRefreshListener != null) {
                iRefreshListener.onLoadingMore();
            }
        }
    }

    /**
     * Required by OnScrollListener. The end check reads positions only once scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 刷新完毕
     */
    public void updateCompleted() {
        // Must follow onRefresh, because touch moves are ignored while REFRESHING.
        state = NONE;
        header.setText("下拉刷新");
        setHeader(0);
    }

    /**
     * 加载完毕
     */
    public void loadCompleted() {
        loading = false;
        // Hides the footer again and allows the next load.
        footer.setPadding(0, pad - height, 0, pad);
    }

    public interface IRefreshListener {
        void onRefresh();

        void onLoadingMore();
    }
}
