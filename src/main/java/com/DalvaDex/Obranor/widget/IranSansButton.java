/*
 * Gives a button the regular typeface from FontManager's shared INSTANCE for the view's context,
 * set once from each constructor.
 */
package com.DalvaDex.Obranor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import app.font.FontManager;

public class IranSansButton extends Button {
    public IranSansButton(Context context) {
        super(context);
        // Skipped in edit mode, so design-time previews never call FontManager.
        if (!isInEditMode())
            applyIranSansTypeface();
    }

    public IranSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyIranSansTypeface();
    }

    public IranSansButton(Context context, AttributeSet attrs, int defStyle) {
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
