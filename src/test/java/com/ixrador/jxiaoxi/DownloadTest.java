/*
 * Checks the in-app update download. A "start_download_apk" message to the plugin manager enqueues
 * a DownloadManager request, stores its id and target path in shared preferences and shows a
 * DownloadingDialog. Tests then move the shadow request's byte counts or status to drive the
 * dialog: below full size a tap starts nothing, at full size the installer intent opens, and on
 * failure or removal the dialog closes. The Download plugin class takes the same path with its own
 * request, and the progress bar's drawing is checked on its own.
 */
package com.ixrador.jxiaoxi;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ixrador.jxiaoxi.activity.MainActivity;
import com.ixrador.jxiaoxi.dialog.DownloadingDialog;
import com.ixrador.jxiaoxi.utils.SharedPreferenceUtils;
import com.ixrador.jxiaoxi.view.LinearProgressView;
import com.velrolia.cordova.plugin.Download;

import org.apache.cordova.Bridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The shadow download manager only records requests, so this URL is never fetched. Tests
     * compare it against what was enqueued.
     */
    private static final String APK = "http://127.0.0.1/app.apk";
    private MainActivity activity;
    private Application app;
    private DownloadManager dm;

    @Before
    public void mainPage() throws Exception {
        // FileProvider keeps the paths of an earlier test's app
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Set before the launch so the launch sees it.
        JXXApplication.launcher = true;
        activity = StartTest.launch().get();
        app = RuntimeEnvironment.getApplication();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Fixes the total at 200 bytes, so 100 means half done and 200 means complete. The shadow
     * request is returned so a caller can also set a status.
     */
    private ShadowDownloadManager.ShadowRequest progress(long id, long bytes) throws InterruptedException {
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        request.setTotalSize(200);
        request.setBytesSoFar(bytes);
        return request;
    }

    /** Waits for an activity that the app starts, up to two seconds. */
    private Intent started(View tap) throws InterruptedException {
        // Twenty rounds of 100 ms make the two-second limit. Each round taps again, because the
        // app may only react to a tap after progress has been polled, and idles the main looper so
        // posted progress checks run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            if (tap != null) {
                tap.performClick();
            }
            shadowOf(getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The installer needs ACTION_VIEW with the APK MIME type, and a content URI from the app's
     * FileProvider under its download path. It also needs the read-grant flag, or the package
     * installer could not open the app's private file.
     */
    private static void assertInstaller(Intent installer) {
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getDataString().startsWith("content://com.zalralix.jxihui.provider/download/"));
        assertTrue(installer.getDataString().endsWith(".apk"));
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updateDownloadsThenInstalls() throws InterruptedException {
        // The message goes through the plugin manager, so whichever plugin handles it reacts
        // exactly as it would to the page.
        Bridge.appView(activity).getPluginManager().postMessage("start_download_apk", APK);
        // task_id and path are written by the app when it enqueues, and -1 only shows up if
        // nothing was stored.
        long id = SharedPreferenceUtils.getLong("task_id", -1);
        assertEquals(APK, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").getPath(),
                SharedPreferenceUtils.getString("path", null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadingDialog && dialog.isShowing());

        View bar = dialog.findViewById(R.id.progress_view);
        progress(id, 100);
        // At 100 of 200 bytes, tapping the bar's parent must start nothing.
        assertNull(started((View) bar.getParent()));
        progress(id, 200);
        // At 200 of 200 bytes, the same tap must open the installer.
        assertInstaller(started((View) bar.getParent()));
    }

    /** Waits up to two seconds for the download dialog to close. */
    private static boolean closes(Dialog dialog) throws InterruptedException {
        // Stops early once the dialog is gone; a dialog still showing after 20 rounds returns
        // false.
        for (int i = 0; i < 20 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        return !dialog.isShowing();
    }

    @Test
    public void failedOrRemovedDownloadClosesDialog() throws InterruptedException {
        Bridge.appView(activity).getPluginManager().postMessage("start_download_apk", APK);
        // A failed status must close the dialog even though only half the bytes arrived.
        progress(SharedPreferenceUtils.getLong("task_id", -1), 100).setStatus(DownloadManager.STATUS_FAILED);
        assertTrue(closes(ShadowDialog.getLatestDialog()));
        // A second request opens a new dialog, which is why it is fetched again before the removal
        // check.
        Bridge.appView(activity).getPluginManager().postMessage("start_download_apk", APK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Removing the request leaves the manager with no row for the stored id, and that too must
        // close the dialog.
        dm.remove(SharedPreferenceUtils.getLong("task_id", -1));
        assertTrue(closes(dialog));
    }

    @Test
    public void barLaidOutAfterProgressFillsItsWidth() {
        LinearProgressView bar = new LinearProgressView(activity);
        // Progress is set before measure and layout, so the fill has to be computed from the width
        // known at draw time, not at update time.
        bar.updateProgress(100);
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 40);
        final List<Float> rights = new ArrayList<>();
        // The canvas override records the right edge of every rounded rectangle instead of drawing
        // it.
        bar.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rights.add(rect.right);
            }
        });
        // The second rectangle drawn is the one checked. At progress 100 its right edge must reach
        // the full 300 px, within half a pixel.
        assertEquals(300f, rights.get(1), 0.5f);
    }

    @Test
    public void emptyUrlShowsNoDialog() {
        // An empty URL must be refused before any dialog or request is made.
        Bridge.appView(activity).getPluginManager().postMessage("start_download_apk", "");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void downloadPluginInstallsAtHundred() throws InterruptedException {
        // Download is driven by setting its public fields directly, with no Cordova call around
        // it.
        Download download = new Download();
        download.fileUrl = APK;
        download.CordovaActivity = activity;
        download.startDownLoad();
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The id comes from the manager's only row, not from shared preferences.
        Cursor cursor = dm.query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = progress(id, 0);
        assertEquals(APK, request.getUri().toString());
        assertTrue(request.getDestination().getPath().contains("/Download/"));
        // At 0 bytes nothing may start; at 200 of 200 the installer must open without any tap.
        assertNull(started(null));
        progress(id, 200);
        assertInstaller(started(null));
    }
}
