/*
 * Sets up process-wide state when the application starts: it stores the Application for Utils,
 * then tracks activity starts and stops and feeds them to an AppStopObserver.
 */
package com.ixrador.jxiaoxi;

import android.app.Application;

import com.ixrador.jxiaoxi.utils.AppStopObserver;
import com.ixrador.jxiaoxi.utils.ForegroundObservable;
import com.ixrador.jxiaoxi.utils.Utils;

public class JXXApplication extends Application {

    /**
     * True once the splash ended in this process, so a new MainActivity skips it.
     */
    public static boolean launcher = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so code reached from the later steps can already call Utils.getApp.
        Utils.init(this);
        ForegroundObservable foregroundObservable = ForegroundObservable.register(this);
        foregroundObservable.subscribe(new AppStopObserver(this));
    }
}
