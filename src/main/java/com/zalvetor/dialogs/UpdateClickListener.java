/*
 * Opens the dialog's update URL through its callbacks when the update button is pressed.
 */
package com.zalvetor.dialogs;

import android.content.DialogInterface;

class UpdateClickListener implements DialogInterface.OnClickListener {

        final UpdateDialogFragment fragment;
        UpdateClickListener(UpdateDialogFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(DialogInterface dialog, int id) {
            fragment.callbacks.openUrl(fragment.updateUrl);
        }
    }
