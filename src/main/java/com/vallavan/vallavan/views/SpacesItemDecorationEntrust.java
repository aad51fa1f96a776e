/*
 * Base class for the layout-specific delegates of SpacesItemDecoration. It stores the gaps and
 * turns the colour into a drawable, and subclasses decide how offsets are given and how dividers
 * are drawn.
 */
package com.vallavan.vallavan.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing and divider work of SpacesItemDecoration for one kind of layout manager.
 */
public abstract class SpacesItemDecorationEntrust {
    protected int leftRight;
    protected int topBottom;
    protected Drawable mDivider;

    public SpacesItemDecorationEntrust(int leftRight, int topBottom, int mColor) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        // A colour of 0, which is fully transparent, leaves mDivider null, so subclasses get no
        // drawable in that case.
        if (mColor != 0) {
            mDivider = new ColorDrawable(mColor);
        }
    }

    public abstract void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state);

    public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);
}
