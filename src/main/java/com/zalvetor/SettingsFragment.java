/*
 * Shows the app's preference screen and wires each entry to a listener that either updates shared
 * settings or calls back into the host calculator fragment. The host is looked up by tag when the
 * preferences are created, and the listeners reach it through the host field. A boolean argument
 * given at creation decides whether the remove-ads entry is shown.
 */
package com.zalvetor;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {
    /**
     * Argument key under which newInstance stores the ads flag and onCreate reads it back.
     */
    public static String removeAdsKey = "removeAds";
    /**
     * Fragment registered under BaseCalcFragment.TAG; when it is null, no listeners are attached.
     */
    SettingsCallbacks host;
    private boolean adsRemoved;
    public static SettingsFragment newInstance(Boolean adsRemoved) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(removeAdsKey, adsRemoved);
        fragment.setArguments(args);
        return fragment;
    }

    void savePreference(String key, String value) {
        // apply updates the values in memory at once but writes them to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(key, value).apply();
    }

    final void removeSelf() {
        // An IllegalStateException is swallowed, for example one thrown when committing after the
        // activity state has been saved, and the removal is then skipped.
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), android.R.color.white));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The flag is read before super.onCreate because that call builds the preferences, and
            // onCreatePreferences needs the flag.
            adsRemoved = getArguments().getBoolean(removeAdsKey);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        host = (SettingsCallbacks) getFragmentManager().findFragmentByTag(BaseCalcFragment.TAG);
        if (host == null) {
            return;
        }
        findPreference("theme").setOnPreferenceChangeListener(new ThemeChangeListener(this));
        findPreference("locale").setOnPreferenceChangeListener(new LocaleChangeListener(this));
        findPreference("contactus").setOnPreferenceClickListener(new ContactUsClickListener(this));
        findPreference("helpTranslate").setOnPreferenceClickListener(new HelpTranslateClickListener(this));
        findPreference("casioStylePercentage").setOnPreferenceChangeListener(new MemoryLayoutChangeListener(this));
        findPreference("numberFormat").setOnPreferenceChangeListener(new NumberFormatChangeListener(this));
        findPreference("angleType").setOnPreferenceChangeListener(new AngleTypeChangeListener(this));
        findPreference("angleType").setSummary(AppPreferences.radiansMode ? R.string.RADIANS : R.string.DEGREES);
        // When the flag is true, the entry stays visible and gets a click listener; otherwise it
        // is hidden.
        if (adsRemoved) {
            findPreference("removeAds").setOnPreferenceClickListener(new RemoveAdsClickListener(this));
        } else {
            findPreference("removeAds").setVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        com.crashlytics.android.Crashlytics.log("preferences opened");
        ((ZalveTor) getActivity().getApplication()).trackScreen("Preference");
    }
}
