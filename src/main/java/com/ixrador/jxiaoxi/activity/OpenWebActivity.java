/*
 * Opens a given URL in a standalone Cordova web view screen with a close button. startSelf passes
 * the URL as the URL extra. onCreate calls delayInit, reads the extra into launchUrl and loads it.
 * onWebViewAttachWindow places the engine view into the layout's container.
 */
package com.ixrador.jxiaoxi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixrador.jxiaoxi.R;

import org.apache.cordova.CordovaCompatActivity;

public class OpenWebActivity extends CordovaCompatActivity {

    public static final String URL = "url";

    public static void startSelf(Context context, String url) {
        context.startActivity(new Intent(context, OpenWebActivity.class).putExtra(URL, url));
    }

    /**
     * Runs the script in the page: through a javascript: URL before KitKat, otherwise through
     * evaluateJavascript, and not at all when the view is not a WebView.
     */
    public void runJs(String script) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            appView.loadUrl("javascript:" + script);
        } else if (appView.getView() instanceof WebView) {
            WebView webView = (WebView) appView.getView();
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_web);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        delayInit(savedInstanceState);
        launchUrl = getIntent().getStringExtra(URL);
        loadUrl(launchUrl);
    }

    @Override
    public void onWebViewAttachWindow(View webView) {
        LinearLayout layout = findViewById(R.id.container);
        // Zero height with weight 1 lets the web view fill the space the container's other
        // children leave.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
