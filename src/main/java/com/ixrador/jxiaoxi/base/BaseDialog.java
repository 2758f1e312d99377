/*
 * Base for dialogs: a subclass names a layout and receives the inflated view once it is set.
 */
package com.ixrador.jxiaoxi.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; once content is added, a window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root element's layout attributes are not applied.
        View view = LayoutInflater.from(getContext()).inflate(layoutId(), null);
        setContentView(view);
        onContentViewSet(view);
    }

    protected abstract int layoutId();

    /**
     * Called once the content view is set.
     */
    protected abstract void onContentViewSet(View view);
}
