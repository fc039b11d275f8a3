package com.DalvaDex.Obranor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.util.FontLoader;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * A {@link FrameLayout} which contains a floating label for an EditText.
 * <p />
 * To use, simply add the EditText as a child of this layout. The corresponding
 * label will automatically be created and placed above the EditText using the
 * hint to set its text.
 */
public final class FloatLabelLayout extends FrameLayout {

    /**
     * The child EditText
     **/
    private EditText editText;
    /**
     * The floating label
     **/
    TextView label;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RtlHardcoded")
    public FloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styleable index 0 is the label's text appearance and index 1 its side padding,
        // defaulting to 12dp; the array is recycled at the end.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FloatLabelLayout);

        // Read the padding attribute; used on both sides of the label.
        int labelMarginLeft = a.getDimensionPixelSize(1, dpToPx(12));

        label = new TextView(context);
        label.setGravity(Gravity.RIGHT);

        if (isHoneycombOrLater()) {
            label.setPadding(labelMarginLeft, 0, labelMarginLeft, 0);
        } else {
            // Below API 11 the label also gets bottom padding of three text sizes, e.g. 14px text
            // gives 42px.
            label.setPadding(labelMarginLeft, 0, labelMarginLeft,
                    (int) label.getTextSize() * 3);
        }

        // In the editor preview the label is never added as a child, though addView still reads
        // its text size for the margin.
        if(!isInEditMode()) {
            label.setTextAppearance(context, a.getResourceId(0,
                    android.R.style.TextAppearance_Small));
            // Starts hidden; showLabel makes it visible.
            label.setVisibility(View.INVISIBLE);

            Typeface regularTypeface = FontLoader.getTypeface(context, "IRANSans");
            label.setTypeface(regularTypeface, Typeface.BOLD);
            addView(label, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        a.recycle();
    }

    /**
     * Places an EditText child below the label and hooks it up before adding it.
     *
     * @throws java.lang.IllegalArgumentException if this layout already has an EditText.
     **/
    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only an EditText child is moved and hooked up; every other child is added unchanged.
        if (child instanceof EditText) {
            if (editText != null) {
                throw new IllegalArgumentException(
                        "We already have an EditText, can only have one");
            }

            // need to use FrameLayout.LayoutParams to set gravity and margin
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(params);
            flp.gravity = Gravity.BOTTOM;
            // Place the edittext below the label
            flp.topMargin = (int) label.getTextSize();

            // Hooked up before the super call attaches it, so listeners and label text are in
            // place on attach.
            setEditText((EditText) child);
            params = flp;
        }
        super.addView(child, index, params);
    }

    /**
     * Sets the EditText of this layout and hooks up the label. Also sets the
     * label's text using the EditText's hint.
     *
     * @param editText The EditText child
     **/
    private void setEditText(EditText editText) {
        this.editText = editText;

        this.editText.addTextChangedListener(new LabelTextWatcher(this));
        // Replaces any focus listener already set on the EditText, since a view holds only one.
        this.editText.setOnFocusChangeListener(new LabelFocusListener(this));

        // The label text is copied once from the hint; later hint changes don't reach it.
        label.setText(this.editText.getHint());
    }

    /**
     * Returns the child EditText if available.
     *
     * @return child edit text if available, else null
     **/
    public EditText getEditText() {
        return this.editText;
    }

    /**
     * Returns the label.
     *
     * @return layout's label
     **/
    public TextView getLabel() {
        return this.label;
    }

    /**
     * Shows the label with a fade-in animation.
     **/
    final void showLabel() {
        label.setVisibility(View.VISIBLE);
        ViewHelper.setAlpha(label, 0f);
        // Starts transparent and one label height lower, then slides up to rest over 150 ms.
        ViewHelper.setTranslationY(label, label.getHeight());

        // Clears the listener that hideLabel may have left on this view's animator.
        ViewPropertyAnimator.animate(label).alpha(1f).translationY(0)
                .setDuration(150).setListener(null).start();
    }

    /**
     * Hides the label with a fade-out animation.
     **/
    final void hideLabel() {
        // Reset to fully shown first, so a hide that interrupts a show fades from a known state.
        ViewHelper.setAlpha(label, 1f);
        ViewHelper.setTranslationY(label, 0);

        ViewPropertyAnimator.animate(label).alpha(0f)
                .translationY(label.getHeight()).setDuration(150)
                .setListener(new LabelHideListener(this)).start();
    }

    /**
     * Utility function for converting dp to px determined by screen density.
     *
     * @param dp Density-independent pixels
     * @return Desired pixels
     */
    private int dpToPx(float dp) {
        // e.g. 12dp at density 2.0 gives 24px; fractions are truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    final boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= 11;
    }

}
