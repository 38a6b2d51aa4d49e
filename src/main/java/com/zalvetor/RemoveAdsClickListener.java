/*
 * Handles a tap on the remove-ads entry by closing settings and asking the host fragment to show
 * the remove-ads screen.
 */
package com.zalvetor;

import androidx.preference.Preference;

class RemoveAdsClickListener implements Preference.OnPreferenceClickListener {

        final SettingsFragment settings;

        RemoveAdsClickListener(SettingsFragment settings) {
            this.settings = settings;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            com.crashlytics.android.Crashlytics.log("preferences - remove ads");
            settings.removeSelf();
            settings.host.showRemoveAds();
            // Returning false leaves the click unhandled, so default processing can still run.
            return false;
        }
    }
