/*
 * Extends a swipe-to-refresh layout so that horizontal drags reach child views such as a pager
 * instead of starting a refresh. It also turns refresh off while a registered scrolling child is
 * scrolled down. onInterceptTouchEvent follows each gesture from ACTION_DOWN. onTouchEvent
 * disables the layout when the child's scrollY is above 1. The touch listener that setViewGroup
 * installs enables it again once the child is back at the top.
 */
package com.vallavan.vallavan.views.superrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

/**
 * 侵入式解决下拉刷新和viewpaget横向滑动冲突
 */
public class ScrollSuperRefreshLayout extends SuperSwipeRefreshLayout {

    // 滑动的临界点
    private int mTouchSlop;
    /**
     * Gesture start point, recorded on ACTION_DOWN and compared with each later move.
     */
    private float startX;
    private float startY;
    // 判断viewpapger是否拖动;
    private boolean mIsVpDragger;

    public ScrollSuperRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollSuperRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化 临界点
     */
    private void init(Context context) {
        // System touch slop in pixels; a move must go further than this sideways before it counts
        // as a horizontal drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Optional scrolling child; while it is null, onTouchEvent only hands events to the parent.
     */
    private ViewGroup viewGroup;

    /**
     * 在child滚动时,禁用下拉刷新
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A scrollY of 0 or 1 counts as at the top; anything greater disables refresh.
        if (viewGroup != null && viewGroup.getScrollY() > 1) {
            // 设置此false之后,监听不到action_down事件,所以设置view的setonTouchListener
            setEnabled(false);
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 传入viewGroup监听事件
     */
    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        // Returning false leaves the event to the child; the listener only enables refresh again,
        // undoing the disable in onTouchEvent.
        this.viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ScrollSuperRefreshLayout.this.viewGroup.getScrollY() <= 1) {
                    ScrollSuperRefreshLayout.this.setEnabled(true);
                }
                return false;
            }
        });
    }

    /**
     * 拦截一系列的动作
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE: // 移动的动作
                // 如果是横向拖动事件, 不拦截, 交给子view处理;
                // 判断是否拖动viewPapger否则会刷新事件
                if (!mIsVpDragger) {
                    float endY = ev.getY();
                    float endX = ev.getX();
                    float distanceX = Math.abs(endX - startX);
                    float distanceY = Math.abs(endY - startY);
                    // With a slop of 16, a move of 30 across and 10 down marks a horizontal drag
                    // that is never intercepted; 10 across and 30 down goes on to the parent's own
                    // intercept logic.
                    if (distanceX > mTouchSlop && distanceX > distanceY) {
                        mIsVpDragger = true;
                        return isIntercept;
                    }
                    break;
                }
                // Once a drag is marked horizontal, every later move in the gesture goes to the
                // child without asking the parent.
                return isIntercept;
            case MotionEvent.ACTION_UP:  // 放下或者抬起
            case MotionEvent.ACTION_CANCEL:
                // The flag is cleared so that the next gesture is judged fresh.
                mIsVpDragger = false;
                break;
        }
        // Down, up, cancel and vertical moves reach the parent, so its own refresh handling still
        // sees them.
        isIntercept = super.onInterceptTouchEvent(ev);
        return isIntercept;
    }
}
