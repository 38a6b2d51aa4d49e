/*
 * A long press opens the fragment's options, passing a null view.
 */
package com.zalvetor;

import android.view.View;

class OptionsLongClickListener implements View.OnLongClickListener {

    final BaseCalcFragment fragment;

    OptionsLongClickListener(BaseCalcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        fragment.onOptions(null);
        // Returning false marks the long press as not consumed.
        return false;
    }

}
