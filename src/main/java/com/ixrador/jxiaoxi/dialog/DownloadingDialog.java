/*
 * Shows a non-cancellable progress dialog for one DownloadManager task and, once the download is
 * complete, lets a tap install the saved APK. A background thread polls the task every DELAY ms
 * and posts the percentage to the progress view. The volatile lock flag keeps the loop running and
 * blocks installation while it is set. Detaching the dialog clears lock, which ends the polling.
 */
package com.ixrador.jxiaoxi.dialog;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.ixrador.jxiaoxi.R;
import com.ixrador.jxiaoxi.base.BaseDialog;
import com.ixrador.jxiaoxi.utils.AppUtils;
import com.ixrador.jxiaoxi.utils.SharedPreferenceUtils;
import com.ixrador.jxiaoxi.utils.Utils;
import com.ixrador.jxiaoxi.view.LinearProgressView;

import java.io.File;

public class DownloadingDialog extends BaseDialog {

    /**
     * Polling interval in milliseconds. The thread sleeps this long after each query, whether or
     * not a row was found.
     */
    private final int DELAY = 150;
    private LinearProgressView progressView;
    /**
     * True while polling. Both the poll thread and the UI thread write it, hence volatile.
     */
    private volatile boolean lock;
    private long taskId;

    public DownloadingDialog(Context context,long id) {
        super(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        taskId=id;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lock = false;
    }

    @Override
    protected int layoutId() {
        return R.layout.dialog_downloading;
    }

    @Override
    protected void onContentViewSet(View view) {
        progressView = findViewById(R.id.progress_view);
        // Set before the thread starts, so its loop condition holds on the first check.
        lock = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (lock) {
                    DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    Cursor cursor = dm.query(query.setFilterById(taskId));
                    // A null cursor makes the thread sleep and retry. A cursor with no rows ends
                    // polling and closes the dialog.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) {
                            // Enqueued before this dialog opened, so no row means the task was removed
                            cursor.close();
                            lock = false;
                            dismiss();
                            break;
                        }
                        try {
                            Thread.sleep(DELAY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // The division is done in float to avoid integer truncation, so 512 of 2048
                    // bytes gives 25. A total of 0 or below shows 0.
                    int progress = total <= 0 ? 0 : (int) (downloaded / 1f / total * 100f);
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    cursor.close();
                    progressView.post(new Runnable() {
                        @Override
                        public void run() {
                            progressView.updateProgress(progress);
                        }
                    });
                    // At 100 the loop stops but the dialog stays open, so the tap handler below
                    // can start the installation.
                    if (progress >= 100) {
                        lock = false;
                        break;
                    }
                    // A failed download ends polling and closes the dialog instead of waiting for
                    // 100.
                    if (status == DownloadManager.STATUS_FAILED) {
                        lock = false;
                        dismiss();
                        break;
                    }
                    try {
                        Thread.sleep(DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        ((View) progressView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while polling. Afterwards the tap installs the file whose path
                // is stored under "path", and does nothing if no path was saved.
                if (lock) return;
                String path = SharedPreferenceUtils.getString("path", null);
                if (TextUtils.isEmpty(path)) return;
                AppUtils.installApk(Utils.getApp(), new File(path));
            }
        });
    }
}
