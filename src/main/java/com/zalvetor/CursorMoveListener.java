/*
 * Click handler for the cursor buttons: the left button moves back, any other view moves forward.
 * The new position comes from the fragment's display and is stored in the static
 * BaseCalcFragment.cursorPos, kept between 0 and inputs.size().
 */
package com.zalvetor;

import android.view.View;

class CursorMoveListener implements View.OnClickListener {
    final BaseCalcFragment fragment;

    CursorMoveListener(BaseCalcFragment base) {
        this.fragment = base;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.moveCursorLeftButton) {
            if (BaseCalcFragment.cursorPos > 0) {
                BaseCalcFragment.cursorPos = this.fragment.display.moveCursorPrev();
            }
        } else if (BaseCalcFragment.cursorPos < BaseCalcFragment.inputs.size()) {
            BaseCalcFragment.cursorPos = this.fragment.display.moveCursorNext();
        }
    }
}
