// Stands in for RxGalleryFinal's ImageRadioResultEvent: tells the subscriber that one image was picked.
package cn.finalteam.rxgalleryfinal.rxbus.event;

public class ImageRadioResultEvent {
}
