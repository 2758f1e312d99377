/*
 * An abstract AppCompatActivity that readies Cordova in two steps. onCreate reads config.xml into
 * preferences, plugin entries and the launch URL. It also builds a CordovaInterfaceImpl that
 * routes plugin messages to onMessage. The subclass later calls delayInit to build the web view,
 * place it through onWebViewAttachWindow and start the plugins. Lifecycle, intent, result,
 * permission and saved-state events are passed on to appView and cordovaInterface. Nothing here
 * loads launchUrl, so the subclass must call loadUrl itself.
 */
package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's Cordova host: reads config.xml, creates the web view and its plugins when the subclass
 * calls delayInit, and passes activity events on to Cordova.
 */
public abstract class CordovaCompatActivity extends AppCompatActivity {
    private static final String TAG = "CordovaCompatActivity";

    /**
     * Null until delayInit runs, hence the null checks in the lifecycle methods; loadUrl needs it
     * set.
     */
    protected CordovaWebView appView;
    protected String launchUrl;
    protected CordovaPreferences preferences;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Parsing uses the PathParser from generateConfigPathParser, which subclasses can
        // override.
        ConfigXmlParser parser = new ConfigXmlParser(generateConfigPathParser());
        parser.parse(this);
        preferences = parser.getPreferences();
        // Attaches the launching intent's extras to the preferences, alongside the values from
        // config.xml.
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        cordovaInterface = new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return CordovaCompatActivity.this.onMessage(id, data);
            }
        };
        super.onCreate(savedInstanceState);
    }

    public ConfigXmlParser.PathParser generateConfigPathParser() {
        return new ConfigXmlParser.DefaultParser();
    }

    /**
     * Creates the web view and the plugins, and hands the view to onWebViewAttachWindow.
     */
    protected void delayInit(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored first so the saved state is in place when init creates the plugins.
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this, preferences));
        // The subclass adds the view to its layout here, before init starts the plugins and any
        // loading.
        onWebViewAttachWindow(appView.getView());
        appView.init(cordovaInterface, pluginEntries, preferences);
        // Runs after init so that the plugin manager exists.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    public abstract void onWebViewAttachWindow(View webView);

    public void loadUrl(String url) {
        appView.loadUrlIntoView(url, true);
    }

    /**
     * Receives every plugin message.
     */
    public Object onMessage(String id, Object data) {
        // Only the id exit has an effect, which is to finish the activity; every call returns
        // null, and subclasses override this for their own ids.
        if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // cordovaInterface exists from onCreate on, so this and the two methods below need no null
        // check.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LOG.e(TAG, "permission result not handed on", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cordova writes its state into the bundle before the platform saves it.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
