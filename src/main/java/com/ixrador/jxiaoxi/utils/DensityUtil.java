/*
 * Converts dp to pixels using the system display density.
 */
package com.ixrador.jxiaoxi.utils;

import android.content.res.Resources;

public final class DensityUtil {

    private DensityUtil() {
        throw new IllegalStateException();
    }

    public static int dp2px(float dpValue) {
        // Adding 0.5 rounds non-negative results: 10dp at density 2.75 gives 27.5 + 0.5, truncated
        // to 28.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
