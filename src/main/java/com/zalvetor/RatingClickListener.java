/*
 * Handles a click on the rating prompt: hides the message box, resets its colour, shows a toast
 * and opens the app's store page.
 */
package com.zalvetor;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

class RatingClickListener implements View.OnClickListener {

    final BaseCalcFragment fragment;

    RatingClickListener(BaseCalcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        try {
            fragment.setMsgBoxVisible(false);
            fragment.msgBoxButton.setBackgroundColor(Color.parseColor("#33B5E5"));
            fragment.goodbyeShown = true;
            Toast.makeText(fragment.getContext(), R.string.WRITE_SOMETHING_NICE, Toast.LENGTH_LONG).show();
            // The market: URI opens the store listing for this package.
            fragment.openUrl("market://details?id=" + fragment.packageName);
            fragment.logEvent("Got Click", "Play Rating");
        } catch (Exception e) {
            // Any failure returns before the preference is saved, so the play rating flag is set
            // only after every step succeeds.
            return;
        }
        fragment.prefs.edit().putBoolean("play rating", true).apply();
    }

}
