/*
 * Stores the chosen number format in the shared preferences and asks the host fragment to refresh
 * how numbers are shown.
 */
package com.zalvetor;

import androidx.preference.Preference;

class NumberFormatChangeListener implements Preference.OnPreferenceChangeListener {

        final SettingsFragment settings;

        NumberFormatChangeListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            com.crashlytics.android.Crashlytics.log("preferences - number format");
            AppPreferences.numberFormat = (String) newValue;
            settings.host.refreshNumberFormat();
            // Returning true lets the preference store the new value as well.
            return true;
        }
    }
