package com.jalrera.MetricConversion;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen over the preferences file that Config reads (the package's default preferences),
 * for Config's boolean keys with Config's defaults.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences and their keys come from R.xml.settings. Changes go straight to the
		// default preferences file.
		addPreferencesFromResource(R.xml.settings);
	}
}
