// Stands in for AndroidEventBus's EventBus: delivers post(event, tag) to the registered objects' @Subscriber methods; a subscriber's exception is printed and the others still run.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Subscriber methods are found by reflection on every post rather than cached at register.
     * Delivery always goes to the main thread, whatever the annotation's mode says, and there is
     * no post(event) without a tag. AndroidEventBus also honours POST and ASYNC.
     */
    public void post(Object event, String tag) {
        for (Object subscriber : subscribers) {
            for (Class<?> c = subscriber.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscriber s = method.getAnnotation(Subscriber.class);
                    if (s != null && s.tag().equals(tag) && method.getParameterTypes().length == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        deliver(subscriber, method, event);
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        return c.getName().startsWith("android.") || c.getName().startsWith("java.");
    }

    private void deliver(final Object subscriber, final Method method, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invoke(subscriber, method, event);
            return;
        }
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(() -> {
            if (subscribers.contains(subscriber)) {
                invoke(subscriber, method, event);
            }
        });
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
