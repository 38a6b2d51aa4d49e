package com.zalvetor;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

class HelpTranslateClickListener implements androidx.preference.t {

        final SettingsFragment settings;

        HelpTranslateClickListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean a(Preference preference) {
            com.crashlytics.android.a_2.a("preferences - help translate");
            settings.removeSelf();
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.getlocalization.com/exampleproject"));
                settings.a(browserIntent);
            } catch (Exception e) {
                //do nothing
            }
            return false;
        }
    }
