/*
 * Gives an AppCompat check box the regular typeface from FontManager's shared INSTANCE, set from
 * each constructor outside edit mode.
 */
package com.DalvaDex.Obranor.widget;

import android.content.Context;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import app.font.FontManager;

public class IranSansCheckBox extends AppCompatCheckBox {
    public IranSansCheckBox(Context context) {
        super(context);
        // Skipped in edit mode, so design-time previews never call FontManager.
        if (!isInEditMode())
            applyIranSansTypeface();
    }

    public IranSansCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyIranSansTypeface();
    }

    public IranSansCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            applyIranSansTypeface();
    }

    /**
     * The NORMAL style adds no synthetic bold or italic on top of the regular face.
     */
    public void applyIranSansTypeface() {
        setTypeface(FontManager.INSTANCE.regular(getContext()), Typeface.NORMAL);
    }
}
