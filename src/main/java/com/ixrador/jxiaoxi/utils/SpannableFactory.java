/*
 * Fluent builder over one SpannableStringBuilder. start marks where the latest append began, and
 * each span call covers from there to the current end.
 */
package com.ixrador.jxiaoxi.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text part by part; foregroundColor and click apply to the last appended part.
 */
public class SpannableFactory {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;

    private SpannableFactory() {
    }

    public static SpannableFactory create(CharSequence text) {
        return new SpannableFactory().append(text);
    }

    public SpannableFactory append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpannableFactory foregroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpannableFactory click(ClickableSpan clickableSpan) {
        return span(clickableSpan);
    }

    private SpannableFactory span(Object span) {
        // EXCLUSIVE_EXCLUSIVE keeps text added later at either edge out of the span. For example,
        // create("Read ").append("Terms") sets start to 5, so a colour covers indexes 5 to 10.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Returns the builder itself, not a copy.
        return builder;
    }
}
