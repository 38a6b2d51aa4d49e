/*
 * Close-button handler that adds no action of its own; the alert dialog dismisses itself when a
 * button is pressed.
 */
package com.zalvetor.dialogs;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
        final HistoryDialogFragment fragment;
        CloseClickListener(HistoryDialogFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(DialogInterface dialog, int id) {

        }
    }
