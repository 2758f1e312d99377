/*
 * Delivers activity results to MainActivity and checks what reaches Cordova plugins. A probe
 * plugin captures every onMessage, while a ContentProvider under the contacts authority answers a
 * picked contact's number. The other tests check that the wxapi entry activities finish as soon as
 * they are set up, and when ViewPageLastPageListener reports a drag past the last page.
 */
package com.ixrador.jxiaoxi;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrador.jxiaoxi.activity.MainActivity;
import com.ixrador.jxiaoxi.view.ViewPageLastPageListener;
import com.wildma.idcardcamera.camera.IDCardCamera;

import org.apache.cordova.Bridge;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /** The phone's contacts app: answers a picked contact's number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the caller's projection as columns but fills only one value per row,
            // so a projection of more than one column makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number comes back with a dash and a space. The expected message is
            // "13800138000", so the app must drop them.
            cursor.addRow(new Object[]{"138-0013 8000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An activity started for result by the page answers. */
    private static void result(MainActivity activity, int requestCode, int resultCode, Intent data) {
        Intent request = new Intent("request" + requestCode);
        // Records the request first, so that receiveResult can match it and call onActivityResult
        // with this request code.
        activity.startActivityForResult(request, requestCode);
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    @Test
    public void resultsReachThePlugins() {
        JXXApplication.launcher = true;
        MainActivity activity = StartTest.launch().get();
        final List<String> messages = new ArrayList<>();
        // The probe is added as a plugin so it receives every message the activity sends to
        // plugins. Returning null lets the message carry on.
        Bridge.appView(activity).getPluginManager().addService(new PluginEntry("Probe", new CordovaPlugin() {
            @Override
            public Object onMessage(String id, Object data) {
                messages.add(id + "=" + data);
                return null;
            }
        }));
        // Registering under the contacts authority routes the app's resolver query for the picked
        // URI to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1"));
        // IMAGE_DATA is static and survives between tests. The photo result reads it and then
        // empties it.
        IDCardCamera.IMAGE_DATA = "photo";

        // 9874 reports a picked contact's number, and with no data it reports null.
        result(activity, 9874, Activity.RESULT_OK, picked);
        result(activity, 9874, Activity.RESULT_OK, null);
        // 9876 wraps the access_token extra as JSON, and a cancelled result reports null.
        result(activity, 9876, Activity.RESULT_OK, new Intent().putExtra("access_token", "t1"));
        result(activity, 9876, Activity.RESULT_CANCELED, null);
        // 9875 reports the photo data from IDCardCamera.
        result(activity, 9875, Activity.RESULT_OK, null);
        assertEquals("[address_book=13800138000, address_book=null, oauth_result={\"access_token\":\"t1\"}, "
                + "oauth_result=null, assist_take_photo_result=photo]", messages.toString());
        assertEquals("", IDCardCamera.IMAGE_DATA);
    }

    @Test
    public void weChatEntriesOpenAndClose() {
        for (Class<? extends Activity> entry : new Class[]{com.ixrador.jxiaoxi.wxapi.WXEntryActivity.class,
                com.ixrador.jxiaoxi.wxapi.WXPayEntryActivity.class, com.zalralix.jxihui.wxapi.WXEntryActivity.class,
                com.zalralix.jxihui.wxapi.WXPayEntryActivity.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry);
            // Each entry must finish itself during setup when started with no extras.
            assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
        }
    }

    @Test
    public void pagerLastPageDragEndingIdle() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Two pages are enough: page 1 is the last.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        final int[] fired = new int[1];
        ViewPageLastPageListener listener = new ViewPageLastPageListener(pager) {
            @Override
            public void onLastPageToNext() {
                fired[0]++;
            }
        };
        // A drag that ends idle on page 0 is not on the last page, so nothing fires.
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(0, fired[0]);
        pager.setCurrentItem(1);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        // Settling means the pager moved to another position, so a drag that settles does not
        // count.
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(0, fired[0]);
        // A drag on the last page that goes straight to idle, without settling, fires exactly
        // once.
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(1, fired[0]);
    }
}
