/*
 * Sits in Cordova's package so it can read the activity's appView field. The constructor sends
 * gap_init:0 through the WebChromeClient's prompt handler to get the bridge secret, which every
 * later gap_poll must carry. exec() queues a plugin call under callback id "cb" and then polls
 * once for its encoded answer.
 */
package org.apache.cordova;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Calls plugins and reads their answers the way cordova.js does through the bridge.
 */
public final class Bridge {
    private final CordovaWebView appView;
    private final String secret;

    public Bridge(CordovaCompatActivity activity) {
        appView = activity.appView;
        secret = prompt("", "gap_init:0");
    }

    public static CordovaWebView appView(CordovaCompatActivity activity) {
        return activity.appView;
    }

    /**
     * Runs the action and returns the encoded answers, e.g. "S01 cb sText" or "F09 cb sError".
     */
    public String exec(String service, String action, String args) {
        appView.getPluginManager().exec(service, action, "cb", args);
        return poll();
    }

    public String poll() {
        return prompt("", "gap_poll:" + secret);
    }

    private String prompt(String message, String defaultValue) {
        WebView webView = (WebView) appView.getView();
        final String[] answer = new String[1];
        // The result's callback copies the confirmed string into answer. It is read right after
        // onJsPrompt returns, so an answer that is not confirmed during that call comes back as
        // null.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", message, defaultValue, result);
        return answer[0];
    }
}
