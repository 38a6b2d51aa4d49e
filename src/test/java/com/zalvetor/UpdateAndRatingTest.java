/*
 * Exercises the update check and the rating prompt on launch. A server from AppSiteServerTest
 * answers the version request. updateDialogAfterCheck waits for that request, then idles the main
 * looper until an "update" fragment would have been added. The prompt is driven by the askforCount
 * and checkForUpdates shared preferences, written before CalcApp.start, and by whether the store
 * package is installed.
 */
package com.zalvetor;

import static com.zalvetor.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import appsite.AppSiteServer;

import com.zalvetor.dialogs.UpdateDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The update check against the stand-in server, the rating prompt and UpdateChecker's rules. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndRatingTest {

    /**
     * The app's default shared preferences, where the counters and flags these tests set and read
     * are kept.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Waits for the version request and the answer's handling on the main thread. */
    private static Fragment updateDialogAfterCheck(CalcApp app, AppSiteServer server) throws Exception {
        // First polls up to 5 s for the request to arrive, then runs 20 rounds of sleep and idle
        // so the answer is handled on the main thread.
        for (int i = 0; i < 100 && server.requests() == 0; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            CalcApp.idle();
        }
        return app.activity.getSupportFragmentManager().findFragmentByTag("update");
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // The answer's version 7 brings up the update dialog. Its positive button opens the link
        // taken from that answer.
        AppSiteServer server = AppSiteServerTest.startServer("7;market://details?id=com.zalvetor.new");
        try {
            CalcApp app = CalcApp.start();
            Fragment update = updateDialogAfterCheck(app, server);
            assertTrue(update instanceof UpdateDialogFragment);
            AlertDialog dialog = (AlertDialog) ((UpdateDialogFragment) update).getDialog();
            assertEquals(app.activity.getString(R.string.UPDATE_TITLE), shadowOf(dialog).getTitle());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            CalcApp.idle();
            Intent store = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.zalvetor.new", store.getDataString());

            // a second start within ten minutes asks nothing and counts a resume instead
            long count = prefs().getLong("askforCount", 1);
            // 300 ms is allowed for any request to reach the server before its total is checked.
            CalcApp.start();
            Thread.sleep(300);
            assertEquals(1, server.requests());
            assertEquals(count + 1, prefs().getLong("askforCount", 1));
        } finally {
            AppSiteServerTest.stopServer(server);
        }
    }

    @Test
    public void sameVersionOrNoServerOffersNoUpdate() throws Exception {
        // An answer with version 1 opens no update dialog.
        AppSiteServer server = AppSiteServerTest.startServer("1;market://details?id=com.zalvetor");
        CalcApp app;
        try {
            installStore();
            // Count 10 is one of the counts at which the prompt shows, and the store package is
            // installed, so the prompt can appear.
            prefs().edit().putLong("askforCount", 10).commit();
            app = CalcApp.start();
            assertNull(updateDialogAfterCheck(app, server));
            // with no update to offer, the check goes on to the rating prompt
            assertEquals(View.VISIBLE, app.activity.findViewById(askForLayout).getVisibility());
        } finally {
            AppSiteServerTest.stopServer(server);
        }
        // Clearing the last check time makes the next start check again while the server is
        // already stopped. The failed request must neither open the dialog nor finish the
        // activity.
        prefs().edit().remove("timeOfLastVersionCheck").commit();
        app = CalcApp.start();
        Thread.sleep(300);
        CalcApp.idle();
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("update"));
        assertFalse(app.activity.isFinishing());
    }

    /**
     * Registers the store package with the shadow package manager; without it the prompt stays
     * hidden.
     */
    private static void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** The rate box's visibility at the given resume count. */
    private static CalcApp startAtCount(long count) {
        // With the update check off, only the count and the store package decide the prompt.
        prefs().edit().putBoolean("checkForUpdates", false).putLong("askforCount", count).commit();
        return CalcApp.start();
    }

    @Test
    public void ratingPromptAtItsCountsAndItsButton() {
        installStore();
        // Counts listed in `shown` bring up the prompt; their neighbours 9 and 11 and the counts
        // 250 and 301 do not.
        long[] shown = {10, 25, 45, 70, 100, 150, 200, 300, 1200};
        long[] hidden = {9, 11, 250, 301};
        for (long count : shown) {
            assertEquals("count " + count, View.VISIBLE, startAtCount(count).activity.findViewById(askForLayout).getVisibility());
        }
        for (long count : hidden) {
            assertEquals("count " + count, View.GONE, startAtCount(count).activity.findViewById(askForLayout).getVisibility());
        }
        CalcApp app = startAtCount(10);
        // A full pause-to-resume cycle moves the count off 10, and the box is then hidden.
        app.controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, app.activity.findViewById(askForLayout).getVisibility());
        app = startAtCount(10);
        assertEquals(app.activity.getString(R.string.RATE_MSG), app.label(msgBox));
        // The box's button hides the box, opens the store page for this package and sets the "play
        // rating" flag.
        app.press(msgBoxButton);
        assertEquals(View.GONE, app.activity.findViewById(askForLayout).getVisibility());
        assertEquals("market://details?id=com.zalvetor", shadowOf(app.activity).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("play rating", false));
    }

    @Test
    public void noRatingPromptWithoutTheStore() {
        // Without the store package installed, the prompt stays hidden even at count 10.
        assertEquals(View.GONE, startAtCount(10).activity.findViewById(askForLayout).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void noRatingPromptInLandscape() {
        installStore();
        assertEquals(View.GONE, startAtCount(10).activity.findViewById(askForLayout).getVisibility());
    }

    @Test
    public void showUpdateIgnoresBadVersionLines() {
        CalcApp app = CalcApp.start();
        // showUpdate is fed lines directly. Null, empty, non-numeric, version-only and link-only
        // lines add no dialog, while a numeric version followed by a link does.
        UpdateChecker checker = new UpdateChecker(app.calc());
        for (String line : new String[] {null, "", "seven;market://x", "7", ";market://x"}) {
            checker.showUpdate(line);
            CalcApp.idle();
            assertNull(line, app.activity.getSupportFragmentManager().findFragmentByTag("update"));
        }
        checker.showUpdate("7;market://details?id=com.zalvetor");
        CalcApp.idle();
        assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("update") instanceof UpdateDialogFragment);
    }
}
