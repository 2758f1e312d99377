/*
 * Starts an app update download through the system DownloadManager and records where to find it.
 */
package com.ixrador.jxiaoxi.utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ixrador.jxiaoxi.utils.SharedPreferenceUtils;
import com.ixrador.jxiaoxi.utils.Utils;

import java.io.File;

public final class DownloadUtils {

    private static final String APK_NAME = "update.apk";

    private DownloadUtils() {
        throw new IllegalStateException();
    }

    /**
     * Enqueues the APK into the app's external Downloads folder and saves "task_id" and "path";
     * false for an empty url.
     */
    public static boolean download(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Context context = Utils.getApp();
        // Fixed name and folder, so every call targets the same file.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        if (file.exists()) {
            // Removed first so the saved path refers to the new download, not an older copy; the
            // result of delete is not checked.
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        // VISIBLE shows a notification while the download runs, not after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType("application/vnd.android.package-archive");
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the download id; storing it lets the download be looked up after this
        // call returns.
        SharedPreferenceUtils.putLong("task_id", dm.enqueue(request));
        SharedPreferenceUtils.putString("path", file.getAbsolutePath());
        return true;
    }
}
