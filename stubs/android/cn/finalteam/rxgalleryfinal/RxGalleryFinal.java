// Stands in for RxGalleryFinal: collects the picker settings and opens the picker screen (MediaActivity).
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import com.yalantis.ucrop.model.AspectRatio;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;

public class RxGalleryFinal {

    /** The request the open picker serves. */
    static RxGalleryFinal current;

    private final Context context;
    boolean multiple;
    int maxSize = 1;
    boolean crop;
    int aspectRatioSelected;
    AspectRatio[] aspectRatios;
    boolean hideBottomControls;
    RxBusResultDisposable subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** The picker lists images only. */
    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal radio() {
        multiple = false;
        return this;
    }

    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public RxGalleryFinal crop() {
        crop = true;
        return this;
    }

    public RxGalleryFinal cropAspectRatioOptions(int selectedByDefault, AspectRatio... aspectRatios) {
        aspectRatioSelected = selectedByDefault;
        this.aspectRatios = aspectRatios;
        return this;
    }

    public RxGalleryFinal cropHideBottomControls(boolean hide) {
        hideBottomControls = hide;
        return this;
    }

    /** The picker has no camera cell. */
    public RxGalleryFinal hideCamera() {
        return this;
    }

    /** Thumbnails are always loaded with Glide. */
    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        // The argument is ignored here, while the library records it to choose the thumbnail
        // loader.
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<?> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        current = this;
        context.startActivity(new Intent(context, MediaActivity.class));
    }
}
