/*
 * Asks a camera app to take a photo and store it in the given file instead of returning a
 * thumbnail in the result intent. The caller learns the outcome in its onActivityResult under
 * requestCode.
 */
package com.vallavan.vallavan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class PicFilUtils {
    /**
     * 调起相机，照片写入file，结果回到requestCode（targetSdk 23，file:// 可用）
     */
    public static void startActionCapture(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }
}
