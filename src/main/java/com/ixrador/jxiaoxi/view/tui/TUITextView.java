/*
 * A text view whose inner helper collects a top-drawable size, two drawables and two text colours.
 * It turns them into state lists on the view when updateDrawable or updateText is called. The
 * setters only store values, so nothing changes on screen until an update method runs. After that,
 * setSelected switches between the two looks with no further calls.
 */
package com.ixrador.jxiaoxi.view.tui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose top drawable and text colour follow View.setSelected, set through its UI helper.
 */
public class TUITextView extends TextView {

    private final UiHelper uiHelper = new UiHelper();

    public TUITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UiHelper getUiHelper() {
        return uiHelper;
    }

    /**
     * Non-static so it can call setCompoundDrawables and setTextColor on its view.
     */
    public class UiHelper {
        private int drawableTopWidth;
        private int drawableTopHeight;
        private Drawable drawableTopDefault;
        private Drawable drawableTopSelected;
        private int textColorDefault;
        private int textColorSelected;

        public UiHelper drawableTopWidth(int width) {
            drawableTopWidth = width;
            return this;
        }

        public UiHelper drawableTopHeight(int height) {
            drawableTopHeight = height;
            return this;
        }

        public UiHelper drawableTopDefault(Drawable drawable) {
            drawableTopDefault = drawable;
            return this;
        }

        public UiHelper drawableTopSelected(Drawable drawable) {
            drawableTopSelected = drawable;
            return this;
        }

        public UiHelper textColorDefault(int color) {
            textColorDefault = color;
            return this;
        }

        public UiHelper textColorSelected(int color) {
            textColorSelected = color;
            return this;
        }

        public void updateDrawable() {
            // Without a default drawable nothing is set, and the current drawables stay.
            if (drawableTopDefault == null) {
                return;
            }
            StateListDrawable drawable = new StateListDrawable();
            // The selected state goes first because a state list uses the first match, and the
            // empty set matches everything.
            drawable.addState(new int[]{android.R.attr.state_selected}, drawableTopSelected);
            drawable.addState(new int[]{}, drawableTopDefault);
            // setCompoundDrawables draws at these bounds, so a width and height left at 0 hide the
            // drawable.
            drawable.setBounds(0, 0, drawableTopWidth, drawableTopHeight);
            setCompoundDrawables(null, drawable, null, null);
        }

        public void updateText() {
            // Colours that were never set are 0, which is fully transparent.
            setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{textColorSelected, textColorDefault}));
        }
    }
}
