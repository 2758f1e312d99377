/*
 * Draws a rounded progress bar: a light grey track over the whole view, a red gradient fill whose
 * width grows with progress, and a white percentage label right-aligned at the end of the fill.
 * updateProgress derives the fill width, label width and gradient from the width measured at that
 * moment, then invalidates. onSizeChanged repeats that derivation because the fill depends on the
 * width. onDraw only paints from these cached values.
 */
package com.ixrador.jxiaoxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ixrador.jxiaoxi.utils.DensityUtil;

public class LinearProgressView extends View {
    private Paint mPaint = new Paint();
    private RectF mRectF = new RectF();
    /**
     * Gradient spanning exactly the fill width, rebuilt on each update so the colour ramp always
     * ends where the fill ends.
     */
    private LinearGradient mShader;
    private int mProgress;
    /**
     * Distance from the vertical centre down to the text baseline that centres the glyphs.
     */
    private float mTextOffY;
    private final float mRadius = DensityUtil.dp2px(9);
    /**
     * Width of "00%", the smallest label the fill must always hold, so the label fits even at 0%.
     */
    private float mMinTextWidth;
    private float mTextWidth;
    private final float mPaddingRight = DensityUtil.dp2px(6);
    private float progressWidth;

    public LinearProgressView(Context context) {
        super(context);
        init();
    }

    public LinearProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        //设置画笔抗锯齿
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        //设置画笔填充效果
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFF8F8F8);
        mPaint.setTextSize(DensityUtil.dp2px(10));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // For example, ascent -9 and descent 3 give 12 / 2 - 3 = 3, so a baseline 3px below centre
        // centres the text box.
        mTextOffY = (fm.descent - fm.ascent) / 2.0f - fm.descent;
        mMinTextWidth = mPaint.measureText("00%");
        // At construction the measured width is 0, so this yields only the minimum fill;
        // onSizeChanged recomputes it with the real width.
        updateProgress(0);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制底层
        mRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mPaint.setShader(null);
        mPaint.setColor(0xFFF8F8F8);
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);

        //绘制当前进度
        mRectF.set(0, 0, progressWidth, getMeasuredHeight());
        mPaint.setShader(mShader);
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);

        //绘制文字
        mPaint.setShader(null);
        mPaint.setColor(0xFFFFFFFF);
        // The x value is the fill end minus the right padding minus the label width, which keeps
        // the label inside the fill's right edge.
        canvas.drawText(mProgress + "%",
                progressWidth - mPaddingRight - mTextWidth,
                (getMeasuredHeight() / 2.0f) + mTextOffY , mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateProgress(mProgress);
    }

    public void updateProgress(@IntRange(from=0, to=100) int progress) {
        mProgress= progress;

        mTextWidth = mPaint.measureText(mProgress + "%");
        float minProgressWidth = mMinTextWidth + mPaddingRight*2;
        // Minimum fill plus a share of the remaining width, e.g. width 300 and minimum 40 at 50%
        // gives 0.5 * 260 + 40 = 170. Uses the width measured now; onSizeChanged calls it again.
        progressWidth = ((float)mProgress / 100) * (getMeasuredWidth() - minProgressWidth) + mMinTextWidth + mPaddingRight*2;
        // Horizontal gradient from 0 to the fill end; CLAMP holds the end colour beyond it.
        mShader = new LinearGradient(0, 0, progressWidth, 0,
                0xFFFF696C, 0xFFE4393C, Shader.TileMode.CLAMP);

        invalidate();
    }
}
