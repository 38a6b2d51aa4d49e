/*
 * Logs an acceptance event to analytics and opens the premium version's store page through the
 * dialog's URL handler.
 */
package com.zalvetor.dialogs;

import android.content.DialogInterface;

class BuyPremiumClickListener implements DialogInterface.OnClickListener {
        final AdsDialogFragment dialog;
        final com.google.android.gms.analytics.Tracker tracker;

        BuyPremiumClickListener(AdsDialogFragment dialog, com.google.android.gms.analytics.Tracker tracker) {
            this.dialog = dialog;
            this.tracker = tracker;
        }

        /**
         * The parameter shadows the field, so the fragment is reached as this.dialog below.
         */
        public void onClick(DialogInterface dialog, int id) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("buy premium").setAction("Yes").setLabel("CLICK").build());
            this.dialog.callbacks.openUrl("market://details?id=com.zalvetor.premium");
        }
    }
