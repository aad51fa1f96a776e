/*
 * Runs a take-then-crop flow through one shared instance. init stores the listener, which supplies
 * the activity, and openCamera asks the camera to write into a new file in the external cache and
 * keeps its uri. The host activity must forward its onActivityResult here. A successful camera
 * result starts a square uCrop of that photo, and the crop's result reaches the listener as a uri,
 * an error message or a cancel. init has to run before openCamera, and imageUri links the two
 * steps.
 */
package com.vallavan.vallavan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 拍照并裁剪
 */
public class SimpleRxGalleryFinal {

    /**
     * These request codes tie results to this flow. onActivityResult ignores every other code, and
     * it also does nothing before init.
     */
    private static final int TYPE_CAMERA = 0x1001;
    private static final int TYPE_CROP = 0x1002;
    private static SimpleRxGalleryFinal simpleRxGalleryFinal;

    private RxGalleryFinalCropListener listener;
    /**
     * Set by openCamera and read when the camera result comes back, because the crop step needs it
     * as its source.
     */
    private Uri imageUri;

    public static SimpleRxGalleryFinal get() {
        if (simpleRxGalleryFinal == null) {
            simpleRxGalleryFinal = new SimpleRxGalleryFinal();
        }
        return simpleRxGalleryFinal;
    }

    public SimpleRxGalleryFinal init(RxGalleryFinalCropListener listener) {
        this.listener = listener;
        return this;
    }

    public void openCamera() {
        Activity activity = listener.getSimpleActivity();
        File file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, TYPE_CAMERA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null || (requestCode != TYPE_CAMERA && requestCode != TYPE_CROP)) {
            return;
        }
        // RESULT_CANCELED from either step reports a cancel. Result codes other than cancel, crop
        // error and OK are dropped without a callback.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCropCancel();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Throwable error = UCrop.getError(data);
            // The message falls back to 裁剪失败 when uCrop supplies no throwable.
            listener.onCropError(error == null ? "裁剪失败" : error.getMessage());
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_CAMERA) {
                Activity activity = listener.getSimpleActivity();
                File crop = new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                // The crop is written to a separate crop_ file in the same cache folder and forced
                // to a 1:1 ratio. uCrop then returns to this method under TYPE_CROP.
                UCrop.of(imageUri, Uri.fromFile(crop))
                        .withAspectRatio(1, 1)
                        .start(activity, TYPE_CROP);
            } else {
                listener.onCropSuccess(UCrop.getOutput(data));
            }
        }
    }

    public interface RxGalleryFinalCropListener {
        Activity getSimpleActivity();

        void onCropCancel();

        void onCropSuccess(Uri uri);

        void onCropError(String errorMessage);
    }
}
