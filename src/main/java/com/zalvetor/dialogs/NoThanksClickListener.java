/*
 * Logs a declined-premium event to analytics when the decline button is pressed; the dialog then
 * closes on its own.
 */
package com.zalvetor.dialogs;

import android.content.DialogInterface;

class NoThanksClickListener implements DialogInterface.OnClickListener {
        final AdsDialogFragment dialog;
        final com.google.android.gms.analytics.Tracker tracker;

        NoThanksClickListener(AdsDialogFragment dialog, com.google.android.gms.analytics.Tracker tracker) {
            this.dialog = dialog;
            this.tracker = tracker;
        }

        public void onClick(DialogInterface dialog, int id) {
            // Uses the same category and label as the acceptance event, so the two are told apart
            // only by the action.
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("buy premium").setAction("No").setLabel("CLICK").build());
        }
    }
