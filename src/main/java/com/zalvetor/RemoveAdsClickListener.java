package com.zalvetor;

import androidx.preference.Preference;

class RemoveAdsClickListener implements androidx.preference.t {

        final SettingsFragment settings;

        RemoveAdsClickListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean a(Preference preference) {
            com.crashlytics.android.a_2.a("preferences - remove ads");
            settings.removeSelf();
            settings.host.showRemoveAds();
            return false;
        }
    }
