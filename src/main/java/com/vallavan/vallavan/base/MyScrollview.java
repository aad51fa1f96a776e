/*
 * A plain ScrollView subclass whose only constructor supports inflation from layouts.
 */
package com.vallavan.vallavan.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView {
    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
