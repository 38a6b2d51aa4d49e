/*
 * Handles changes to the angle-type preference by setting the shared radians flag and updating the
 * entry's summary text.
 */
package com.zalvetor;

import androidx.preference.Preference;

class AngleTypeChangeListener implements Preference.OnPreferenceChangeListener {

        final SettingsFragment settings;

        AngleTypeChangeListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            com.crashlytics.android.Crashlytics.log("preferences - angleType");
            // Any value other than "radians" selects degrees mode.
            AppPreferences.radiansMode = newValue.equals("radians");
            preference.setSummary(AppPreferences.radiansMode ? R.string.RADIANS : R.string.DEGREES);
            // Returning true lets the preference store the new value.
            return true;
        }
    }
