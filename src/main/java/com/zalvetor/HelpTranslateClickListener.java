/*
 * Handles a tap on the help-translate entry by closing settings and opening a translation web page
 * in a browser.
 */
package com.zalvetor;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

class HelpTranslateClickListener implements Preference.OnPreferenceClickListener {

        final SettingsFragment settings;

        HelpTranslateClickListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            com.crashlytics.android.Crashlytics.log("preferences - help translate");
            settings.removeSelf();
            // Any failure to launch is ignored, for example when no activity can handle the view
            // intent.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.getlocalization.com/exampleproject"));
                settings.startActivity(browserIntent);
            } catch (Exception e) {
                //do nothing
            }
            // Returning false leaves the click unhandled, so default processing can still run.
            return false;
        }
    }
