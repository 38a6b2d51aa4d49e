/*
 * Routes each click on the main keypad to the fragment handler for that key, chosen by view id. It
 * then gives haptic feedback, re-evaluates and shows the expression, and logs the key. Several
 * keys share a handler and receive the clicked view so the handler can tell them apart. The
 * resource name is logged to Crashlytics before dispatch. Any exception from a handler, the
 * evaluation or the id lookups is caught and reported there, so a click never throws to the
 * framework.
 */
package com.zalvetor;

import android.view.HapticFeedbackConstants;
import android.view.View;

class CalcButtonClickListener implements View.OnClickListener {

    final BaseCalcFragment fragment;

    CalcButtonClickListener(BaseCalcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        try {

            // getResourceName gives the full package:type/entry name. Logging it first keeps the
            // key in the Crashlytics log even if its handler throws.
            com.crashlytics.android.Crashlytics.log(fragment.getResources().getResourceName(view.getId()));

            switch (view.getId()) {
                case R.id.button0:
                case R.id.button1:
                case R.id.button2:
                case R.id.button3:
                case R.id.button4:
                case R.id.button5:
                case R.id.button6:
                case R.id.button7:
                case R.id.button8:
                case R.id.button9:
                    // All ten digit keys share onDigitClick; the passed view tells it which digit
                    // was pressed.
                    fragment.onDigitClick(view);
                    break;
                
                case R.id.buttonOpenBracket:
                case R.id.buttonCloseBracket:
                    fragment.onBracketClick(view);
                    break;
                
                case R.id.buttonPlus:
                case R.id.buttonMinus:
                case R.id.buttonMultiply:
                case R.id.buttonDivide:
                    fragment.onBasicOperationClick(view);
                    break;
                case R.id.buttonDot:
                    fragment.onDotClick(view);
                    break;
                // Square root goes through the same onFunctionClick that handles the scientific
                // functions.
                case R.id.buttonSqrt:
                    fragment.onFunctionClick(view);
                    break;
                case R.id.buttonFraction:
                    fragment.onFractionClick(view);
                    break;
                // Ans and Mem both go to onConstantClick, the handler FunctionButtonClickListener
                // also uses for pi and e.
                case R.id.buttonAns:
                case R.id.buttonMem:
                    fragment.onConstantClick(view);
                    break;
                case R.id.buttonPower2:
                    fragment.onPowerTwo(view);
                    break;
                case R.id.buttonMemPlus:
                case R.id.buttonMemMinus:
                    fragment.onMemoryPlusMinusClick(view);
                    break;
                case R.id.buttonSign:
                    fragment.onSignClick(view);
                    break;
                case R.id.buttonSetMem:
                case R.id.buttonClearMem:
                    fragment.onMemoryActionClick(view);
                    break;
                case R.id.buttonMRC:
                    fragment.onMemoryRecallOrClearClick(view);
                    break;
                case R.id.buttonClear:
                    fragment.onClear(view);
                    break;
                case R.id.buttonBackspace:
                    fragment.onBackspace(view);
                    break;
                case R.id.buttonPercentage:
                    fragment.onPercentClick(view);
                    break;
                case R.id.buttonEquals:
                    fragment.onEqualsClick(view);
                    break;
                case R.id.buttonHistory:
                    fragment.openHistoryDialog(view);
                    break;
                case R.id.buttonOptions:
                    fragment.onOptions(view);
                    break;
                case R.id.buttonOff:
                    fragment.exitApp(view);
                    break;
                // An unlisted id still falls through to the haptic feedback, evaluation and
                // logging below.
                default:
                    break;
            }
            if (AppPreferences.vibrateFeedback) {
                // FLAG_IGNORE_GLOBAL_SETTING makes AppPreferences.vibrateFeedback alone decide, even
                // with system haptics off.
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            // Evaluation runs after every key, so the display is refreshed after each click.
            fragment.evaluateAndShow();
            // Analytics gets the short entry name, without the package and type prefix.
            fragment.logEvent("button click", fragment.getResources().getResourceEntryName(view.getId()));

        } catch (Exception e) {
            // Steps finished before the exception stay applied; the remaining ones are skipped.
            com.crashlytics.android.Crashlytics.log("Crashed on onSomething");
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

}
