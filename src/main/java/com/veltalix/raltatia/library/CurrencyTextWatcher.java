package com.veltalix.raltatia.library;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a price field formatted as money while it is typed: the digits are read as cents, so
 * typing 1, 2, 5 shows 0.01, 0.12, 1.25 in the plan's currency.
 */
final class CurrencyTextWatcher implements TextWatcher {

	private final PlanSettings settings;
	private final EditText edit;

	CurrencyTextWatcher(PlanSettings settings, EditText edit) {
		this.settings = settings;
		this.edit = edit;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// The watcher steps aside while it rewrites the text, which would call it again.
		edit.removeTextChangedListener(this);
		PlanSettings.formatCurrencyInput(s.toString(), edit);
		edit.setSelection(edit.getText().length());
		edit.addTextChangedListener(this);
	}
}
