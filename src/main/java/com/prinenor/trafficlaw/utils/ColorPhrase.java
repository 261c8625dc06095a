/*
 * Builds a coloured CharSequence from a pattern through a fluent chain: from, then optionally
 * withSeparator, innerColor and outerColor, then format. format copies the text without its
 * separator characters and gives each run the colour of the side it lies on.
 */
package com.prinenor.trafficlaw.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a text: the parts between the separator's two characters get the inner colour, the rest
 * the outer colour; the separators themselves are dropped.
 */
public class ColorPhrase {
	private CharSequence mPattern;
	private String mSeparator = "{}";
	private int mInnerColor;
	private int mOuterColor;

	private ColorPhrase(CharSequence pattern) {
		mPattern = pattern;
	}

	public static ColorPhrase from(CharSequence pattern) {
		return new ColorPhrase(pattern);
	}

	public ColorPhrase withSeparator(String separator) {
		mSeparator = separator;
		return this;
	}

	public ColorPhrase innerColor(int color) {
		mInnerColor = color;
		return this;
	}

	public ColorPhrase outerColor(int color) {
		mOuterColor = color;
		return this;
	}

	public CharSequence format() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		boolean inner = false;
		int start = 0;
		for (int i = 0; i < mPattern.length(); i++) {
			char c = mPattern.charAt(i);
			// Outside a run it looks for the opening character and inside for the closing one.
			// With "{}", the pattern "a{bc}d" gives "abcd", with "bc" in the inner colour and "a"
			// and "d" in the outer colour.
			if (c == mSeparator.charAt(inner ? 1 : 0)) {
				colorPart(builder, start, inner);
				// The next run starts at the current end of the builder, because separators are
				// never appended.
				start = builder.length();
				inner = !inner;
			} else {
				builder.append(c);
			}
		}
		colorPart(builder, start, inner);
		return builder;
	}

	private void colorPart(SpannableStringBuilder builder, int start, boolean inner) {
		// Empty runs, such as those between two adjacent separators, are skipped so that no
		// zero-length span is set.
		if (start < builder.length()) {
			builder.setSpan(new ForegroundColorSpan(inner ? mInnerColor : mOuterColor), start,
					builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
