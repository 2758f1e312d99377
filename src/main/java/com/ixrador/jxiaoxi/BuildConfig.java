package com.ixrador.jxiaoxi;

/**
 * A debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
