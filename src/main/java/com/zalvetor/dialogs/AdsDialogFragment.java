package com.zalvetor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.zalvetor.BaseCalcFragment;
import com.zalvetor.ZalveTor;
import com.zalvetor.R;

public class AdsDialogFragment extends androidx.fragment.app.c {

    UrlHandler callbacks;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        callbacks = (UrlHandler) t().a(BaseCalcFragment.TAG);
        com.google.android.gms.analytics.j tracker = ((ZalveTor) o().getApplicationContext()).getTracker();
        AlertDialog.Builder builder = new AlertDialog.Builder(q());
        builder.setTitle(R.string.DEAR_USER);
        builder.setMessage(R.string.ADS_MSG);
        builder.setPositiveButton(R.string.GET_PREMIUM, new BuyPremiumClickListener(this, tracker));
        builder.setNegativeButton(R.string.NO_THANKS, new NoThanksClickListener(this, tracker));
        return builder.create();
    }
}
