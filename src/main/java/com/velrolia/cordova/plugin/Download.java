/*
 * Downloads an APK through the system DownloadManager into the app's external downloads folder and
 * polls its progress every second on a Timer thread. Each percentage is posted to a Handler, which
 * opens the package installer once it reaches 100. Callers must set fileUrl and CordovaActivity
 * before startDownLoad. The timer, its task, the query and the download id are shared between the
 * polling task and the handler.
 */
package com.velrolia.cordova.plugin;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载类
 */
public class Download {

    /**下载文件链接*/
    public String fileUrl = "";
    /**下载文件名字*/
    String fileName = "鲸小喜.apk";
    /**
     * Supplies the system service, the destination folder, the toast context and the activity that
     * starts the installer, so it must not be null.
     */
    public Activity CordovaActivity;

    /**
     * Enqueue id of the current download, used to filter every progress query to that one row.
     */
    private long id;
    private DownloadManager downloadManager;
    private DownloadManager.Query query;
    private Timer timer;
    private TimerTask timerTask;
    public static final String PROGRESS = "progress";

    /**
     * 开始下载
     */
    public void startDownLoad() {
        query = new DownloadManager.Query();
        timer = new Timer();
        // Runs on the Timer's background thread, so results reach the UI side only through the
        // handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                queryProgress();
            }
        };
        downloadManager = (DownloadManager) CordovaActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        // install() rebuilds this same folder and fileName path, so both must stay in step.
        request.setDestinationInExternalFilesDir(CordovaActivity, Environment.DIRECTORY_DOWNLOADS, fileName);
        //下载前检测文件是否存在  这里我直接删除了
        File destFile = new File(CordovaActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (destFile.exists()) {
            destFile.delete();
        }
        //设置在手机的媒体扫描器浏览这个下载的文件是可见的
        request.allowScanningByMediaScanner();
        //通知栏中标题
        request.setTitle(fileName);
        //设置在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //设置文件类型
        request.setMimeType("application/vnd.android.package-archive");
        //加入下载队列
        id = downloadManager.enqueue(request);
        //定时任务
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 查询下载进度
     */
    private void queryProgress() {
        if (downloadManager != null) {
            //获取下 载状态
            Cursor cursor = downloadManager.query(query.setFilterById(id));
            int progress = 0;
            if (cursor != null && cursor.moveToFirst()) {
                // Downloaded bytes are multiplied by 100 before dividing so integer division keeps
                // precision; 5,242,880 of 10,485,760 bytes gives 50.
                long dl_progress = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long dl_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Total size is -1 until the size is known, so this keeps progress at 0 and avoids
                // dividing by zero.
                if (dl_total > 0) {
                    progress = (int) (dl_progress * 100L / dl_total);
                }
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putInt(PROGRESS, progress);
                msg.setData(data);
                handler.sendMessage(msg);
                // A failed download stops polling without ever reporting 100, so install is never
                // attempted.
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    timer.cancel();
                }
            } else if (cursor != null) {
                //下载已被移除
                timer.cancel();
            }
            // Closing here covers both the found and removed branches.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Created with the default constructor, so it handles messages on the Looper of the thread
     * that builds Download.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Polling can report 100 more than once, but timerTask.cancel() returns true only on
            // its first call, so the install runs once.
            int progress = msg.getData().getInt(PROGRESS);
            //任务只能取消一次，所以重复的100只安装一次
            if (progress == 100 && timerTask.cancel()) {
                //下载完成后关闭定时器
                timer.cancel();
                //安装应用
                try{
                    install();
                }catch(Exception e){
                    // Install errors are reported in a long toast instead of being thrown back to
                    // the caller.
                    Toast.makeText(CordovaActivity,e.getMessage() + "\r\n"+e.getStackTrace().toString()+"安装失败",Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    /**
     * 安装
     */
    private void install() {
        File destFile = new File(CordovaActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for this app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(CordovaActivity, "com.zalralix.jxihui.provider", destFile);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content URI; NEW_TASK allows starting it as a
        // separate task.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        CordovaActivity.startActivity(installIntent);
    }

}
