/*
 * Bridges JavaScript actions to Android by opening a QQ link, opening the dialer, checking
 * notification permission, opening notification settings and saving a front-notification
 * preference. Each action resolves the Cordova callback once, either with "success", a 1/0
 * permission flag, or an error. The preference store is opened in initialize, so
 * setShowFrontNotification relies on initialize having run first.
 */
package com.teldatia.plugin.onlineservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixrador.jxiaoxi.utils.NotificationUtil;
import com.ixrador.jxiaoxi.utils.Utils;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class JxxOnlineServicePlugin extends CordovaPlugin {
    /**
     * Values sent to JavaScript by hasNotificationPermission: 1 when notifications are allowed, 0
     * otherwise.
     */
    private static final int PERMISSION_FORBIDDEN = 0;
    private static final int PERMISSION_GRANTED = 1;
    /**
     * Preference key under which setShowFrontNotification stores its boolean in the
     * "SP_CORDOVA_CONFIG" store.
     */
    public static final String KEY_SHOW_FRONT_NOTIFICATION = "show_front";
    private SharedPreferences sharedPreferences;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        sharedPreferences = cordova.getActivity().getSharedPreferences("SP_CORDOVA_CONFIG", Context.MODE_PRIVATE);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "qq": {
                // The first argument is used as the URI. A trial intent is built only so
                // isSafeActivity can check that some installed activity handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString(0)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!isSafeActivity(intent)) {
                    // No matching activity: report an error string to JavaScript and return false,
                    // so nothing is launched.
                    callbackContext.error("您的手机未安装QQ");
                    return false;
                }
                // The launched intent is a second one built from the same argument and has no
                // FLAG_ACTIVITY_NEW_TASK.
                cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString(0))));
                break;
            }
            case "phone":
                // The argument is parsed as given, for example "tel:10086", and passed to
                // ACTION_DIAL, which opens the dialer without placing the call.
                Uri data = Uri.parse("" + args.getString(0));
                Intent intent = new Intent(Intent.ACTION_DIAL, data);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cordova.getActivity().startActivity(intent);
                break;
            case "hasNotificationPermission":
                boolean hasNotificationPermission = NotificationUtil.hasNotificationPermission(cordova.getActivity());
                // Returns early so the permission flag, not the "success" string, is the only
                // result sent.
                callbackContext.success(hasNotificationPermission ? PERMISSION_GRANTED : PERMISSION_FORBIDDEN);
                return true;
            case "goSettingPage":
                NotificationUtil.toNotificationPage(cordova.getActivity());
                break;
            case "setShowFrontNotification":
                boolean showFrontNotification = args.getBoolean(0);
                // apply() writes the value in the background and does not report whether the write
                // succeeded.
                sharedPreferences.edit().putBoolean(KEY_SHOW_FRONT_NOTIFICATION, showFrontNotification).apply();
                break;
            default:
                callbackContext.error("Invalid Action");
                return false;
        }
        // Reached only by actions that break out of the switch.
        callbackContext.success("success");
        return true;
    }

    /**
     * Returns true when at least one activity declaring the DEFAULT category can handle the
     * intent. It queries through Utils.getApp() rather than the Cordova activity.
     */
    static boolean isSafeActivity(Intent intent) {
        List<ResolveInfo> resolveInfo = Utils.getApp().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !resolveInfo.isEmpty();
    }
}
