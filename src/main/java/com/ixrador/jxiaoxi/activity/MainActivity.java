/*
 * Hosts the Cordova web view as the app's main screen, optionally behind a splash fragment, and
 * adds a native bottom tab bar under it. onCreate either loads the launch URL at once or shows the
 * splash first and defers loading to a posted task. When Cordova attaches its web view,
 * onWebViewAttachWindow wraps it in a vertical layout and appends the hidden tab bar. Plugins
 * drive the tab bar and APK downloads through onMessage. Results from the scanner, the ID-card
 * camera, authorization and the contact picker are forwarded back to the page as plugin messages.
 */
package com.ixrador.jxiaoxi.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrador.jxiaoxi.JXXApplication;
import com.ixrador.jxiaoxi.R;
import com.ixrador.jxiaoxi.SplashFragment;
import com.ixrador.jxiaoxi.SplashOverCallback;
import com.ixrador.jxiaoxi.dialog.DownloadingDialog;
import com.ixrador.jxiaoxi.rx.ActivityLifecycle;
import com.ixrador.jxiaoxi.rx.LifecycleTransformer;
import com.ixrador.jxiaoxi.rx.RxUtils;
import com.ixrador.jxiaoxi.scan.CaptureActivity;
import com.ixrador.jxiaoxi.utils.SharedPreferenceUtils;
import com.ixrador.jxiaoxi.utils.SilentCordovaManager;
import com.ixrador.jxiaoxi.utils.download.DownloadUtils;
import com.ixrador.jxiaoxi.view.BottomNavItemView;
import com.teldatia.plugin.bottomnavview.JxxBottomNavViewPlugin;
import com.teldatia.plugin.scancode.JxxScanCodePlugin;
import com.umeng.analytics.MobclickAgent;
import com.wildma.idcardcamera.camera.IDCardCamera;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaCompatActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy. It is also the Context used for the authorization
     * error toast.
     */
    public static Activity sInstance = null;

    /**
     * onDestroy pushes ON_DESTROY into this subject, which bindOnDestroy hands to
     * RxUtils.bindLifecycle as the event to bind to.
     */
    private final Subject<ActivityLifecycle> lifecycleSubject = PublishSubject.create();
    /**
     * The activity's android.R.id.content frame. Its child 0 is the vertical layout built in
     * onWebViewAttachWindow.
     */
    private FrameLayout windowContent;
    /**
     * Native tab bar shown below the web view. It stays null until onWebViewAttachWindow runs, so
     * showBottomNav, onClick and the hide message all depend on the web view being attached first.
     */
    private LinearLayout bottomNav;

    /**
     * Only set on the splash path; the callback below removes it.
     */
    private SplashFragment splashFragment;
    /**
     * Called by the splash fragment when it is done. It removes the splash with a fade-out exit
     * animation, allowing state loss so the removal works even after the state has been saved,
     * then runs the main-page hook.
     */
    private SplashOverCallback splashOverCallback = new SplashOverCallback() {
        @Override
        public void goToMainPager() {
            // 移除
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.fade_dissmiss).remove(splashFragment).commitNowAllowingStateLoss();
            initWhenMainPageShow();
        }
    };
    /**
     * Main-thread handler that defers main-page inflation. onDestroy clears its queue, so a
     * pending inflateMain never runs on a destroyed activity.
     */
    private Handler handler = new Handler();

    private <T> LifecycleTransformer<T> bindOnDestroy() {
        return RxUtils.bindLifecycle(lifecycleSubject, ActivityLifecycle.ON_DESTROY);
    }

    /**
     * Runs the script in the page. Before KitKat it loads a javascript: URL; otherwise it uses
     * evaluateJavascript when the engine view is a WebView. It does nothing while the engine has
     * no view.
     */
    public void runJs(String script) {
        if (appView.getView() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            appView.loadUrl("javascript:" + script);
        } else if (appView.getView() instanceof WebView) {
            WebView webView = (WebView) appView.getView();
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume to the analytics agent, paired with the pause report in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;

        // 去掉重建时遗留的碎片
        if (savedInstanceState != null) {
            // Runs before setContentView, so restored fragments, such as an old splash without its
            // callback, are dropped before the new content is built.
            removeOldFragment();
        }
        setContentView(R.layout.activity_main_compat);
        windowContent = findViewById(android.R.id.content);
        // JXXApplication.launcher picks the path: true loads the page at once, false shows the
        // splash and loads the page in a deferred task.
        if (JXXApplication.launcher) {
            inflateMain(savedInstanceState);
        } else {
            inflateSplash(savedInstanceState);
        }
    }

    @Override
    public ConfigXmlParser.PathParser generateConfigPathParser() {
        // Below API 25 the default Cordova config path parser is used instead of the one the
        // superclass generates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return new ConfigXmlParser.DefaultParser();
        }
        return super.generateConfigPathParser();
    }

    private void initWhenMainPageShow() {

    }

    /**
     * Removes every fragment the manager holds in one synchronous transaction. An empty list skips
     * the commit.
     */
    private void removeOldFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (!fragmentList.isEmpty()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList) {
                ft.remove(fragment);
            }
            ft.commitNow();
        }
    }

    /**
     * delayInit prepares the Cordova web view before loadUrl opens launchUrl in it. The main-page
     * hook runs here only on the launcher path; on the splash path the splash callback runs it
     * instead.
     */
    private void inflateMain(@Nullable Bundle savedInstanceState) {
        delayInit(savedInstanceState);
        loadUrl(launchUrl);
        if (JXXApplication.launcher) {
            initWhenMainPageShow();
        }
    }

    /**
     * Adds the splash synchronously so it covers the frame. It then defers inflateMain through a
     * decor-view post followed by a handler post, so the web view is built in a later main-thread
     * turn, after the splash is in place.
     */
    private void inflateSplash(@Nullable Bundle savedInstanceState) {
        splashFragment = new SplashFragment();
        splashFragment.setSplashOverCallback(splashOverCallback);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, splashFragment).commitNow();
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        inflateMain(savedInstanceState);
                    }
                });
            }
        });

    }

    /**
     * The web view gets zero height and weight 1, so it fills whatever space the bar below leaves.
     * The layout is inserted at index 0, so the splash fragment in the same frame is drawn above
     * it.
     */
    @Override
    public void onWebViewAttachWindow(View webView) {
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(webView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        windowContent.addView(mainLayout, 0);
        initMainBottomNav();
    }

    private void initMainBottomNav() {
        bottomNav = new LinearLayout(this);
        bottomNav.setBackgroundColor(Color.WHITE);
        bottomNav.setVisibility(View.GONE);
        // Relies on onWebViewAttachWindow having put mainLayout at child 0. The bar is appended
        // after the web view and starts hidden.
        LinearLayout mainLayout = (LinearLayout) windowContent.getChildAt(0);
        mainLayout.addView(bottomNav, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the bar with one tab per item of the JSON array; anything else changes nothing.
     */
    private void showBottomNav(String tabs) {
        List<BottomNavItemView> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(tabs);
            for (int i = 0; i < array.length(); i++) {
                JSONObject tab = array.getJSONObject(i);
                BottomNavItemView item = new BottomNavItemView(this);
                // Missing keys become empty strings through optString. Each tab's url is stored as
                // its tag so onClick can load it.
                item.init(tab.optString("imageDefaultUrl"), tab.optString("imageHighUrl"), tab.optString("textDefaultColor"), tab.optString("textHighColor"), tab.optString("text"));
                item.setTag(tab.optString("url"));
                item.setOnClickListener(this);
                items.add(item);
            }
        } catch (JSONException e) {
            return;
        }
        bottomNav.removeAllViews();
        for (BottomNavItemView item : items) {
            // Each tab gets width 0 and weight 1, so with three tabs each takes one third of the
            // bar.
            bottomNav.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        bottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public Resources getResources() {
        // Every call resets the shared Resources to a default Configuration. System settings such
        // as a changed font scale are therefore not applied to the app's layouts.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onDestroy() {
        // Cancels the silent Cordova manager, clears sInstance, signals ON_DESTROY to bound
        // streams and drops any deferred inflation still queued.
        super.onDestroy();
        SilentCordovaManager.cancel();
        sInstance = null;
        lifecycleSubject.onNext(ActivityLifecycle.ON_DESTROY);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Marks only the tapped tab as selected, then loads the URL that showBottomNav stored in
        // its tag.
        for (int i = 0; i < bottomNav.getChildCount(); i++) {
            View item = bottomNav.getChildAt(i);
            item.setSelected(item == v);
        }
        loadUrl((String) v.getTag());
    }

    @Override
    public Object onMessage(final String id, final Object data) {
        super.onMessage(id, data);
        // Plugin messages are handled on the UI thread because every branch touches views or shows
        // a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case "start_download_apk":
                        // The dialog opens only when DownloadUtils.download returns true. It polls
                        // the task id stored in preferences under "task_id", which is -1 if the
                        // key is absent.
                        if (DownloadUtils.download(data.toString())) {
                            long taskId = SharedPreferenceUtils.getLong("task_id", -1);
                            new DownloadingDialog(MainActivity.this, taskId).show();
                        }
                        break;
                    case JxxBottomNavViewPlugin.MSG_ID_SHOW:
                        // data is the tabs JSON text. String.valueOf turns null into "null", which
                        // does not parse as an array, so the bar is left unchanged.
                        showBottomNav(String.valueOf(data));
                        break;
                    case JxxBottomNavViewPlugin.MSG_ID_HIDE:
                        bottomNav.setVisibility(View.GONE);
                        break;
                }
            }
        });
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Without a plugin manager no result can reach the page, so every result is dropped.
        if (appView == null || appView.getPluginManager() == null) return;
        switch (requestCode) {
            // 扫一扫返回
            case JxxScanCodePlugin.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String code = intent.getStringExtra(CaptureActivity.KEY_DATA);
                    // A cancelled scan still posts scan_result, with null, so the page always gets
                    // an answer.
                    appView.getPluginManager().postMessage("scan_result", code);
                } else {
                    appView.getPluginManager().postMessage("scan_result", null);
                }
                break;
            // 身份照
            case 9875:
                if (resultCode == RESULT_OK) {
                    // The image is taken from the static IDCardCamera.IMAGE_DATA rather than from
                    // the intent. It is cleared afterwards so a later result cannot send it again.
                    appView.getPluginManager().postMessage("assist_take_photo_result", IDCardCamera.IMAGE_DATA);
                    IDCardCamera.IMAGE_DATA = "";
                } else {
                    appView.getPluginManager().postMessage("assist_take_photo_result", null);
                }
                break;
            // 授权登录
            case 9876:
                if (resultCode == RESULT_OK) {
                    String accessToken = intent.getStringExtra("access_token");
                    // The token is wrapped as {"access_token": token}. If put throws, a toast is
                    // shown and no oauth_result is posted at all.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("access_token", accessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(sInstance, "授权格式有误", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    appView.getPluginManager().postMessage("oauth_result", jsonObject);
                } else {
                    appView.getPluginManager().postMessage("oauth_result", null);
                }
                break;

            // 通讯录
            case 9874:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        appView.getPluginManager().postMessage("address_book", null);
                        return;
                    }
                    //选择联系人
                    Uri uri = intent.getData();
                    String phone = null;
                    //查询联系人
                    ContentResolver contentResolver = getContentResolver();
                    Cursor cursor = null;
                    if (uri != null) {
                        // Only the phone NUMBER column is queried. A null uri leaves the cursor
                        // null, which posts null.
                        cursor = contentResolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                    }

                    if (cursor == null) {
                        appView.getPluginManager().postMessage("address_book", null);
                        return;
                    }
                    // With several rows the last row's number wins. An empty cursor leaves phone
                    // null, which is then posted as null.
                    while (cursor.moveToNext()) {
                        phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    cursor.close();
                    if (phone != null) {
                        // Dashes become spaces and all spaces are then removed, so "138-1234 5678"
                        // becomes "13812345678".
                        phone = phone.replaceAll("-", " ").replaceAll(" ", "");
                    }
                    appView.getPluginManager().postMessage("address_book", phone);
                } else {
                    appView.getPluginManager().postMessage("address_book", null);
                }
                break;
        }
    }
}
