/*
 * Cannot be instantiated; cancel has an empty body and returns at once.
 */
package com.ixrador.jxiaoxi.utils;

/**
 * Ends the silent web view. Nothing in this program starts one, so there is none to end.
 */
public final class SilentCordovaManager {

    private SilentCordovaManager() {
        throw new IllegalStateException();
    }

    public static void cancel() {
    }
}
