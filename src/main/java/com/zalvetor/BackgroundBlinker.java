/*
 * Blinks two fragment views by swapping their background colours every half second. The fragment's
 * clickCount is the shared step counter: each run reads it, picks the colours and advances it.
 */
package com.zalvetor;

import android.os.Handler;

class BackgroundBlinker implements Runnable {

    final BaseCalcFragment fragment;
    final int colorEven;
    final int colorOdd;

    BackgroundBlinker(BaseCalcFragment fragment, int colorEven, int colorOdd) {
        this.fragment = fragment;
        this.colorEven = colorEven;
        this.colorOdd = colorOdd;
    }

    @Override
    public void run() {

        int colA, colB;

        // An even count gives the button colorEven and the layout colorOdd; an odd count swaps
        // them.
        if (fragment.clickCount % 2 == 0) {
            colA = colorEven;
            colB = colorOdd;
        } else {
            colA = colorOdd;
            colB = colorEven;
        }
        fragment.msgBoxButton.setBackgroundColor(colA);
        fragment.askForLayout.setBackgroundColor(colB);
        Handler handler = new Handler();
        fragment.clickCount++;

        // Starting from zero, this runs twelve times, at counts 0 to 11, and then stops reposting
        // itself.
        if (fragment.clickCount < 12) {
            final int INTERVAL = 500;
            handler.postDelayed(this, INTERVAL);
        }
    }    
}
