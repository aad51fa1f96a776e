// Stands in for RxGalleryFinal's ImageLoaderType: the picker loads its thumbnails with Glide.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    GLIDE
}
