package com.zalvetor;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Loads the settings, applies the stored locale and hosts the calculator fragment, which the
 * dialogs and the settings screen find under BaseCalcFragment.TAG.
 */
public class CalcActivity extends AppCompatActivity {
    protected String appPackageName;
    protected String errorReportUrl;
    protected String versionUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppPreferences.load(PreferenceManager.getDefaultSharedPreferences(this));
        // "auto" applies the device's own locale, which an earlier choice may have replaced.
        Locale locale = AppPreferences.locale.equals("auto")
                ? Resources.getSystem().getConfiguration().locale : new Locale(AppPreferences.locale);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getBaseContext().getResources().getConfiguration());
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, AppConfigFragment.newInstance(), BaseCalcFragment.TAG)
                    .commit();
        }
    }
}
