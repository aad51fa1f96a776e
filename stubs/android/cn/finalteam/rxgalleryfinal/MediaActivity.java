// Stands in for RxGalleryFinal's picker screen: lists the media store's images; a single pick may go through uCrop, several picks go back together.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

public class MediaActivity extends Activity {

    private RxGalleryFinal request;
    private final List<String> paths = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private TextView confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = RxGalleryFinal.current;
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
            c.close();
        }
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0xff1d2087);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(0xffffffff);
        title.setPadding(pad, pad, pad, pad);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (request.multiple) {
            confirm = new TextView(this);
            confirm.setTextColor(0xffffffff);
            confirm.setPadding(pad, pad, pad, pad);
            confirm.setGravity(Gravity.CENTER);
            confirm.setOnClickListener(v -> deliverMultiple());
            bar.addView(confirm);
            showCount();
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(MediaActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                boolean on = picked.contains(paths.get(position));
                int border = on ? size / 12 : 1;
                image.setPadding(border, border, border, border);
                image.setBackgroundColor(on ? 0xff1d2087 : 0xffdddddd);
                Glide.with(MediaActivity.this).load(new File(paths.get(position))).centerCrop().into(image);
                return image;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onPick(paths.get(position)));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @SuppressWarnings("unchecked")
    private void onPick(String path) {
        if (!request.multiple) {
            // The event is created with no arguments, so the subscriber receives no image from a
            // single pick in this stub. In RxGalleryFinal, ImageRadioResultEvent carries the
            // chosen image as its result.
            request.subscriber.onNext(new ImageRadioResultEvent());
            if (request.crop) {
                startCrop(path);
            } else {
                finish();
            }
            return;
        }
        if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() >= request.maxSize) {
            Toast.makeText(this, "你最多只能选择" + request.maxSize + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            picked.add(path);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        confirm.setText("确定(" + picked.size() + "/" + request.maxSize + ")");
    }

    @SuppressWarnings("unchecked")
    private void deliverMultiple() {
        if (picked.isEmpty()) {
            return;
        }
        List<MediaBean> result = new ArrayList<>();
        for (String path : picked) {
            result.add(new MediaBean(path));
        }
        request.subscriber.onNext(new ImageMultipleResultEvent(result));
        finish();
    }

    private void startCrop(String path) {
        UCrop.Options options = new UCrop.Options();
        if (request.aspectRatios != null) {
            options.setAspectRatioOptions(request.aspectRatioSelected, request.aspectRatios);
        }
        options.setHideBottomControls(request.hideBottomControls);
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(out)).withOptions(options).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            IRadioImageCheckedListener listener = RxGalleryListener.getInstance().getRadioImageCheckedListener();
            if (listener != null) {
                listener.cropAfter(new File(UCrop.getOutput(data).getPath()));
            }
            if (listener == null || listener.isActivityFinish()) {
                finish();
            }
        }
    }
}
