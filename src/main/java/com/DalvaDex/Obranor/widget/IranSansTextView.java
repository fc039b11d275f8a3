/*
 * Gives a text view the regular typeface from FontManager's shared INSTANCE, set once from each
 * constructor.
 */
package com.DalvaDex.Obranor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.font.FontManager;

public class IranSansTextView extends TextView {
    public IranSansTextView(Context context) {
        // Skipped in edit mode, so design-time previews never call FontManager.
        super(context);
        if (!isInEditMode())
            applyIranSansTypeface();
    }

    public IranSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyIranSansTypeface();
    }

    public IranSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            applyIranSansTypeface();
    }

    /**
     * Public, so the typeface can be reapplied after other code changes it.
     */
    public void applyIranSansTypeface() {

        setTypeface(FontManager.INSTANCE.regular(getContext()), Typeface.NORMAL);
    }
}
