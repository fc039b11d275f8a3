/*
 * An edit text for a numeric code of at most four characters. It tells its listener when the text
 * reaches four characters, and clearCode empties it for another entry.
 */
package com.DalvaDex.Obranor.app.components.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;
import app.font.FontManager;

/**
 * A field for the four-digit code sent by SMS; the listener hears when the fourth digit is typed.
 */
public class MyVerificationCodeView extends AppCompatEditText {
	public interface CodeCompleteListener {
		void onCodeComplete(boolean complete);
	}

	private CodeCompleteListener listener;

	public MyVerificationCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontManager.INSTANCE.regular(context), Typeface.NORMAL);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		// The filter caps input at four characters, so the length check below is met only by a
		// full code.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// This fires on every change that leaves four characters, setText included, and
				// always passes true; with no listener set, nothing happens.
				if (listener != null && s.length() == 4) listener.onCodeComplete(true);
			}
		});
	}

	public void setCodeCompleteListener(CodeCompleteListener listener) {
		this.listener = listener;
	}

	public String getTextString() {
		return String.valueOf(getText());
	}

	public void clearCode() {
		// Emptying the text runs the watcher with length zero, which triggers no callback.
		setText("");
	}
}
