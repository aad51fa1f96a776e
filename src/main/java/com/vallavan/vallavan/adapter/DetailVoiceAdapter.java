/*
 * Binds voice clips from a feed detail into list rows, showing each clip's duration followed by a
 * double quote and stretching its bubble width with the duration. Both width bounds are taken once
 * from the screen width in the constructor, so every row is sized against the same values.
 */
package com.vallavan.vallavan.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.entity.FeedDetailBean;
import com.vallavan.vallavan.utils.ScreenUtils;

import java.util.List;

public class DetailVoiceAdapter extends BaseQuickAdapter<FeedDetailBean.ListBean.VoicelistBean, BaseViewHolder> {
    private int mMaxItemWidth;
    private int mMinItemWidth;

    public DetailVoiceAdapter(int layoutResId, List<FeedDetailBean.ListBean.VoicelistBean> data, Context context) {
        super(layoutResId, data);
        Point point = ScreenUtils.getScreenWidthAndHeight(context);
        mMaxItemWidth = (int) (point.x * 0.55f);
        mMinItemWidth = (int) (point.x * 0.25f);

    }

    @Override
    protected void convert(BaseViewHolder helper, FeedDetailBean.ListBean.VoicelistBean item) {
        //对播放的icon进行适配
        String timeVal = String.valueOf(item.getDuration());
        helper.setText(R.id.tv_time, timeVal + "\"");
        View view = helper.getView(R.id.framelayout);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Width grows linearly from the minimum; on a 1000 px wide screen the bounds are 250 and
        // 550, so a 30 second clip gets 250 + (550 / 60) × 30 = 525 px and a 60 second clip 800
        // px.
        lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f) * item.getDuration());
        view.setLayoutParams(lp);
    }
}
