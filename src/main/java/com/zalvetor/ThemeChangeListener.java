package com.zalvetor;

import android.content.Intent;

import androidx.preference.Preference;

class ThemeChangeListener implements androidx.preference.s {

        final SettingsFragment settings;

        ThemeChangeListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean a(Preference preference, Object newValue) {
            com.crashlytics.android.a_2.a("preferences - theme change");
            settings.savePreference(preference.B(), (String) newValue);
            Intent intent = settings.q().getIntent();
            settings.q().finish();
            settings.q().startActivity(intent);
            return false;
        }
    }
