/*
 * Adds no behaviour to FrameLayout. Its single constructor lets it be inflated from a layout.
 */
package com.vallavan.vallavan.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Home banner area; the home screen only sizes it.
 */
public class Kanner_main extends FrameLayout {
    public Kanner_main(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
