/*
 * Full-screen image viewer that takes a list of image URLs, a start position and a flag from the
 * launching intent. It passes the list to a PhotoViewer and opens it at that position. Back closes
 * the activity while the viewer is showing.
 */
package com.vallavan.vallavan.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vallavan.vallavan.R;

import java.util.List;

public class PhotoViewerShowActivity extends Activity {
    View mBg;
    PhotoViewer pvViewer;
    uk.co.senab.photoview.PhotoView mPhotoView;
    View mParent;
    View mViewBg;
    private int index = -1;
    Info mInfo;
    private List<String> url;
    private boolean fromYm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewpager);

        pvViewer = findViewById(R.id.acitivity_photo_frame);
        // A missing position stays -1, so the viewer is never opened.
        index = getIntent().getIntExtra("position", -1);
        fromYm = getIntent().getBooleanExtra("fromYM", false);
        try {
            url = (List<String>) getIntent().getSerializableExtra("imgurl");
            // Finishing and returning here skips the viewer setup and the show call.
            if (url == null || url.size() <= 0) {
                finish();
                return;
            }

            pvViewer.setViewer(url);
            pvViewer.setAnimation(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (index >= 0) {
            pvViewer.show(index);
        }

    }

    @Override
    public void onBackPressed() {
        if (pvViewer.isShow()) {
            if (fromYm) {
                // Result code 2000 is set only when the "fromYM" extra was true.
                setResult(2000);
            }
            finish();

        } else {
            super.onBackPressed();
        }
    }
}
