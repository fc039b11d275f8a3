/*
 * Sizes an image view so that its height follows its measured width in the drawable's aspect
 * ratio. It falls back to normal measuring when there is no drawable or its intrinsic size is
 * unknown.
 */
package com.DalvaDex.Obranor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An <code>ImageView</code> whose height follows its width in the aspect ratio
 * of its drawable.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// Multiplies before dividing, so the integer division truncates only once: width 300 with
		// a 200x100 drawable gives height 300*100/200 = 150.
		setMeasuredDimension(width, width * getDrawable().getIntrinsicHeight()
				/ getDrawable().getIntrinsicWidth());
	}
}
