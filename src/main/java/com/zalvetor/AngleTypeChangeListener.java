package com.zalvetor;

import androidx.preference.Preference;

class AngleTypeChangeListener implements androidx.preference.s {

        final SettingsFragment settings;

        AngleTypeChangeListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean a(Preference preference, Object newValue) {
            com.crashlytics.android.a_2.a("preferences - angleType");
            AppPreferences.radiansMode = !AppPreferences.radiansMode;
            preference.e(AppPreferences.radiansMode ? R.string.RADIANS : R.string.DEGREES);
            return true;
        }
    }
