/*
 * Gives an AppCompat edit text the regular typeface from FontManager and a fixed text size, both
 * set from each constructor outside edit mode.
 */
package com.DalvaDex.Obranor.widget;

import android.content.Context;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;

import app.font.FontManager;

/**
 * A custom <code>EditText</code> to use the "IRANSans" font as its typeface.
 */
public class IranSansEditText extends AppCompatEditText {
	public IranSansEditText(Context context) {
		super(context);
        // In edit mode this is skipped, so previews keep the XML text size and default font.
        if (!isInEditMode())
            applyIranSansTypeface();
    }

	public IranSansEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        if (!isInEditMode())
            applyIranSansTypeface();
    }

	public IranSansEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        if (!isInEditMode())
            applyIranSansTypeface();
    }

	public void applyIranSansTypeface() {
        setTypeface(FontManager.INSTANCE.regular(getContext()), Typeface.NORMAL);
        // The value is read in scaled pixels, so 13 follows the user's font scale. It runs after
        // super, so it overrides any textSize given in XML.
        setTextSize(13);

	}
}
