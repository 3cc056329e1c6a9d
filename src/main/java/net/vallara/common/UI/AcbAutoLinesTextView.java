/*
 * Text view subclass that adds no behavior; its two constructors pass straight to
 * AppCompatTextView, and with no Context-only constructor it is meant to be built from XML
 * attributes.
 */
package net.vallara.common.UI;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The text view base of AcbAutoTextView.
 */
public class AcbAutoLinesTextView extends AppCompatTextView
{
    public AcbAutoLinesTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AcbAutoLinesTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
