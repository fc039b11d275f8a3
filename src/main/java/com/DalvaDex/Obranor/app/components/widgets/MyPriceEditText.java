/*
 * An edit text with the regular font. Its watcher rewrites plain digits as comma-grouped text, and
 * getIntegerValue reads the number back without the commas.
 */
package com.DalvaDex.Obranor.app.components.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;
import app.font.FontManager;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A price field that groups the digits by thousands while typing, e.g. 1200000 shows as 1,200,000.
 */
public class MyPriceEditText extends AppCompatEditText {
	public MyPriceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontManager.INSTANCE.regular(context), Typeface.NORMAL);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				String digits = s.toString().replace(",", "");
				// Empty text, non-digits or more than 18 digits are left as typed; 18 digits
				// always fit in a long, so parseLong cannot overflow here.
				if (!digits.matches("\\d{1,18}")) return;
				// English symbols keep the separator a comma, which is what the stripping above
				// and getIntegerValue remove.
				String grouped = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Long.parseLong(digits));
				// The replace fires this watcher again, and that second pass finds the text
				// already grouped and stops. For example, 0012 becomes 12, after which nothing
				// changes.
				if (!grouped.contentEquals(s)) s.replace(0, s.length(), grouped);
			}
		});
	}

	/**
	 * The typed number without its separators; throws NumberFormatException when there is none.
	 */
	public long getIntegerValue() {
		return Long.parseLong(String.valueOf(getText()).replace(",", ""));
	}
}
