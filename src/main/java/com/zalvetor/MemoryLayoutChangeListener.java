package com.zalvetor;

import androidx.preference.Preference;

class MemoryLayoutChangeListener implements androidx.preference.s {

        final SettingsFragment settings;

        MemoryLayoutChangeListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean a(Preference preference, Object newValue) {
            com.crashlytics.android.a_2.a("preferences - memory layout");
            AppPreferences.casioStylePercentage = (Boolean) newValue;
            settings.host.refreshMemoryLayout();
            return true;
        }
    }
