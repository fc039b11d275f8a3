/*
 * Button that applies the fonts/Yekan.ttf asset in each constructor, except in edit mode, where
 * layout previews skip loading assets.
 */
package com.obranor.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class YekanButton extends Button {
	public YekanButton(Context context) {
		super(context);
		if (!this.isInEditMode()) {
			applyFont();
		}
	}


	public YekanButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			applyFont();
		}
	}


	public YekanButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode()) {
			applyFont();
		}
	}

	/**
     * This method takes care of setting the font.
     */
    private void applyFont() {
		// Each button loads its own Typeface from assets, and YekanTextView loads the same file.
		Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Yekan.ttf");
		setTypeface(face, Typeface.NORMAL);
	}

}
