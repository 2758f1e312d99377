/*
 * Lifecycle events a stream can be bound to; ON_DESTROY is the only one.
 */
package com.ixrador.jxiaoxi.rx;

public enum ActivityLifecycle {
    ON_DESTROY
}
