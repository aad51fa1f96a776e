/*
 * Binds AutoInfo items to voice-message rows: it registers the bar and the delete icon as click
 * targets, shows the duration followed by a quote mark, and sets the bar width in proportion to
 * the duration, with the bounds taken from the screen width once in the constructor.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.entity.AutoInfo;
import com.vallavan.vallavan.utils.ScreenUtils;

public class VoiceAdapter extends BaseQuickAdapter<AutoInfo, BaseViewHolder> {


    private int mMaxItemWidth;
    private int mMinItemWidth;
    public VoiceAdapter(Context mContext) {
        super(R.layout.activity_voice_item);
        Point point = ScreenUtils.getScreenWidthAndHeight(mContext);
        mMaxItemWidth = (int) (point.x * 0.55f);
        mMinItemWidth = (int) (point.x * 0.25f);
    }



    @Override
    protected void convert(BaseViewHolder helper,AutoInfo item ) {

        helper.addOnClickListener(R.id.rel_bg);
        helper.addOnClickListener(R.id.delImg);

        //设置语音时长
        String timeVal = String.valueOf(item.getmTime());
        helper.setText(R.id.vTime, timeVal+"\"");

        //设置bar的长度
        View view = helper.getView(R.id.rel_bg);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Example on a 1080 px wide screen: min is 270 and max is 594, so a 10-unit item gets 270
        // + 594 / 60 * 10 = 369 px, and 60 units gets 864 px.
        lp.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * item.getmTime());
        view.setLayoutParams(lp);


    }

}
