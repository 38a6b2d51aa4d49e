/*
 * On each global layout, shrinks keypad text to 80% when the standard keys are clearly taller than
 * the backspace key. The shift button's text size is the reference. The two bracket buttons get
 * the reduced size first. Then every Button in the keypad's table rows whose size still equals the
 * reference is reduced as well.
 */
package com.zalvetor;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

class TextSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BaseCalcFragment fragment;
    final TableLayout keypadLayout;

    TextSizeLayoutListener(BaseCalcFragment fragment, TableLayout keypadLayout) {
        this.fragment = fragment;
        this.keypadLayout = keypadLayout;
    }

    @Override
    public void onGlobalLayout() {

        Button buttonShift = (Button) fragment.findView(R.id.buttonShift);
        ImageButton buttonBackspace = (ImageButton) fragment.findView(R.id.buttonBackspace);

        // If either key is missing from the layout, nothing is resized.
        if (buttonShift == null || buttonBackspace == null) {
            return;
        }
        int buttonHeight = buttonShift.getHeight();
        int backspaceHeight = buttonBackspace.getHeight();

        // Resizing runs only when shift is more than 10 px taller than backspace; for example, 120
        // against 100 shrinks, but 108 against 100 does not.
        if (buttonHeight - backspaceHeight <= 10) {
            return;
        }
        TableRow tableRow;
        Button buttonOpenBracket, buttonCloseBracket;
        int rowCount = keypadLayout.getChildCount();

        float buttonTextSize = buttonShift.getTextSize();
        // For example, a 40 px reference gives 32 px.
        float textSize = 0.8F * buttonTextSize;

        //set text size for ( and )
        buttonOpenBracket = (Button) fragment.findView(R.id.buttonOpenBracket);
        // The brackets are reduced whatever their current size, unlike the row buttons below.
        buttonOpenBracket.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        buttonCloseBracket = (Button) fragment.findView(R.id.buttonCloseBracket);
        buttonCloseBracket.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {

            View child = keypadLayout.getChildAt(rowIndex);

            if (!(child instanceof TableRow)) {
                continue;
            }
            tableRow = (TableRow) child;
            int buttonCount = tableRow.getChildCount();
            Button button;

            for (int index = 0; index < buttonCount; index++) {
                // ImageButton is not a Button subclass, so image keys such as backspace are
                // skipped.
                if (!(tableRow.getChildAt(index) instanceof Button)) {
                    continue;
                }
                button = (Button) tableRow.getChildAt(index);

                // Only buttons still at the reference size shrink; buttons of any other size keep
                // it.
                if (button.getTextSize() != buttonTextSize) {
                    continue;
                }
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }
}
