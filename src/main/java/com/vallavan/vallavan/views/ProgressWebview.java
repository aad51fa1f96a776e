/*
 * A WebView that adds a horizontal ProgressBar as its own child and drives it from a
 * WebChromeClient set in the constructor. JavaScript is enabled for every page it loads.
 */
package com.vallavan.vallavan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top while a page loads.
 */
public class ProgressWebview extends WebView {
    private ProgressBar progressbar;

    public ProgressWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // These are WebView's absolute LayoutParams: full width, 6 px high, placed at x=0, y=0, so
        // the bar overlays the top of the page.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressbar);
        getSettings().setJavaScriptEnabled(true);
        // A later setWebChromeClient call replaces this client, and after that the bar no longer
        // updates.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // The bar is hidden at 100 and shown again on any lower value, for instance when
                // the next page starts loading.
                progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
