/*
 * Handles a tap on the contact entry by closing the settings screen and asking the host fragment
 * to show the contact view.
 */
package com.zalvetor;

import androidx.preference.Preference;

class ContactUsClickListener implements Preference.OnPreferenceClickListener {

        final SettingsFragment settings;

        ContactUsClickListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            com.crashlytics.android.Crashlytics.log("preferences - contact us");
            settings.removeSelf();
            settings.host.showContactUs();
            // Returning false leaves the click unhandled, so default processing can still run.
            return false;
        }
    }
