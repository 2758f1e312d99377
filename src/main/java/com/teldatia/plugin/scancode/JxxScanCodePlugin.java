/*
 * Launches the QR scanning screen for JavaScript, first obtaining camera permission when needed. A
 * scanCode call stores its callback. It then either starts CaptureActivity or requests the
 * permission. If the user denies, it opens the app's system settings page, and onResume starts the
 * scanner once the user comes back with the permission granted. The scan result does not come back
 * through an activity result; it reaches the stored callback only through onMessage with the
 * "scan_result" id.
 */
package com.teldatia.plugin.scancode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.ixrador.jxiaoxi.scan.CaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description: 二维码扫描插件的入口
 */
public class JxxScanCodePlugin extends CordovaPlugin {
    private static final int PERMISSION_REQUEST_CODE = 321;//相机权限的请求码
    public static final String MSG_ID = "scan_result";
    /**
     * Request code for the CaptureActivity launch. The launch goes through the activity directly,
     * not through cordova.startActivityForResult.
     */
    public static final int REQUEST_CODE = 1234;
    /**
     * Holds the callback of the latest scanCode call. A newer call replaces it, and it is not
     * cleared after a result is sent.
     */
    public CallbackContext callback = null;
    /**
     * 是否跳转到权限设置页面的标志
     */
    private boolean toPermissionSettingFlag = false;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "scanCode":
                callback = callbackContext;
                break;
            default:
                callbackContext.error("Invalid Action");
                return false;
        }
        //如果没有相机权限，进行权限申请
        if (!cordova.hasPermission(Manifest.permission.CAMERA)) {
            cordova.requestPermissions(this, PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.CAMERA});
        } else {
            //跳转到二维码扫描页面
            Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
            cordova.getActivity().startActivityForResult(intent, REQUEST_CODE);
        }
        // Returns true even while the permission request is pending; the callback is answered
        // later in onMessage.
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        if (PERMISSION_REQUEST_CODE == requestCode && grantResults.length > 0) {
            // Only the first grant result is checked, because exactly one permission (CAMERA) was
            // requested.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(cordova.getActivity().getApplicationContext(), "未获取到相机权限，请手动在权限中开启", Toast.LENGTH_SHORT).show();
                //跳转到手机权限管理页面进行权限开启
                toPermissionSettingFlag = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", cordova.getActivity().getPackageName(), null));
                cordova.getActivity().startActivity(intent);
            } else {
                toPermissionSettingFlag = false;
                //跳转到二维码扫描页面
                Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
                cordova.getActivity().startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        //从权限设置页面返回后，若已获得相机权限，自动跳转到二维码扫描页面
        if (toPermissionSettingFlag && cordova.hasPermission(Manifest.permission.CAMERA)) {
            // Cleared before launching, so later resumes do not open the scanner again.
            toPermissionSettingFlag = false;
            Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
            cordova.getActivity().startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        if (id.equals(MSG_ID) && callback != null) {
            // A null or empty result is reported as an error, and any other value is passed on as
            // its string form. Messages with other ids, or those arriving before any scanCode
            // call, are ignored.
            if (data != null && data.toString().length() != 0) {
                callback.success(data.toString());
            } else {
                callback.error("error");
            }
        }
        // Returning null leaves the message available to other plugins.
        return null;
    }
}
