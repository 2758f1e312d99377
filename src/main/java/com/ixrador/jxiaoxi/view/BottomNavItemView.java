/*
 * A bottom navigation tab: a text view with a 24dp icon above its label, whose normal and selected
 * icons and text colours come from image URLs and colour strings. The constructors fix padding,
 * gravity, text size and icon bounds through the UI helper, and init supplies the content. init
 * starts two Glide loads wrapped as observables and zips them, so the helper gets both drawables
 * together. It then sets the text and applies the colours only when both strings parse.
 */
package com.ixrador.jxiaoxi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixrador.jxiaoxi.utils.DensityUtil;
import com.ixrador.jxiaoxi.view.tui.TUITextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

public class BottomNavItemView extends TUITextView {
    /**
     * Icon size in pixels, used both for the helper's drawable bounds and for Glide's override
     * size, so loaded bitmaps match the bounds.
     */
    private final int imageSize = DensityUtil.dp2px(24f);

    public BottomNavItemView(Context context) {
        this(context, null);
    }

    public BottomNavItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCompoundDrawablePadding(DensityUtil.dp2px(1f));
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        setPadding(0, DensityUtil.dp2px(4f), 0, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(10.5f));
        // Sets the top drawable bounds before any image exists; init later supplies only the
        // drawables themselves.
        getUiHelper().drawableTopWidth(imageSize).drawableTopHeight(imageSize).updateDrawable();
    }

    public void init(String imageDefaultUrl, String imageHighUrL, String textDefaultColor, String textHighColor, String text) {
        // zip emits only after both loads have delivered a drawable, so one state never shows
        // without the other; if either load never delivers, neither icon is applied.
        Observable.zip(getImageDrawable(getContext(), imageDefaultUrl, imageSize, imageSize),
                getImageDrawable(getContext(), imageHighUrL, imageSize, imageSize),
                new BiFunction<Drawable, Drawable, Pair<Drawable, Drawable>>() {
                    @Override
                    public Pair<Drawable, Drawable> apply(Drawable defaultD, Drawable highD) throws Exception {
                        return new Pair<>(defaultD, highD);
                    }
                }).subscribe(new Consumer<Pair<Drawable, Drawable>>() {
            @Override
            public void accept(Pair<Drawable, Drawable> pair) throws Exception {
                // The first drawable comes from imageDefaultUrl and becomes the normal icon; the
                // second, from imageHighUrL, becomes the selected icon.
                getUiHelper().drawableTopDefault(pair.first).drawableTopSelected(pair.second).updateDrawable();
            }
        });

        // The text is set before colour parsing, so it still appears when a colour string is
        // invalid.
        setText(text);

        int defaultColor;
        int highColor;
        // Color.parseColor throws on a malformed string; any exception from either parse returns
        // early, so the colours are never half updated.
        try {
            defaultColor = Color.parseColor(textDefaultColor);
            highColor = Color.parseColor(textHighColor);
        } catch (Exception e) {
            return;
        }
        getUiHelper().textColorDefault(defaultColor).textColorSelected(highColor).updateText();
    }

    /**
     * Builds a cold observable: each subscription starts a new Glide load and emits the drawable
     * when ready, and it never completes or signals an error.
     */
    private static Observable<Drawable> getImageDrawable(final Context context, final String url,
                                                         final int width, final int height) {
        return Observable.create(new ObservableOnSubscribe<Drawable>() {
            @Override
            public void subscribe(final ObservableEmitter<Drawable> emitter) throws Exception {
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .override(width, height)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // Skips delivery once the subscriber has been disposed.
                                if(emitter.isDisposed()) {
                                    return;
                                }
                                emitter.onNext(resource);
                            }
                        });
            }
        });
    }
}
