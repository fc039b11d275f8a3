/*
 * Sizes an image view so its height follows the drawable's aspect ratio at the width the parent
 * gives. When there is no drawable, or its intrinsic width is not positive, it falls back to
 * normal ImageView measuring.
 */
package com.obranor.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keep the drawable's aspect ratio for the measured width
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The height spec is ignored, and integer math truncates: for example, width 1080 with a
        // 400x300 drawable gives 1080*300/400 = 810.
        int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }

}
