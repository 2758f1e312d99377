/*
 * Checks both Cordova screens: OpenWebActivity loads the URL given in its extra and closes on its
 * button, and runJs on either screen hands the script text unchanged to evaluateJavascript.
 */
package com.ixrador.jxiaoxi;

import android.content.Intent;
import android.webkit.WebView;

import com.ixrador.jxiaoxi.activity.MainActivity;
import com.ixrador.jxiaoxi.activity.OpenWebActivity;

import org.apache.cordova.Bridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    @Test
    public void openWebShowsUrlRunsJsAndCloses() {
        String url = "file:///android_asset/www/privacy.html";
        // setup() runs the full create-start-resume cycle, so the page load has been issued before
        // the URL is read.
        OpenWebActivity activity = Robolectric.buildActivity(OpenWebActivity.class,
                new Intent().putExtra(OpenWebActivity.URL, url)).setup().get();
        WebView webView = (WebView) Bridge.appView(activity).getView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        activity.runJs("document.title");
        assertEquals("document.title", shadowOf(webView).getLastEvaluatedJavascript());
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainRunsJs() {
        // With launcher already true, the launch skips the consent dialog and goes straight to the
        // main page, as StartTest's recreate step shows.
        JXXApplication.launcher = true;
        MainActivity activity = StartTest.launch().get();
        activity.runJs("go()");
        assertEquals("go()", shadowOf((WebView) Bridge.appView(activity).getView()).getLastEvaluatedJavascript());
    }
}
