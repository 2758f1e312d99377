/*
 * Reacts to start/stop booleans by starting a keep-alive foreground service when the app goes to
 * the background and stopping it on return. front records whether the last handled transition was
 * to the foreground, and it starts true on subscribe. A false event counts only if
 * ForegroundObservable also reports the app is not in the foreground. The service starts only when
 * "show_front" in "SP_CORDOVA_CONFIG" is true.
 */
package com.ixrador.jxiaoxi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrador.jxiaoxi.KeepFrontService;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 使用rxjava进行前后台切换检测时使用
 */
public class AppStopObserver implements Observer<Boolean> {

    private final Context context;
    private final ForegroundObservable foregroundObservable = ForegroundObservable.getInstance();
    private final SharedPreferences sp;
    private boolean front;

    public AppStopObserver(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("SP_CORDOVA_CONFIG", Context.MODE_PRIVATE);
    }

    @Override
    public void onSubscribe(Disposable d) {
        front = true;
    }

    @Override
    public void onNext(Boolean isStart) {
        if (!isStart && !foregroundObservable.isForeground()) {
            // 在后台时，按配置打开前台通知栏
            boolean showFront = sp.getBoolean("show_front", false);
            if (showFront) {
                openFrontNotification();
            }
            // This is set even when the flag is off, so the next true event still sends the stop
            // broadcast.
            front = false;
        } else if (isStart && !front) {
            // 回到前台时，关闭前台通知
            cancelFrontNotification();
            front = true;
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    private void cancelFrontNotification() {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get it.
        Intent intent = new Intent("com.teldatia.KeepFrontService.FrontServiceStopReceiver");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void openFrontNotification() {
        Intent intent = new Intent(context, KeepFrontService.class);
        try {
            // From Android O, startForegroundService is used; any exception from starting the
            // service is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // 启动服务失败时忽略
        }
    }

}
