/*
 * Stores a new locale choice, then restarts the current activity with its original intent so that
 * it is rebuilt with that setting.
 */
package com.zalvetor;

import android.content.Intent;

import androidx.preference.Preference;

class LocaleChangeListener implements Preference.OnPreferenceChangeListener {

        final SettingsFragment settings;

        LocaleChangeListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            com.crashlytics.android.Crashlytics.log("preferences - locale change");
            settings.savePreference(preference.getKey(), (String) newValue);
            Intent intent = settings.getActivity().getIntent();
            settings.getActivity().finish();
            settings.getActivity().startActivity(intent);
            // The value is already saved by hand above, so false stops the preference from storing
            // it again.
            return false;
        }
    }
