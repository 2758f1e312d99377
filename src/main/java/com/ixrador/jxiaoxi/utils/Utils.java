/*
 * Holds the Application for code that has no context; getApp returns null until init runs.
 */
package com.ixrador.jxiaoxi.utils;

import android.app.Application;

public final class Utils {

    private static Application app;

    private Utils() {
        throw new IllegalStateException();
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
