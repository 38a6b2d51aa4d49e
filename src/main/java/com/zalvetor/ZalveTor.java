package com.zalvetor;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.b;
import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.j;

public class ZalveTor extends Application {
    private j tracker;

    /**
     * Synchronized so the tracker is built and configured exactly once.
     */
    public synchronized j getTracker() {
        if (this.tracker == null) {
            this.tracker = b.a((Context) this).a("UA-XXXXXXXX-X");
            this.tracker.a(-1L);
            this.tracker.a(true);
        }
        return this.tracker;
    }

    /**
     * Screen hits go through the shared tracker and are skipped when it is null.
     */
    public void trackScreen(String label) {
        j t = getTracker();
        if (t != null) {
            t.a(label);
            t.a(new f().a());
        }
    }

    /**
     * category and action are always set; a null label leaves the label unset rather than sending
     * "null".
     */
    public void trackEvent(String category, String action, String label) {
        j t = getTracker();
        if (t != null) {
            g builder = new g().a(category).b(action);
            if (label != null) {
                builder.c(label);
            }
            t.a(builder.a());
        }
    }
}
