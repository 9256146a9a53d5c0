// Stand-in for the unserved com.blankj:rxbus library: only the members the app calls.
package com.blankj.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A tag-based event bus. post(event, tag) reaches every callback subscribed to that tag whose
 * type argument T accepts the event (T is read from the callback's generic superclass; a T that
 * can't be resolved accepts anything). Null events are dropped. Delivery is on the main thread:
 * synchronously, in subscription order, when post is called on the main thread (so subscribers
 * have seen the event when post returns), otherwise posted to the main looper. One subscriber
 * holds at most one callback per tag: subscribing again replaces it. unregister removes all of
 * a subscriber's callbacks, also ones of an event that is being delivered.
 */
public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();

    private final CopyOnWriteArrayList<Sub> subs = new CopyOnWriteArrayList<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public synchronized <T> void subscribe(Object subscriber, String tag, Callback<T> callback) {
        for (Sub s : subs) {
            if (s.subscriber == subscriber && s.tag.equals(tag)) remove(s);
        }
        subs.add(new Sub(subscriber, tag, callback));
    }

    public synchronized void unregister(Object subscriber) {
        for (Sub s : subs) {
            if (s.subscriber == subscriber) remove(s);
        }
    }

    public void post(Object event, String tag) {
        if (event == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(event, tag));
        }
    }

    private void remove(Sub s) {
        s.live = false;
        subs.remove(s);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object event, String tag) {
        for (Sub s : subs) {
            if (s.live && s.tag.equals(tag) && s.type.isInstance(event)) {
                ((Callback<Object>) s.callback).onEvent(event);
            }
        }
    }

    private static Class<?> eventType(Callback<?> callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Callback.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Callback.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                return arg instanceof Class ? (Class<?>) arg : Object.class;
            }
        }
        return Object.class;
    }

    private static final class Sub {
        final Object subscriber;
        final String tag;
        final Callback<?> callback;
        final Class<?> type;
        volatile boolean live = true;

        Sub(Object subscriber, String tag, Callback<?> callback) {
            this.subscriber = subscriber;
            this.tag = tag;
            this.callback = callback;
            this.type = eventType(callback);
        }
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }
}
