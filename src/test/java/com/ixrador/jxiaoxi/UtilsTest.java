/*
 * Checks three helpers: the lines Logger writes, as recorded by ShadowLog; SharedPreferenceUtils
 * across the default and a named file; and the pixels LinearProgressView draws. NATIVE graphics
 * mode makes draw() render real pixels into the bitmap, so colours can be sampled.
 */
package com.ixrador.jxiaoxi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.ixrador.jxiaoxi.utils.Logger;
import com.ixrador.jxiaoxi.utils.SharedPreferenceUtils;
import com.ixrador.jxiaoxi.view.LinearProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void loggerFormats() {
        // With a tag and arguments, each argument goes on its own line as "Param[i] = value", and
        // null is printed as "null".
        Logger.d("tag", "a", null);
        Logger.v("only");
        Logger.json("{\n}");
        // With init(false) the e() call logs nothing. The three Logger entries are therefore
        // "only" and the two lines json() writes at ERROR level, ending with "}". init(true) turns
        // output back on.
        Logger.init(false);
        Logger.e("hidden");
        Logger.init(true);
        assertEquals("\nParam[0] = a\nParam[1] = null\n", ShadowLog.getLogsForTag("tag").get(0).msg);
        List<ShadowLog.LogItem> own = ShadowLog.getLogsForTag("Logger");
        assertEquals(3, own.size());
        assertEquals("only", own.get(0).msg);
        assertEquals(Log.ERROR, own.get(2).type);
        assertEquals("}", own.get(2).msg);
    }

    @Test
    public void preferencesByFile() {
        SharedPreferenceUtils.putString("k", "v");
        // The three-argument form names the file, so key "k" in "other" is separate from "k" in
        // the default file.
        SharedPreferenceUtils.putLong("other", "k", 5);
        assertEquals("v", SharedPreferenceUtils.getString("k", null));
        assertEquals(5, SharedPreferenceUtils.getLong("other", "k", 0));
        // A key never written returns the given default.
        assertEquals(-1, SharedPreferenceUtils.getLong("k2", -1));
        SharedPreferenceUtils.putString("k", null);
        assertNull(SharedPreferenceUtils.getString("k", null));
    }

    /**
     * Lays the view out at 300 by 18 px, draws it at the given progress and samples three pixels:
     * x=10 near the start, x=140 just under the half-way mark of 150, and x=290 near the end at
     * mid height.
     */
    private static int[] fillAt(int progress) {
        LinearProgressView view = new LinearProgressView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(18, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 18);
        view.updateProgress(progress);
        Bitmap bitmap = Bitmap.createBitmap(300, 18, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new int[]{bitmap.getPixel(10, 1), bitmap.getPixel(140, 1), bitmap.getPixel(290, 9)};
    }

    @Test
    public void progressFillsItsShare() {
        int[] half = fillAt(50);
        // Low 16 bits under 0x8080 count as fill; 0xFFF8F8F8 is the empty track. At 50, x=140 is
        // filled and x=290 is track; at 0, x=10 still reads as fill while x=140 shows track.
        assertTrue(Integer.toHexString(half[0]), (half[0] & 0xffff) < 0x8080);
        assertTrue(Integer.toHexString(half[1]), (half[1] & 0xffff) < 0x8080);
        assertEquals(0xFFF8F8F8, half[2]);
        int[] none = fillAt(0);
        assertTrue((none[0] & 0xffff) < 0x8080);
        assertEquals(0xFFF8F8F8, none[1]);
    }
}
