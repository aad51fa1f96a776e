/*
 * Supports a photo pipeline and keeps no shared state. getRealFilePath turns a file or content uri
 * into a filesystem path, and getimage decodes that path at a reduced size. createWatermark draws
 * text onto a copy of a bitmap, and saveBitmapFile writes a bitmap out as a JPEG. Each step's
 * output fits the next step's input, so they chain from path to bitmap to stamped bitmap to file.
 */
package com.vallavan.vallavan.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：路径、缩小、水印、保存
 */
public class PicUtil {

    /**
     * Uri转文件路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 按比例缩小读取图片
     */
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile reads only the header into outWidth and
        // outHeight and returns no pixels, so the size is known before memory is spent on the
        // image.
        BitmapFactory.decodeFile(srcPath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        float maxWidth = 480f;
        float maxHeight = 800f;
        int sampleSize = 1;
        // Only the longer side is checked against its own limit. 1920x1080 gives (int)(1920/480)=4
        // and 1080x1920 gives (int)(1920/800)=2. A square image of any size matches neither branch
        // and keeps 1.
        if (w > h && w > maxWidth) {
            sampleSize = (int) (w / maxWidth);
        } else if (w < h && h > maxHeight) {
            sampleSize = (int) (h / maxHeight);
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        // The same options object is reused, so inJustDecodeBounds must be reset here or the
        // second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        // A sample size of 4 keeps one pixel in four in each direction, so 1920x1080 decodes to
        // about 480x270. The decoder may round the value down to a power of two.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * 在图片右下角加文字水印
     */
    public static Bitmap createWatermark(Context context, Bitmap src, String mark) {
        int w = src.getWidth();
        int h = src.getHeight();
        // A new ARGB_8888 bitmap of the same size is drawn into, so src itself is not changed.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // Text size and margin scale with the width. For w=480 the text size is 24 px, the text
        // ends 12 px from the right edge, and its baseline sits 12 px above the bottom.
        paint.setTextSize(w / 20f);
        float x = w - paint.measureText(mark) - w / 40f;
        canvas.drawText(mark, x, h - w / 40f, paint);
        return bmp;
    }

    /**
     * 保存为jpg文件
     */
    public static File saveBitmapFile(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "/VallaVan/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named after the current time in milliseconds and sits in a VallaVan folder
        // at the root of external storage.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 asks the JPEG encoder for its highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
