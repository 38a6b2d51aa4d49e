/*
 * Routes clicks on the scientific keypad to fragment handlers by view id. It logs to Crashlytics
 * before dispatch, and gives haptic feedback and records an analytics event afterwards. Unlike the
 * main keypad listener, it does not call evaluateAndShow. Exceptions are caught and reported, not
 * thrown.
 */
package com.zalvetor;

import android.view.HapticFeedbackConstants;
import android.view.View;

class FunctionButtonClickListener implements View.OnClickListener {

    final BaseCalcFragment fragment;

    FunctionButtonClickListener(BaseCalcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        try {
            // Logged first so the key is recorded even if its handler throws.
            com.crashlytics.android.Crashlytics.log(fragment.getResources().getResourceName(view.getId()));

            switch (view.getId()) {
                case R.id.buttonPowerY:
                    fragment.onPowerClick(view);
                    break;
                // All these unary functions share onFunctionClick, which gets the view to tell
                // them apart.
                case R.id.buttonSin:
                case R.id.buttonCos:
                case R.id.buttonTan:
                case R.id.buttonLn:
                case R.id.buttonLog:
                case R.id.buttonLog2:
                case R.id.buttonASin:
                case R.id.buttonACos:
                case R.id.buttonATan:
                case R.id.buttonSinh:
                case R.id.buttonCosh:
                case R.id.buttonTanh:
                case R.id.buttonQuadRoot:
                case R.id.buttonCubedRoot:
                case R.id.buttonAbs:
                case R.id.buttonFloor:
                case R.id.buttonCeil:
                    fragment.onFunctionClick(view);
                    break;
                // Pi and e are inserted through the same constant handler as Ans and Mem.
                case R.id.buttonPi:
                case R.id.buttone:
                    fragment.onConstantClick(view);
                    break;
                case R.id.buttonFactorial:
                    fragment.onFactorialClick(view);
                    break;
                case R.id.buttonShift:
                    fragment.cycleShiftPage(view);
                    break;
                case R.id.buttonPlot:
                    fragment.onToggleVariable(view);
                    break;
                // Mod shares onBasicOperationClick with plus, minus, multiply and divide, so the
                // view decides the operator.
                case R.id.buttonMod:
                    fragment.onBasicOperationClick(view);
                    break;
                default:
                    break;
            }
            // Without FLAG_IGNORE_GLOBAL_SETTING, the system haptic setting can still suppress
            // this tap.
            if (AppPreferences.vibrateFeedback)
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

            fragment.logEvent("button click", fragment.getResources().getResourceEntryName(view.getId()));

        } catch (Exception e) {
            // The failure is reported and dropped; earlier steps of the click stay applied.
            com.crashlytics.android.Crashlytics.log("Crashed on onSomething");
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

}
