/*
 * Sets up a text view that draws its text in the typeface FontLoader returns for the key
 * "Fontawesome", applied once from each constructor.
 */
package com.DalvaDex.Obranor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.DalvaDex.Obranor.util.FontLoader;

/**
 * A custom <code>TextView</code> to use the "Fontawesome" font as its typeface.
 */
public class AwesomeTextView extends TextView {
    public AwesomeTextView(Context context) {
        super(context);
        // Skipped in edit mode, so the layout editor's preview never calls FontLoader.
        if (!isInEditMode())
        applyAwesomeTypeface();
    }

    public AwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyAwesomeTypeface();
    }

    public AwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            applyAwesomeTypeface();
    }

    /**
     * Public, so callers can reapply the icon typeface after other code replaces it.
     */
    public void applyAwesomeTypeface() {
        setTypeface(FontLoader.getTypeface(getContext(), "Fontawesome"), Typeface.NORMAL);
    }
}
