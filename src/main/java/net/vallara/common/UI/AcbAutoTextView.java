/*
 * Sets its text size just before each draw to heightScale times the measured height, plus
 * extraSizeDp converted to pixels. This happens only when both fields are set; otherwise the
 * inherited size is used.
 */
package net.vallara.common.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.util.Logger;

/**
 * Sets its text size from the measured height times a scale plus an extra size in dp.
 */
public class AcbAutoTextView extends AcbAutoLinesTextView
{
    public Float heightScale = null;
    public Float extraSizeDp = null;

    public AcbAutoTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AcbAutoTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (extraSizeDp != null && heightScale != null)
        {
            // For example, extraSizeDp 2 at density 2.0 gives 4 px, and with heightScale 0.5 and a
            // measured height of 40 the text size becomes 20 + 4 = 24 px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extraSizeDp, getContext().getResources().getDisplayMetrics());
            setTextSize(TypedValue.COMPLEX_UNIT_PX, heightScale * getMeasuredHeight() + px);
            if (Logger.isDebuggable())
            {
                String msg = "Auto setTextSize : " + (heightScale * getMeasuredHeight() + px);
            }
        }

        // The parent then draws using the size just applied.
        super.onDraw(canvas);
    }
}
