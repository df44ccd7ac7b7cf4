package com.quavitec.adslyemen;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows a card number in blocks of four digits separated by spaces: "1234 5678 9012 3456".
 * Add_credit removes the spaces again before it checks and sends the number.
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replace(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		// Replacing the text calls this again, which then finds nothing to change.
		if (!grouped.toString().equals(s.toString())) {
			s.replace(0, s.length(), grouped);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
