/*
 * Title bar fragment: it inflates its own layout, routes clicks on its three views to one
 * listener, and lets the host set texts and visibility.
 */
package com.vallavan.vallavan.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallavan.vallavan.R;

/**
 * Title bar of a screen: back button, title, right button and right text.
 * Without a listener the back button closes the screen.
 */
public class FgmtNavTitle extends Fragment implements View.OnClickListener {
    private TextView navLeft, navTitle, navRightBtn, navRightTxV;
    private OnNavClikeEvent onClikeEvent;

    public interface OnNavClikeEvent {
        void onLeftBtnEvent(View v);

        void onRightBtnEvent(View v);

        void onRightTxVEvent(View v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_nav_title, container, false);
        navLeft = view.findViewById(R.id.nav_left);
        navTitle = view.findViewById(R.id.nav_title);
        navRightBtn = view.findViewById(R.id.nav_right_btn);
        // The views exist only after onCreateView, so the setters below must not be called before
        // then, while these fields are still null.
        navRightTxV = view.findViewById(R.id.nav_right_txv);
        navLeft.setOnClickListener(this);
        navRightBtn.setOnClickListener(this);
        navRightTxV.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // With no listener only the back button reacts, by finishing the host activity; the right
        // button and text do nothing.
        if (onClikeEvent == null) {
            if (v == navLeft) {
                getActivity().finish();
            }
        } else if (v == navLeft) {
            onClikeEvent.onLeftBtnEvent(v);
        } else if (v == navRightBtn) {
            onClikeEvent.onRightBtnEvent(v);
        } else {
            onClikeEvent.onRightTxVEvent(v);
        }
    }

    public void setOnClikeEvent(OnNavClikeEvent onClikeEvent) {
        this.onClikeEvent = onClikeEvent;
    }

    public void setTitle(String title) {
        navTitle.setText(title);
    }

    /**
     * visibility is one of View.VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftBtnDisplay(int visibility) {
        navLeft.setVisibility(visibility);
    }

    public void setRightBtnDisplay(int visibility) {
        navRightBtn.setVisibility(visibility);
    }

    public void setRightBtnContent(String text, int resId) {
        navRightBtn.setText(text);
        // resId is a drawable resource id used as the button's background.
        navRightBtn.setBackgroundResource(resId);
    }

    public void setRightTxVDisplay(int visibility) {
        navRightTxV.setVisibility(visibility);
    }

    public void setRightTxVContent(String text, int color) {
        navRightTxV.setText(text);
        // color is a packed color value, not a resource id; passing a resource id here gives a
        // wrong color.
        navRightTxV.setTextColor(color);
    }
}
