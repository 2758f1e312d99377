/*
 * Exercises the bottom navigation bar through the JxxBottomNavViewPlugin as the page would call
 * it, using a Bridge on a launched MainActivity. Tabs are built as JSON, and each tab carries
 * solid-colour PNG icons written to the cache directory. The test can then tell which icon state
 * is drawn by reading one pixel. The checks cover showing, selecting a tab (which loads its URL
 * into the web view) and hiding, and they check that malformed calls leave the bar untouched.
 */
package com.ixrador.jxiaoxi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ixrador.jxiaoxi.activity.MainActivity;
import com.ixrador.jxiaoxi.view.BottomNavItemView;

import org.apache.cordova.Bridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BottomNavTest {

    private MainActivity activity;
    private Bridge bridge;
    /**
     * Holds the navigation bar, which every test inspects directly instead of going through the
     * plugin.
     */
    private ViewGroup bar;

    @Before
    public void mainPage() {
        JXXApplication.launcher = true;
        activity = StartTest.launch().get();
        bridge = new Bridge(activity);
        // The bar is taken as the second child of the web view's parent, so this lookup breaks if
        // that container's child order changes.
        bar = (ViewGroup) ((ViewGroup) Bridge.appView(activity).getView().getParent()).getChildAt(1);
    }

    /**
     * Writes an 8 by 8 PNG filled with one colour and returns its absolute path. Calling it twice
     * with the same name overwrites the file, so both tabs share the grey and red icons.
     */
    private String icon(String name, int color) throws Exception {
        File file = new File(activity.getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Each tab uses grey text #999999 and the grey icon by default, and red text #FF0000 and the
     * red icon when selected, so a state change shows in both text and icon.
     */
    private JSONObject tab(String text, String url) throws Exception {
        return new JSONObject().put("text", text).put("url", url)
                .put("textDefaultColor", "#999999").put("textHighColor", "#FF0000")
                .put("imageDefaultUrl", icon("grey", Color.GRAY)).put("imageHighUrl", icon("red", Color.RED));
    }

    private static int iconColor(BottomNavItemView item) {
        // Index 1 of the compound drawables is the top one. Its StateListDrawable reports through
        // getCurrent the child that matches the view's current state.
        Drawable current = ((StateListDrawable) item.getCompoundDrawables()[1]).getCurrent();
        // Because the icons are solid, pixel (0,0) is the whole icon's colour. The cast holds only
        // once Glide has delivered the image.
        return ((GlideBitmapDrawable) current).getBitmap().getPixel(0, 0);
    }

    @Test
    public void showTapHide() throws Exception {
        JSONArray tabs = new JSONArray().put(tab("首页", "file:///android_asset/www/index.html#home"))
                .put(tab("我的", "file:///android_asset/www/index.html#mine"));
        // show takes a single string argument holding the tab array serialised as JSON, not the
        // array itself.
        assertTrue(bridge.exec("JxxBottomNavViewPlugin", "show", new JSONArray().put(tabs.toString()).toString()).contains("S01 cb ssuccess"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(2, bar.getChildCount());
        BottomNavItemView first = (BottomNavItemView) bar.getChildAt(0);
        BottomNavItemView second = (BottomNavItemView) bar.getChildAt(1);
        assertEquals("我的", second.getText().toString());
        // Glide loads the icons off the main thread, so the loop waits up to 100 times 50 ms (5
        // seconds) for both top drawables, idling the looper to run their delivery.
        for (int i = 0; i < 100 && (first.getCompoundDrawables()[1] == null || second.getCompoundDrawables()[1] == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // An unselected tab shows the default icon and text colour.
        assertEquals(Color.GRAY, iconColor(second));
        assertEquals(Color.parseColor("#999999"), second.getCurrentTextColor());

        // A click must select this tab, deselect the other, swap both icon and text to the
        // highlight values and load the tab's URL.
        second.performClick();
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());
        assertEquals(Color.RED, iconColor(second));
        assertEquals(Color.GRAY, iconColor(first));
        assertEquals(Color.RED, second.getCurrentTextColor());
        assertEquals("file:///android_asset/www/index.html#mine",
                shadowOf((WebView) Bridge.appView(activity).getView()).getLastLoadedUrl());

        bridge.exec("JxxBottomNavViewPlugin", "hide", "[]");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void badCallsChangeNothing() {
        // An unknown action is answered with an invalid-action error.
        assertTrue(bridge.exec("JxxBottomNavViewPlugin", "blink", "[]").contains("sInvalid Action"));
        // An empty argument list fails with a JSON error.
        assertTrue(bridge.exec("JxxBottomNavViewPlugin", "show", "[]").contains("F08 cb sJSON error"));
        // A string that is not a tab array must neither show the bar nor add items.
        bridge.exec("JxxBottomNavViewPlugin", "show", "[\"not tabs\"]");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, bar.getChildCount());
    }
}
