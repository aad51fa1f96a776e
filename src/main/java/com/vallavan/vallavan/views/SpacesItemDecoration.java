/*
 * Keeps the spacing and colour and, on first use, builds a delegate that matches the
 * RecyclerView's layout manager. Both decoration callbacks are passed on to that delegate.
 */
package com.vallavan.vallavan.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item spacing (px) with dividers of the given colour; a grid list hands the work to GridEntrust.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Horizontal and vertical gaps in pixels, handed unchanged to the delegate.
     */
    private int leftRight;
    private int topBottom;
    /**
     * The divider colour; 0 leaves the delegate without a divider drawable.
     */
    private int mColor;
    private SpacesItemDecorationEntrust mEntrust;

    public SpacesItemDecoration(int leftRight, int topBottom, int mColor) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        this.mColor = mColor;
    }

    private SpacesItemDecorationEntrust getEntrust(RecyclerView.LayoutManager manager) {
        // Only a GridLayoutManager, or a subclass such as FullyGridLayoutManager, gets a delegate.
        // For any other manager mEntrust stays null and both callbacks do nothing. Once created,
        // the same delegate is reused for every later call.
        if (mEntrust == null && manager instanceof GridLayoutManager) {
            mEntrust = new GridEntrust(leftRight, topBottom, mColor);
        }
        return mEntrust;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // mEntrust is read directly after the null check because getEntrust has just set it.
        if (getEntrust(parent.getLayoutManager()) != null) {
            mEntrust.onDraw(c, parent, state);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (getEntrust(parent.getLayoutManager()) != null) {
            mEntrust.getItemOffsets(outRect, view, parent, state);
        }
    }
}
