/*
 * Calls JxxOnlineServicePlugin through a Bridge on a launched MainActivity. The checks cover the
 * intents it starts (the qq URL, dialing and notification settings), how it reports whether
 * notifications are enabled, and the optional foreground service. setShowFrontNotification decides
 * whether moving the activity to the background starts KeepFrontService. The service posts an
 * ongoing notification and stops itself once the activity starts again.
 */
package com.ixrador.jxiaoxi;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.ixrador.jxiaoxi.activity.MainActivity;

import org.apache.cordova.Bridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

    /**
     * Every call in this class goes to this plugin name.
     */
    private static final String SERVICE = "JxxOnlineServicePlugin";
    /**
     * The controller is kept so tests can move the activity through pause, stop and start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Bridge bridge;
    private Application app;

    @Before
    public void mainPage() {
        JXXApplication.launcher = true;
        controller = StartTest.launch();
        activity = controller.get();
        bridge = new Bridge(activity);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void qqOpensUrlOnlyWhenAnAppTakesIt() {
        String url = "mqqwpa://im/chat?uin=1";
        // With nothing able to handle the URL, the plugin answers with its not-installed message
        // and starts no activity.
        assertTrue(bridge.exec(SERVICE, "qq", "[\"" + url + "\"]").contains("s您的手机未安装QQ"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new android.content.pm.ActivityInfo();
        qq.activityInfo.packageName = "qq";
        qq.activityInfo.name = "qq.Chat";
        // Resolution matches on action and data, so the registered intent must equal the one the
        // plugin builds: ACTION_VIEW with this exact URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), qq);
        assertTrue(bridge.exec(SERVICE, "qq", "[\"" + url + "\"]").contains("ssuccess"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void phoneSettingsPermissionAndUnknown() {
        // phone only opens the dialer with the number filled in; it never places the call.
        bridge.exec(SERVICE, "phone", "[\"tel:10086\"]");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        bridge.exec(SERVICE, "goSettingPage", "[]");
        // The settings page is started through the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(true);
        // The reply is a number: 1 when notifications are enabled, 0 when disabled.
        assertTrue(bridge.exec(SERVICE, "hasNotificationPermission", "[]").contains("S01 cb n1"));
        shadowOf(nm).setNotificationsEnabled(false);
        assertTrue(bridge.exec(SERVICE, "hasNotificationPermission", "[]").contains("S01 cb n0"));

        // call is not one of the plugin's actions.
        assertTrue(bridge.exec(SERVICE, "call", "[]").contains("sInvalid Action"));
    }

    @Test
    public void frontNotificationWhileInBackground() {
        bridge.exec(SERVICE, "setShowFrontNotification", "[true]");
        // With the flag on, reaching stop must start KeepFrontService.
        controller.pause().stop();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(KeepFrontService.class.getName(), intent.getComponent().getClassName());

        // Building the service from the recorded intent and creating it runs its onCreate, which
        // posts the foreground notification.
        ServiceController<KeepFrontService> service = Robolectric.buildService(KeepFrontService.class, intent).create();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Ongoing means the user cannot swipe the notification away. Its title is the app name.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());

        // Starting the activity again, then idling, must make the service stop itself.
        controller.start();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void noFrontNotificationWhenOff() {
        bridge.exec(SERVICE, "setShowFrontNotification", "[false]");
        controller.pause().stop();
        // With the flag off, going to the background starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
