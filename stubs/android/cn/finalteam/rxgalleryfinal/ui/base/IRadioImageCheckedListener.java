// Stands in for RxGalleryFinal's IRadioImageCheckedListener: receives the cropped image of a single pick.
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IRadioImageCheckedListener {
    void cropAfter(Object t);

    boolean isActivityFinish();
}
