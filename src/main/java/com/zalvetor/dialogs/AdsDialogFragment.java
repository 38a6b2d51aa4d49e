/*
 * Builds a dialog offering the premium version, with one button that opens its store page and one
 * that declines; both report the choice to analytics.
 */
package com.zalvetor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.zalvetor.BaseCalcFragment;
import com.zalvetor.ZalveTor;
import com.zalvetor.R;

public class AdsDialogFragment extends androidx.fragment.app.DialogFragment {

    UrlHandler callbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment registered under BaseCalcFragment.TAG must implement UrlHandler, or this
        // cast throws.
        callbacks = (UrlHandler) getFragmentManager().findFragmentByTag(BaseCalcFragment.TAG);
        // The application context must be a ZalveTor, which supplies the analytics tracker that
        // both buttons share.
        com.google.android.gms.analytics.Tracker tracker = ((ZalveTor) getContext().getApplicationContext()).getTracker();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DEAR_USER);
        builder.setMessage(R.string.ADS_MSG);
        builder.setPositiveButton(R.string.GET_PREMIUM, new BuyPremiumClickListener(this, tracker));
        builder.setNegativeButton(R.string.NO_THANKS, new NoThanksClickListener(this, tracker));
        return builder.create();
    }
}
