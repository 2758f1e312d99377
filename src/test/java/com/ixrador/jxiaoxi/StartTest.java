/*
 * Drives MainActivity's launcher start-up under Robolectric: the consent dialog on first run, its
 * two protocol links, cancel, confirm, and the splash that ends by itself once consent has been
 * given before. Each test begins with JXXApplication.launcher cleared and starts the screen
 * through launch(). It then reads the newest dialog from ShadowDialog, and the page loaded into
 * the Cordova WebView through Bridge. The fragment list shows whether the splash still covers the
 * page: a non-empty list means it does.
 */
package com.ixrador.jxiaoxi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrador.jxiaoxi.activity.MainActivity;
import com.ixrador.jxiaoxi.activity.OpenWebActivity;

import org.apache.cordova.Bridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Asset page that the Cordova view has loaded both while the consent dialog is up and after
     * it.
     */
    static final String START_PAGE = "file:///android_asset/www/index.html";

    /**
     * Uses a MAIN/LAUNCHER intent so the activity sees a launcher start; setup() runs create,
     * start and resume. Idling the main looper then runs the posted work (dialog, page load)
     * before anything is asserted. WebScreenTest reuses this method.
     */
    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * The cast assumes the Cordova engine view is a plain WebView, whose shadow records the last
     * URL handed to it.
     */
    static String loadedUrl(MainActivity activity) {
        return shadowOf((WebView) Bridge.appView(activity).getView()).getLastLoadedUrl();
    }

    /**
     * launcher is a static flag that a confirm click sets to true; clearing it before each test
     * makes every launch a first run unless the test sets it otherwise.
     */
    @Before
    public void firstRun() {
        JXXApplication.launcher = false;
    }

    @Test
    public void firstRunConsentThenMainPage() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(START_PAGE, loadedUrl(activity));
        // The page is already loaded behind the dialog, and a fragment still covers it.
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());

        // Confirm closes the dialog, sets launcher and removes the covering fragment in one step.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(JXXApplication.launcher);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // a recreated screen goes straight to the main page
        ShadowDialog.reset();
        // The reset just above clears the latest-dialog record, so the null check below proves the
        // recreated activity showed none; launcher stays true across recreate.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(START_PAGE, loadedUrl(controller.get()));
    }

    @Test
    public void protocolLinksOpenPages() {
        MainActivity activity = launch().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        CharSequence text = content.getText();
        // The consent text is a Spanned carrying exactly two clickable spans: the first opens the
        // user-service protocol URL, the second the privacy URL.
        ClickableSpan[] links = ((android.text.Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        // getNextStartedActivity consumes the started intent, so the call after the second click
        // sees only the privacy page intent.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.user_service_protocol_url), page.getStringExtra(OpenWebActivity.URL));
        links[1].onClick(content);
        assertEquals(activity.getString(R.string.privacy_url), shadowOf(activity).getNextStartedActivity().getStringExtra(OpenWebActivity.URL));
    }

    @Test
    public void cancelClosesApp() {
        MainActivity activity = launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancel finishes the activity without setting launcher, so the next launch asks again.
        assertTrue(activity.isFinishing());
        assertFalse(JXXApplication.launcher);
    }

    @Test
    public void consentRememberedSplashEndsByItself() {
        launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Clearing launcher and the dialog record makes the second launch a fresh start in which
        // only what the confirm click left behind differs.
        JXXApplication.launcher = false;
        ShadowDialog.reset();

        MainActivity activity = launch().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());
        // Before these two seconds pass, launcher is false and the fragment is up; idling for them
        // runs the delayed end of the splash.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(JXXApplication.launcher);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
