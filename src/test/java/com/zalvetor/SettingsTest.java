/*
 * Tests the settings screen opened from the options key and the effect of each setting on the
 * running app. openSettings presses the key and takes the newest fragment. change hands a value to
 * a preference's change listener, follows any restart it starts, and returns the app to use next.
 * Settings that apply at once are checked on the same app; settings needed before launch go
 * through CalcApp.setting. Network cases run against an AppSiteServer started by AppSiteServerTest
 * and stop it in finally.
 */
package com.zalvetor;

import static com.zalvetor.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import appsite.AppSiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The settings screen and each setting's effect, through the running app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Takes the settings fragment from the end of the list, assuming it is the last fragment
     * added.
     */
    private static SettingsFragment openSettings(CalcApp app) {
        app.press(buttonOptions);
        List<Fragment> fragments = app.activity.getSupportFragmentManager().getFragments();
        return (SettingsFragment) fragments.get(fragments.size() - 1);
    }

    /**
     * Scans every fragment, not just the last, so a test can confirm the settings screen is gone
     * from the whole list.
     */
    private static boolean settingsShown(CalcApp app) {
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                return true;
            }
        }
        return false;
    }

    /** Changes a setting as the user does and follows a restart the change asks for. */
    private static CalcApp change(CalcApp app, SettingsFragment settings, String key, Object value) {
        // The listener may refuse the value. Only accepted string values are then stored, and the
        // ListPreference cast is made only for them, so boolean values never reach it.
        Preference preference = settings.findPreference(key);
        if (preference.callChangeListener(value) && value instanceof String) {
            ((ListPreference) preference).setValue((String) value);
        }
        // Idling first lets a restart posted by the listener start before the next started
        // activity is read; null means the change applied in place.
        CalcApp.idle();
        Intent restart = shadowOf(app.activity).getNextStartedActivity();
        if (restart == null) {
            return app;
        }
        // A restart must finish the old activity and launch the calculator activity again;
        // CalcApp.restart then yields the new app.
        assertTrue(app.activity.isFinishing());
        assertEquals(KingCalcActivity.class.getName(), restart.getComponent().getClassName());
        return CalcApp.restart();
    }

    /**
     * The resource the equals key's background was created from; it differs for each theme.
     */
    private static int equalsBackground(CalcApp app) {
        return shadowOf(app.activity.findViewById(buttonEquals).getBackground()).getCreatedFromResId();
    }

    @Test
    public void optionsKeyOpensTheSettings() {
        CalcApp app = CalcApp.start();
        SettingsFragment settings = openSettings(app);
        ListPreference theme = (ListPreference) settings.findPreference("theme");
        // Five themes and six locale entries are offered, and the angle summary starts as degrees.
        assertEquals(5, theme.getEntryValues().length);
        assertEquals(6, ((ListPreference) settings.findPreference("locale")).getEntries().length);
        assertEquals(app.activity.getString(R.string.DEGREES), settings.findPreference("angleType").getSummary());
    }

    @Test
    public void themeRestartsWithItsLayout() {
        CalcApp app = CalcApp.start();
        // Watermelon is the theme before any change.
        assertEquals(R.drawable.watermelon_buttonequals, equalsBackground(app));
        app = change(app, openSettings(app), "theme", "Sky");
        assertEquals(R.drawable.sky_buttonequals, equalsBackground(app));
        assertEquals("Sky", AppPreferences.theme);
    }

    @Test
    public void everyThemeInflatesInBothOrientations() {
        // Themes and their equals backgrounds are matched by index. Each theme is started fresh in
        // both orientations so every layout variant is inflated.
        String[] themes = {"Watermelon", "Sky", "Ice", "Night", "Classic"};
        int[] equals = {R.drawable.watermelon_buttonequals, R.drawable.sky_buttonequals,
                R.drawable.ice_buttonequals, R.drawable.night_buttonequals, R.drawable.classic_buttonequals};
        for (String qualifiers : new String[] {"port", "land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            for (int i = 0; i < themes.length; i++) {
                CalcApp.setting("theme", themes[i]);
                CalcApp app = CalcApp.start();
                assertEquals(themes[i] + " " + qualifiers, equals[i], equalsBackground(app));
            }
        }
    }

    @Test
    public void localeRestartsInThatLanguage() {
        // The locale setting changes the process default locale, so the old default is saved and
        // put back in finally for the tests that follow.
        Locale before = Locale.getDefault();
        try {
            CalcApp app = CalcApp.start();
            app = change(app, openSettings(app), "locale", "de");
            assertEquals("de", Locale.getDefault().getLanguage());
            assertEquals("de", app.activity.getResources().getConfiguration().locale.getLanguage());
            // German shows the decimal key as a comma.
            assertEquals(",", app.label(buttonDot));
            // The "auto" value brings back the default locale that held before.
            app = change(app, openSettings(app), "locale", "auto");
            assertEquals(before, Locale.getDefault());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void angleTypeTurnsTheSummaryAndTheTrigonometry() {
        // Landscape is configured so the scientific keypad with sin and π is present.
        CalcApp app = CalcApp.start();
        SettingsFragment settings = openSettings(app);
        // The app change returns is not used; the test carries on with the same app and the same
        // settings screen.
        change(app, settings, "angleType", "radians");
        change(app, settings, "angleType", "radians");
        assertEquals(app.activity.getString(R.string.RADIANS), settings.findPreference("angleType").getSummary());
        // Back closes the settings so the keypad can be pressed again.
        app.activity.onBackPressed();
        CalcApp.idle();
        // sin(π / 2) in radians and sin 90 in degrees both give 1, which shows each angle setting
        // reached the calculation.
        app.press(buttonSin, buttonOpenBracket, buttonPi, buttonDivide, button2, buttonCloseBracket, buttonEquals);
        assertEquals("1", CalcApp.shown());
        settings = openSettings(app);
        change(app, settings, "angleType", "degrees");
        assertEquals(app.activity.getString(R.string.DEGREES), settings.findPreference("angleType").getSummary());
        app.activity.onBackPressed();
        CalcApp.idle();
        app.press(buttonSin, button9, button0, buttonEquals);
        assertEquals("1", CalcApp.shown());
    }

    @Test
    public void numberFormatChangesTheSeparatorsAtOnce() {
        CalcApp app = CalcApp.start();
        // This format swaps the two separators on the keypad and in the display without a restart.
        change(app, openSettings(app), "numberFormat", "1.234.567,89");
        assertEquals(",", app.label(buttonDot));
        assertEquals(",", app.calc().display.dotString);
        assertEquals(".", app.calc().display.commaString);
    }

    @Test
    public void casioKeysSwitchAtOnce() {
        CalcApp app = CalcApp.start();
        SettingsFragment settings = openSettings(app);
        // The setting switches the keypad at once: M+ and MRC appear, and turning it off removes
        // M+ and brings back M.
        change(app, settings, "casioStylePercentage", true);
        assertEquals("M+", app.label(buttonMemPlus));
        assertEquals("MRC", app.label(buttonMRC));
        change(app, settings, "casioStylePercentage", false);
        assertNull(app.activity.findViewById(buttonMemPlus));
        assertEquals("M", app.label(buttonMem));
    }

    @Test
    public void checkForUpdatesOffMakesNoRequest() throws Exception {
        // The server has a newer version to offer, yet with the check off no request may reach it
        // within two seconds of start.
        AppSiteServer server = AppSiteServerTest.startServer("7;market://details?id=com.zalvetor");
        try {
            CalcApp.setting("checkForUpdates", false);
            CalcApp.start();
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            assertEquals(0, server.requests());
        } finally {
            AppSiteServerTest.stopServer(server);
        }
    }

    /** A key that records the haptic feedback its click listener asks for. */
    private static int hapticFeedback(CalcApp app, int id) {
        // A one-element array lets the anonymous subclass count calls from inside.
        int[] count = {0};
        android.widget.Button key = new android.widget.Button(app.activity) {
            @Override
            public boolean performHapticFeedback(int feedbackConstant, int flags) {
                count[0]++;
                return true;
            }
        };
        key.setId(id);
        // Calls the real key's click listener with a recording Button that carries the same id.
        // The handler treats it as that key, while any feedback request goes to the counter.
        shadowOf((android.view.View) app.activity.findViewById(id)).getOnClickListener().onClick(key);
        CalcApp.idle();
        return count[0];
    }

    @Test
    public void vibrateFeedbackOnlyWhileOn() {
        // Feedback is on by default, and one click asks for it once; with the setting off, no
        // request is made.
        assertEquals(1, hapticFeedback(CalcApp.start(), button1));
        CalcApp.setting("vibrateFeedback", false);
        assertEquals(0, hapticFeedback(CalcApp.start(), button1));
    }

    /**
     * Calls the preference's click listener directly, then checks that the settings screen has
     * closed.
     */
    private static void clickSettingThatClosesTheScreen(CalcApp app, String key) {
        Preference preference = openSettings(app).findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        CalcApp.idle();
        assertFalse(settingsShown(app));
    }

    @Test
    public void helpTranslateOpensTheBrowser() {
        CalcApp app = CalcApp.start();
        clickSettingThatClosesTheScreen(app, "helpTranslate");
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the action and the address prefix are checked, enough to show a browser is opened
        // on the translation site.
        assertTrue(browser.getDataString().startsWith("http://www.getlocalization.com/"));
    }

    @Test
    public void contactUsSendsTheTextToTheAppSite() throws Exception {
        AppSiteServer server = AppSiteServerTest.startServer("1;");
        try {
            CalcApp app = CalcApp.start();
            clickSettingThatClosesTheScreen(app, "contactus");
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Non-ASCII letters and symbols check that the text reaches the server unchanged.
            editText(dialog.getWindow().getDecorView()).setText("Grüße aus Köln: 12 ÷ 4 = 3");
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            CalcApp.idle();
            // The message reaches the server asynchronously, so the test polls up to 100 times, 50
            // ms apart.
            for (int i = 0; i < 100 && server.messages().isEmpty(); i++) {
                Thread.sleep(50);
            }
            // A second dialog sent without typing must not add a message; the half-second wait
            // gives one time to arrive if it were sent.
            app.calc().showContactUs();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            CalcApp.idle();
            Thread.sleep(500);
            assertEquals(1, server.messages().size());
            assertEquals("Grüße aus Köln: 12 ÷ 4 = 3", server.messages().get(0));
        } finally {
            AppSiteServerTest.stopServer(server);
        }
    }

    /**
     * Depth-first search for the first EditText in a view tree; it returns null when there is
     * none.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void removeAdsIsHiddenWhileTheTrialCheckSaysExpired() {
        CalcApp app = CalcApp.start();
        // Under this test setup the trial check reports expired, and the remove-ads entry is
        // hidden in that state.
        assertTrue(app.calc().isTrialExpired());
        assertFalse(openSettings(app).findPreference("removeAds").isVisible());
    }

    @Test
    public void olderPreferencesScreenReturnsItsResults() {
        // In the older preference activity, removeAds finishes it with result 1 and contact us
        // sets result 2.
        CalcPreferencesActivity screen = Robolectric.setupActivity(CalcPreferencesActivity.class);
        assertEquals("Degrees", screen.anglePref.getSummary());
        assertEquals("Automatic", screen.localePref.getSummary());
        screen.onPreferenceClick(screen.removeAdsPref);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());

        screen = Robolectric.setupActivity(CalcPreferencesActivity.class);
        screen.contactUsPref.getOnPreferenceClickListener().onPreferenceClick(screen.contactUsPref);
        assertEquals(2, shadowOf(screen).getResultCode());

        // With the GracePeriod extra, the removeAds preference is left out of the screen.
        Intent grace = new Intent(RuntimeEnvironment.getApplication(), CalcPreferencesActivity.class)
                .putExtra("GracePeriod", true);
        screen = Robolectric.buildActivity(CalcPreferencesActivity.class, grace).setup().get();
        assertNull(screen.findPreference("removeAds"));

        Locale before = Locale.getDefault();
        try {
            // A locale change there restarts the same screen and carries the GracePeriod extra
            // over; the default locale is restored afterwards.
            assertTrue(screen.localePref.getOnPreferenceChangeListener().onPreferenceChange(screen.localePref, "fr"));
            assertEquals("Français", screen.localePref.getSummary());
            assertTrue(screen.isFinishing());
            Intent restart = shadowOf(screen).getNextStartedActivity();
            assertEquals(CalcPreferencesActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue(restart.getBooleanExtra("GracePeriod", false));
        } finally {
            Locale.setDefault(before);
        }
    }
}
