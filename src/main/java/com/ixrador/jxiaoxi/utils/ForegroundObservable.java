/*
 * Turns activity start and stop callbacks into a hot stream of booleans and a running count of
 * started activities. register creates the shared instance that getInstance returns; getInstance
 * returns null before register runs. Each subscriber sees only events emitted after it subscribes,
 * so isForeground gives the current state.
 */
package com.ixrador.jxiaoxi.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;

/**
 * Emits true when an activity starts and false when one stops.
 */
public class ForegroundObservable extends Observable<Boolean> implements Application.ActivityLifecycleCallbacks {

    private static ForegroundObservable instance;

    private final PublishSubject<Boolean> subject = PublishSubject.create();
    /**
     * Number of activities between onStart and onStop.
     */
    private int startedCount;

    /**
     * Registers a new instance for the application's activities.
     */
    public static ForegroundObservable register(Application application) {
        instance = new ForegroundObservable();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    public static ForegroundObservable getInstance() {
        return instance;
    }

    /**
     * False once the last started activity stopped.
     */
    public boolean isForeground() {
        // The count stays positive between activities. Going from A to B, B's start raises it to 2
        // and A's stop lowers it to 1, so a false item alone does not mean the app left the
        // foreground.
        return startedCount > 0;
    }

    @Override
    protected void subscribeActual(Observer<? super Boolean> observer) {
        subject.subscribe(observer);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        subject.onNext(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        subject.onNext(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
