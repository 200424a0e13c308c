package com.veltalix.raltatia.library;

import android.content.Context;

import java.util.Currency;
import java.util.Locale;

/**
 * A currency offered in the plan settings, with a locale that uses it (stored when it is picked).
 * Entries sort by the currency's name in the user's language.
 */
final class CurrencyEntry implements Comparable<CurrencyEntry> {

	final Currency currency;
	final Locale locale;
	private final String name;

	CurrencyEntry(Context context, Currency currency, Locale locale) {
		this.currency = currency;
		this.locale = locale;
		this.name = currency.getDisplayName(context.getResources().getConfiguration().locale);
	}

	public int compareTo(CurrencyEntry other) {
		return name.compareToIgnoreCase(other.name);
	}
}
