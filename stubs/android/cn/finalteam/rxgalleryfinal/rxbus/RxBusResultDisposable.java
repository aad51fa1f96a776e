// Stands in for RxGalleryFinal's RxBusResultDisposable: the subscriber that receives the picker's result event.
package cn.finalteam.rxgalleryfinal.rxbus;

public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T t) throws Exception;

    public void onComplete() {
    }

    /** Hands the result to onEvent, then completes. */
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        onComplete();
    }
}
