/*
 * Shows the splash layout and decides how it ends. If consent was saved earlier, splashOver runs
 * after a 1.5 second delay. Otherwise ProtocolDialog is shown: confirming saves the consent and
 * ends the splash at once, and cancelling finishes the host activity. splashOver sets
 * JXXApplication.launcher before calling the callback, so the callback should be set before the
 * splash can end.
 */
package com.ixrador.jxiaoxi;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixrador.jxiaoxi.dialog.ProtocolDialog;
import com.ixrador.jxiaoxi.utils.SharedPreferenceUtils;

/**
 * The splash; on the first run it asks for consent to the service protocol and privacy policy.
 */
public class SplashFragment extends Fragment {

    private static final String KEY_AGREE_PROTOCOL = "agree_protocol";
    /**
     * Milliseconds; used only when consent was already given.
     */
    private static final long DELAY = 1500;

    private SplashOverCallback splashOverCallback;
    /**
     * Bound to the looper of the thread that creates the fragment, so posted runnables run on that
     * thread.
     */
    private final Handler handler = new Handler();

    public void setSplashOverCallback(SplashOverCallback splashOverCallback) {
        this.splashOverCallback = splashOverCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (SharedPreferenceUtils.getBoolean(KEY_AGREE_PROTOCOL, false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashOver();
                }
            }, DELAY);
            return;
        }
        ProtocolDialog dialog = new ProtocolDialog(getActivity());
        dialog.setOnDialogListener(new ProtocolDialog.onDialogListener() {
            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onConfirm() {
                // Saved before splashOver so that the next launch skips the dialog.
                SharedPreferenceUtils.putBoolean(KEY_AGREE_PROTOCOL, true);
                splashOver();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending delayed splashOver so it cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void splashOver() {
        JXXApplication.launcher = true;
        // With no callback set, only the flag changes.
        if (splashOverCallback != null) {
            splashOverCallback.goToMainPager();
        }
    }
}
