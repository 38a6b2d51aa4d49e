package com.zalvetor.dialogs;

import android.content.DialogInterface;

class NoThanksClickListener implements DialogInterface.OnClickListener {
        final AdsDialogFragment dialog;
        final com.google.android.gms.analytics.j tracker;

        NoThanksClickListener(AdsDialogFragment dialog, com.google.android.gms.analytics.j tracker) {
            this.dialog = dialog;
            this.tracker = tracker;
        }

        public void onClick(DialogInterface dialog, int id) {
            tracker.a(new com.google.android.gms.analytics.g().a("buy premium").b("No").c("CLICK").a());
        }
    }
