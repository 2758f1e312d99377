/*
 * Hands a downloaded APK to the system installer through a content URI built by FileProvider.
 */
package com.ixrador.jxiaoxi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class AppUtils {

    // 与清单中FileProvider的authorities一致
    private static final String AUTHORITY = "com.zalralix.jxihui.provider";

    private AppUtils() {
        throw new IllegalStateException();
    }

    /**
     * Opens the installer on the APK through the FileProvider.
     */
    public static void installApk(Context context, File file) {
        // Throws IllegalArgumentException when the file lies outside the paths the provider is
        // configured to share.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-activity context such as the Application; the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
