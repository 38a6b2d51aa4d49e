package com.zalvetor;

import androidx.preference.Preference;

class NumberFormatChangeListener implements androidx.preference.s {

        final SettingsFragment settings;

        NumberFormatChangeListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean a(Preference preference, Object newValue) {
            com.crashlytics.android.a_2.a("preferences - number format");
            AppPreferences.numberFormat = (String) newValue;
            settings.host.refreshNumberFormat();
            return true;
        }
    }
