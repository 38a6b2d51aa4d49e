package com.zalvetor;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends androidx.preference.y {
    public static String removeAdsKey = "removeAds";
    SettingsCallbacks host;
    private boolean adsRemoved;
    public static SettingsFragment newInstance(Boolean adsRemoved) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(removeAdsKey, adsRemoved);
        fragment.g(args);
        return fragment;
    }

    void savePreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(o()).edit().putString(key, value).apply();
    }

    final void removeSelf() {
        try {
            t().a().a(this).b();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.a(inflater, container, savedInstanceState);
        v.setBackgroundColor(androidx.core.a.a_2.c(o(), android.R.color.white));
        return v;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        if (l() != null) {
            adsRemoved = l().getBoolean(removeAdsKey);
        }
        super.a(savedInstanceState);
    }

    @Override
    public void a(Bundle bundle, String rootKey) {
        e(R.xml.preferences);
        host = (SettingsCallbacks) t().a(BaseCalcFragment.TAG);
        if (host == null) {
            return;
        }
        a("theme").a(new ThemeChangeListener(this));
        a("locale").a(new LocaleChangeListener(this));
        a("contactus").a(new ContactUsClickListener(this));
        a("helpTranslate").a(new HelpTranslateClickListener(this));
        a("casioStylePercentage").a(new MemoryLayoutChangeListener(this));
        a("numberFormat").a(new NumberFormatChangeListener(this));
        a("angleType").a(new AngleTypeChangeListener(this));
        a("angleType").e(AppPreferences.radiansMode ? R.string.RADIANS : R.string.DEGREES);
        if (adsRemoved) {
            a("removeAds").a(new RemoveAdsClickListener(this));
        } else {
            a("removeAds").a(false);
        }
    }

    @Override
    public void h() {
        super.h();
        com.crashlytics.android.a_2.a("preferences opened");
        ((ZalveTor) q().getApplication()).trackScreen("Preference");
    }
}
