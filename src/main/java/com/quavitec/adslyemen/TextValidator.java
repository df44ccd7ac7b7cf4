/*
 * Subclasses supply only validate(). The three TextWatcher callbacks are final, so every edit of
 * the watched view ends up in that one method.
 */
package com.quavitec.adslyemen;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Watches one TextView and hands its current text to validate() after every change.
 */
public abstract class TextValidator implements TextWatcher {
	private final TextView textView;

	public TextValidator(TextView textView) {
		this.textView = textView;
	}

	public abstract void validate(TextView textView, String text);

	@Override
	public final void afterTextChanged(Editable s) {
		// Reads the text from the view given to the constructor, not from s, so validate always
		// sees that view's full text.
		validate(textView, textView.getText().toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
