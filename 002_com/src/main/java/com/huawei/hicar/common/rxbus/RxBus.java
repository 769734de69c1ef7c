package com.huawei.hicar.common.rxbus;

import app.util3.DraleRiaLog;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event bus of the app's screens: a subscriber registers a callback for one event type and gets
 * each event of that type posted after it registered, until it unregisters.
 */
public final class RxBus {
    private static final String TAG = "RxBus ";

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private final Map<Object, Disposable> subscriptions = new ConcurrentHashMap<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the subscriber's callback; a second registration of the same subscriber replaces
     * the first.
     *
     * @param subscriber the subscriber, the key to unregister it by
     * @param callback gets the events of its type
     * @param <T> the event type
     */
    public <T> void register(Object subscriber, Callback<T> callback) {
        if (subscriber == null || callback == null) {
            DraleRiaLog.warn(TAG, "register invalid params");
            return;
        }
        Disposable disposable = bus.subscribe(event -> deliver(callback, event));
        Disposable old = subscriptions.put(subscriber, disposable);
        if (old != null) {
            old.dispose();
        }
    }

    /**
     * Hands the event to every callback registered now.
     *
     * @param event the event
     */
    public void post(Object event) {
        if (event != null) {
            bus.onNext(event);
        }
    }

    /**
     * Stops the subscriber's callback.
     *
     * @param subscriber the subscriber
     */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        Disposable disposable = subscriptions.remove(subscriber);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Callback<T> callback, Object event) {
        try {
            callback.onEvent((T) event);
        } catch (ClassCastException e) {
            DraleRiaLog.debug(TAG, "event of another type");
        }
    }

    /**
     * Gets the events of one type.
     *
     * @param <T> the event type
     */
    public interface Callback<T> {
        /**
         * Called with each posted event.
         *
         * @param event the event
         */
        void onEvent(T event);
    }
}
