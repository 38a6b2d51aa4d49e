/*
 * Clears the expression history through the history dialog's callbacks when its clear button is
 * pressed.
 */
package com.zalvetor.dialogs;

import android.content.DialogInterface;

class ClearHistoryClickListener implements DialogInterface.OnClickListener {
        final HistoryDialogFragment fragment;
        ClearHistoryClickListener(HistoryDialogFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(DialogInterface dialog, int id) {
            fragment.callbacks.clearHistory();
        }
    }
