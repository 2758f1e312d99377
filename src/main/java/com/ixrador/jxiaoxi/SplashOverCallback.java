/*
 * Lets the splash tell its host to move on to the main pager.
 */
package com.ixrador.jxiaoxi;

public interface SplashOverCallback {
    void goToMainPager();
}
