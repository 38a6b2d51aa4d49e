/*
 * Application subclass that lazily builds one Google Analytics tracker and uses it to send screen
 * views and events. Both sending methods fetch the tracker through getTracker, so the first call
 * in either creates it.
 */
package com.zalvetor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ZalveTor extends Application {
    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create a single tracker; exception reporting is
     * turned on at creation.
     */
    public synchronized Tracker getTracker() {
        if (this.tracker == null) {
            this.tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
            this.tracker.setSessionTimeout(-1L);
            this.tracker.enableExceptionReporting(true);
        }
        return this.tracker;
    }

    public void trackScreen(String label) {
        Tracker t = getTracker();
        if (t != null) {
            t.setScreenName(label);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void trackEvent(String category, String action, String label) {
        Tracker t = getTracker();
        if (t != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
            // The label is optional; null leaves it unset on the event.
            if (label != null) {
                builder.setLabel(label);
            }
            t.send(builder.build());
        }
    }
}
