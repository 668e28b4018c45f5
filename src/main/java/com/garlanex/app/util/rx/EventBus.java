/*
 * Provides one process-wide event stream: post pushes any object into a serialized PublishSubject,
 * and toObservable or subscribe filter that stream by class. Subscribers see only events posted
 * after they subscribe. Because the subject is serialized, post may be called from several threads
 * at once.
 */
package com.garlanex.app.util.rx;

import android.util.Log;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 应用内唯一的事件总线：post 的事件送达订阅了其类型的所有订阅者
 */
public class EventBus {

    private static final String TAG = "EventBus";

    /**
     * volatile so that the double-checked locking in getDefault hands other threads a fully built
     * instance.
     */
    private static volatile EventBus sInstance;

    private final Subject<Object, Object> mBus;

    private EventBus() {
        mBus = new SerializedSubject<>(PublishSubject.create());
    }

    public static EventBus getDefault() {
        if (sInstance == null) {
            synchronized (EventBus.class) {
                if (sInstance == null) {
                    sInstance = new EventBus();
                }
            }
        }
        return sInstance;
    }

    public static EventBus getInstance() {
        return getDefault();
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType uses an instance check, so subscribers to a type also receive events of its
        // subclasses.
        return mBus.ofType(eventType);
    }

    /**
     * The action runs on the given scheduler. An error thrown by the action is logged and ends
     * only this subscription.
     */
    public <T> Subscription subscribe(Class<T> eventType, Action1<T> action, Scheduler scheduler) {
        return toObservable(eventType)
                .observeOn(scheduler)
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "event subscriber failed", throwable);
                    }
                });
    }
}
