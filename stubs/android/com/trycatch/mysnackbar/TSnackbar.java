// Stands in for TSnackbar: a one-line message bar added to the top of the given view for the chosen time.
package com.trycatch.mysnackbar;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {

    private final ViewGroup parent;
    private final TextView view;
    private int duration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(0xffffffff);
        view.setBackgroundColor(0xff323232);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
        int id = parent.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? parent.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(pad, statusBar + pad, pad, pad);
    }

    /** duration: -2 stays, -1 short, 0 long; the bar always appears at the top. */
    public static TSnackbar make(ViewGroup parent, CharSequence text, int duration, int appearDirection) {
        return new TSnackbar(parent, text, duration);
    }

    public TSnackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        view.setBackgroundColor(prompt.color);
        return this;
    }

    public void show() {
        // The bar is added straight to the given parent with FrameLayout params and shows at once.
        // TSnackbar, like Snackbar, instead walks up the view tree to find a suitable parent and
        // slides the bar in.
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (duration != -2) {
            view.postDelayed(() -> parent.removeView(view), duration == -1 ? 1500 : 2750);
        }
    }
}
