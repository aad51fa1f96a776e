/*
 * Full-screen pager of zoomable images: setViewer supplies the urls, show jumps to one page and
 * makes the view visible, and isShow reports that state. Each page is a PhotoView created on
 * demand and filled by Glide, so only pages the pager keeps alive hold images.
 */
package com.vallavan.vallavan.set;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 可缩放、可左右翻页的大图查看器
 */
public class PhotoViewer extends FrameLayout {

    private ViewPager viewPager;
    /**
     * Starts empty so the adapter reports zero pages before setViewer is called.
     */
    private List<String> urls = new ArrayList<String>();
    private boolean animation;

    public PhotoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The frame starts GONE on a black background; the pager is built in code and fills it
        // completely.
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the PhotoView itself, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // dontAnimate puts the image in place without Glide's fade-in.
                Glide.with(container.getContext()).load(urls.get(position)).dontAnimate().into(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view once the pager moves far enough away from it.
                container.removeView((View) object);
            }
        });
    }

    public void setViewer(List<String> urls) {
        // Keeps the caller's list itself, so later changes to it appear only after another
        // notifyDataSetChanged.
        this.urls = urls;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    public void show(int index) {
        // false jumps straight to the page without a scroll.
        viewPager.setCurrentItem(index, false);
        setVisibility(VISIBLE);
        if (animation) {
            // A fade-in and a scale from half to full size about the centre run together; the true
            // argument makes them share one interpolator.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            set.setDuration(300);
            startAnimation(set);
        }
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }
}
