/*
 * Launches the app on Robolectric and records the first-run screens as PNG files so the start can
 * be checked by eye. start prints the state before and after confirming the dialog. save renders
 * the activity's decor view and, when given one, the dialog's window over a dimmed backdrop.
 */
package com.ixrador.jxiaoxi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ixrador.jxiaoxi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (Robolectric plays Android): JXXApplication from the manifest, MainActivity from
 * the launcher intent, the splash and the first run's privacy dialog, then confirm. Saves
 * target/screen.png and target/screen-main.png and prints what shows. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        // StartTest.launch hands back the controller of a launched MainActivity, so the dialog and
        // web view below are the ones that launch produced.
        MainActivity activity = StartTest.launch().get();
        // The latest dialog is the one shown during start; a start that shows no dialog makes the
        // text lookup below throw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("top activity: " + activity.getClass().getName());
        System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.tv_content)).getText());
        System.out.println("web view loaded: " + StartTest.loadedUrl(activity));
        save(activity, dialog, "target/screen.png");

        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming only posts work; idling the main looper for one second runs delayed tasks
        // such as the splash transition before the screen is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A non-empty fragment list is taken to mean the splash fragment is still attached.
        System.out.println("after confirm, splash shown: " + !activity.getSupportFragmentManager().getFragments().isEmpty());
        save(activity, null, "target/screen-main.png");
        System.out.println("saved target/screen.png and target/screen-main.png");
    }

    private static void save(Activity activity, Dialog dialog, String file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out. A width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // AT_MOST lets the dialog take its wrapped size but never more than the screen,
            // because a dialog window is never attached to this canvas.
            window.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // Alpha 0x80 (128 of 255) dims the activity to roughly half brightness behind the
            // dialog, the way a shown dialog does.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog. For example, a 480-wide screen and a 400-wide dialog give a left
            // offset of 40.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
