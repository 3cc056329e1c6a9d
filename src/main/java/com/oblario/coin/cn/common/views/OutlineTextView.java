/*
 * Text view that paints an outline behind its text. onDraw strokes the text with a separate cached
 * paint, then lets the normal text drawing cover it. The cache is built on first draw; both
 * setters clear it and invalidate, so the next draw rebuilds it with the new value.
 */
package com.oblario.coin.cn.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.crazystone.red.coin.cn.R;

public class OutlineTextView extends AppCompatTextView {

    public TextPaint strokePaint;

    public int strokeColor;
    public int strokeWidth;

    public OutlineTextView(Context context) {
        super(context);
    }

    /**
     * No attributes are read here, so the color and the width in pixels are used exactly as
     * passed.
     */
    public OutlineTextView(Context context, int strokeColor, int strokeWidth) {
        super(context);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs);
    }

    public final void readStyleAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 of the styleable array gives the stroke color and index 1 the width in whole
            // pixels, each 0 when unset.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
            strokeColor = a.getColor(0, 0);
            strokeWidth = a.getDimensionPixelOffset(1, 0);
            a.recycle();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Clearing the cached paint is what lets the new width reach onDraw; without it the old
        // stroke would keep being used.
        strokePaint = null;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint = null;
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (strokePaint == null) {
            strokePaint = new TextPaint();
            final TextPaint paint = getPaint();
            // These values are copied only while building, so a later text-size change leaves the
            // outline at the old size until a setter clears the cache.
            strokePaint.setTextSize(paint.getTextSize());
            strokePaint.setTypeface(paint.getTypeface());
            strokePaint.setFlags(paint.getFlags());
            strokePaint.setAlpha(paint.getAlpha());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        // The outline is drawn first, the regular text is drawn over it.
        String text = getText().toString();
        // Centers the outline horizontally: a view 200 px wide and text measuring 120 px give
        // drawX 40.
        float drawX = (getWidth() - strokePaint.measureText(text)) / 2;
        float drawY = getBaseline();
        canvas.drawText(text, drawX, drawY, strokePaint);
        super.onDraw(canvas);
    }
}
