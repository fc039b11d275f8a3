/*
 * Edit text that applies the fonts/YekanEnglish.ttf asset in each constructor, skipping it in edit
 * mode so layout previews do not load assets.
 */
package com.obranor.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class YekanEditText extends EditText {
	
	public YekanEditText(Context context) {
		super(context);
		if (!this.isInEditMode()) {
			applyFont();
		}
	}


	public YekanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			applyFont();
		}
	}


	public YekanEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode()) {
			applyFont();
		}
	}

	/**
     * This method takes care of setting the font.
     */
    private void applyFont() {
		// This file differs from YekanButton and YekanTextView, which use fonts/Yekan.ttf, and a
		// fresh Typeface is created for every instance.
		Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/YekanEnglish.ttf");
		setTypeface(face, Typeface.NORMAL);
	}

}
