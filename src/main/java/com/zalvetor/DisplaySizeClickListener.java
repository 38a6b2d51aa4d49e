/*
 * Each click flips the stored displayNormalSize preference and applies the new value to the
 * fragment's display.
 */
package com.zalvetor;

import android.view.View;

class DisplaySizeClickListener implements View.OnClickListener {

    final BaseCalcFragment fragment;

    DisplaySizeClickListener(BaseCalcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        // A missing preference counts as true, so the first click stores false.
        boolean displayNormalSize = fragment.prefs.getBoolean("displayNormalSize", true);
        boolean sizeExpandMode = !displayNormalSize;
        fragment.prefs.edit().putBoolean("displayNormalSize", sizeExpandMode).apply();
        fragment.setDisplaySize(sizeExpandMode);
    }

}
