/*
 * Runs as a foreground service for its whole life. onCreate registers a local stop receiver,
 * creates the notification channel on Android O and later, and calls startForeground. Any code in
 * the process that sends ACTION_STOP through LocalBroadcastManager makes the service stop itself.
 * onDestroy then undoes the registration and removes the notification.
 */
package com.ixrador.jxiaoxi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Shows an ongoing notification while the app is in the background; the local broadcast
 * ACTION_STOP stops it.
 */
public class KeepFrontService extends Service {

    public static final String ACTION_STOP = "com.teldatia.KeepFrontService.FrontServiceStopReceiver";
    private static final String CHANNEL_ID = "front";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Registered only with LocalBroadcastManager, so broadcasts from other apps or the system
     * never reach it.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP));
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the existing channel, so this can
            // run on every onCreate; IMPORTANCE_LOW posts without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.front_notification_text))
                .setOngoing(true);
        // NOTIFICATION_ID must be non-zero, since startForeground rejects 0. Calling it in
        // onCreate also meets the platform's time limit for a service started with
        // startForegroundService.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
