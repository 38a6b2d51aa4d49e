package com.zalvetor.dialogs;

import android.content.DialogInterface;

class BuyPremiumClickListener implements DialogInterface.OnClickListener {
        final AdsDialogFragment dialog;
        final com.google.android.gms.analytics.j tracker;

        BuyPremiumClickListener(AdsDialogFragment dialog, com.google.android.gms.analytics.j tracker) {
            this.dialog = dialog;
            this.tracker = tracker;
        }

        public void onClick(DialogInterface dialog, int id) {
            tracker.a(new com.google.android.gms.analytics.g().a("buy premium").b("Yes").c("CLICK").a());
            this.dialog.callbacks.openUrl("market://details?id=com.zalvetor.premium");
        }
    }
