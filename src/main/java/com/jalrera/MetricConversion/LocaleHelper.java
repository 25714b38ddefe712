/*
 * Turns a Locale into a short language tag. A null locale gives "en", a four-letter script gives
 * language-script, Chinese becomes zh-Hant or zh-Hans by region, Serbian always becomes sr-Cyrl,
 * and other languages give language-country or just the language.
 */
package com.jalrera.MetricConversion;

import android.os.Build;

import java.util.Locale;

public class LocaleHelper {

	public final static String DEFAULT_LANG_TAG = "en";

	public static String getRawLangTag(Locale locale) {
		if (locale == null) {
			return DEFAULT_LANG_TAG;
		} else {
			String tag = "";
			boolean scriptParsed = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // From Lollipop allow script tag
				tag = locale.getScript();
				// A script of any other length, such as an empty one, is overwritten by the
				// branches below, so only a four-letter script like Latn ends up in the tag.
				if (tag.length() == 4) {
					scriptParsed = true;
				}
			}
			String language = locale.getLanguage();
			String country = locale.getCountry();
			if (scriptParsed) {
				tag = language + '-' + tag;
			} else {
				if (!language.equalsIgnoreCase("zh")) {
					if (!language.equalsIgnoreCase("sr")) {
						if (!country.equals("")) {
							tag = language + '-' + country;
						} else {
							tag = language;
						}
					} else {
						tag = "sr-Cyrl";
					}
				} else {
					if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("MO") || country.equalsIgnoreCase("HK")) {
						tag = "zh-Hant";
					} else {
						tag = "zh-Hans";
					}

				}
			}
			return tag;
		}
	}

}
