package com.zalvetor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.zalvetor.BaseCalcFragment;
import com.zalvetor.R;

public class UpdateDialogFragment extends androidx.fragment.app.c {

    UpdateCallbacks callbacks;
    String updateUrl = "market://details?id=com.zalvetor";

    public void setUpdateUrl(String url) {
        updateUrl = url;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        callbacks = (UpdateCallbacks) t().a(BaseCalcFragment.TAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(q());
        builder.setTitle(R.string.UPDATE_TITLE)
                .setMessage(a(R.string.UPDATE_TEXT))
                .setNegativeButton(a(R.string.NO_THANKS), null)
                .setPositiveButton(a(R.string.UPDATE_NOW), new UpdateClickListener(this));
        return builder.create();
    }
}
