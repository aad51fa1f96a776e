/*
 * A GridLayoutManager with a fixed span count that refuses vertical scrolling. All other grid
 * behaviour comes from the parent class.
 */
package com.vallavan.vallavan.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 嵌在ScrollView中的网格：ScrollView以UNSPECIFIED测量，自动测量（isAutoMeasureEnabled）
 * 便把RecyclerView撑到所有行的高度，不再自行滚动
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returning false also means the RecyclerView does not take vertical drags, so the enclosing
     * scroll view receives them.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
