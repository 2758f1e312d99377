/*
 * Cordova plugin that turns the JavaScript actions "show" and "hide" into messages broadcast
 * through the plugin manager under fixed IDs, for other plugins to handle.
 */
package com.teldatia.plugin.bottomnavview;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class JxxBottomNavViewPlugin extends CordovaPlugin {
    public static final String MSG_ID_SHOW = "JxxBottomNavViewPlugin_show";
    public static final String MSG_ID_HIDE = "JxxBottomNavViewPlugin_hide";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "show":
                // The first argument string becomes the payload; a missing argument throws
                // JSONException out of execute.
                webView.getPluginManager().postMessage(MSG_ID_SHOW, args.getString(0));
                break;
            case "hide":
                webView.getPluginManager().postMessage(MSG_ID_HIDE, null);
                break;
            default:
                // Unknown actions report an error and return false.
                callbackContext.error("Invalid Action");
                return false;
        }
        callbackContext.success("success");
        return true;
    }
}
