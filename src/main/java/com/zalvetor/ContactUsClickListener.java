package com.zalvetor;

import androidx.preference.Preference;

class ContactUsClickListener implements androidx.preference.t {

        final SettingsFragment settings;

        ContactUsClickListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean a(Preference preference) {
            com.crashlytics.android.a_2.a("preferences - contact us");
            settings.removeSelf();
            settings.host.showContactUs();
            return false;
        }
    }
