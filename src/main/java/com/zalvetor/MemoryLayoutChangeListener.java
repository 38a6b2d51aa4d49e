/*
 * Stores the percentage-style choice in the shared preferences and asks the host fragment to
 * rebuild its memory layout.
 */
package com.zalvetor;

import androidx.preference.Preference;

class MemoryLayoutChangeListener implements Preference.OnPreferenceChangeListener {

        final SettingsFragment settings;

        MemoryLayoutChangeListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            com.crashlytics.android.Crashlytics.log("preferences - memory layout");
            // The cast expects a Boolean value, and any other type throws ClassCastException.
            AppPreferences.casioStylePercentage = (Boolean) newValue;
            settings.host.refreshMemoryLayout();
            return true;
        }
    }
