/*
 * Builds lifecycle-bound transformers, for example bindLifecycle(events,
 * ActivityLifecycle.ON_DESTROY) for a stream that ends on destroy.
 */
package com.ixrador.jxiaoxi.rx;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

public final class RxUtils {

    private RxUtils() {
        throw new IllegalStateException();
    }

    /**
     * A transformer that ends the stream when the lifecycle reaches event.
     */
    public static <T, E> LifecycleTransformer<T> bindLifecycle(Observable<E> lifecycle, final E event) {
        // Filtering first means only the matching event ends the stream, not every lifecycle item.
        return new LifecycleTransformer<>(lifecycle.filter(new Predicate<E>() {
            @Override
            public boolean test(E e) {
                return e.equals(event);
            }
        }));
    }
}
