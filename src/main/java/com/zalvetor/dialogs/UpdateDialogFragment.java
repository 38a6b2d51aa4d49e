/*
 * Shows an update prompt whose accept button opens a URL through the fragment registered under
 * BaseCalcFragment.TAG.
 */
package com.zalvetor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.zalvetor.BaseCalcFragment;
import com.zalvetor.R;

public class UpdateDialogFragment extends androidx.fragment.app.DialogFragment {

    UpdateCallbacks callbacks;
    /**
     * Store listing for this app, used when setUpdateUrl is never called.
     */
    String updateUrl = "market://details?id=com.zalvetor";

    public void setUpdateUrl(String url) {
        updateUrl = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // That fragment must implement UpdateCallbacks, or this cast throws.
        callbacks = (UpdateCallbacks) getFragmentManager().findFragmentByTag(BaseCalcFragment.TAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The decline button has no listener, so it only closes the dialog.
        builder.setTitle(R.string.UPDATE_TITLE)
                .setMessage(getString(R.string.UPDATE_TEXT))
                .setNegativeButton(getString(R.string.NO_THANKS), null)
                .setPositiveButton(getString(R.string.UPDATE_NOW), new UpdateClickListener(this));
        return builder.create();
    }
}
