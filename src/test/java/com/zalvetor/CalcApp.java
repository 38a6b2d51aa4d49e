/*
 * Drives the calculator activity under Robolectric for the tests. It builds and sets up the
 * activity, drains the main looper after each step so posted work has run, and reads back the
 * display state. start first clears BaseCalcFragment's mutable statics, so each test begins like a
 * new process. restart keeps those statics and the stored preferences. setting writes into the
 * default preferences, and tests call it before start.
 */
package com.zalvetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Starts the app as a new process would and presses its keys. */
final class CalcApp {
    final ActivityController<KingCalcActivity> controller;
    final KingCalcActivity activity;

    private CalcApp(ActivityController<KingCalcActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** A fresh start: the calculator's process-wide state is dropped first. */
    static CalcApp start() {
        resetStatics();
        return restart();
    }

    /** A start that keeps the stored settings and the process-wide state. */
    static CalcApp restart() {
        CalcApp app = new CalcApp(Robolectric.buildActivity(KingCalcActivity.class).setup());
        // Drains the work posted during setup, so the fragment and the display are ready when the
        // caller inspects them.
        idle();
        return app;
    }

    static void resetStatics() {
        try {
            for (Field field : BaseCalcFragment.class.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Final fields and Strings are left alone. Of the rest, ints become 0, booleans
                // become false and anything else becomes null.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == int.class ? (Object) 0
                            : field.getType() == boolean.class ? (Object) false : null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is stored before the next start reads it.
        editor.commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    BaseCalcFragment calc() {
        return (BaseCalcFragment) activity.getSupportFragmentManager().findFragmentByTag(BaseCalcFragment.TAG);
    }

    CalcApp press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle();
        }
        return this;
    }

    /** The expression as the display holds it: the key texts, without the +1 signs; a/b for fractions. */
    static String shown() {
        StringBuilder text = new StringBuilder();
        for (Object o : BaseCalcFragment.inputs) {
            Input input = (Input) o;
            // A SIGN input with data 1 is the plus the keypad puts before each number, so only
            // minus signs reach the text.
            if (input.type == BaseCalcFragment.ButtonType.SIGN && input.data == 1) {
                continue;
            }
            // A space keeps a mixed number's whole part apart from the digits of its numerator
            // that follow.
            if (input.id == ID.OPEN_NUMERATOR && text.length() > 0 && Character.isDigit(text.charAt(text.length() - 1))) {
                text.append(' ');
            }
            // CLOSE_NUMERATOR prints as the fraction bar, and an input with no id adds nothing.
            text.append(input.id == ID.CLOSE_NUMERATOR ? "/" : input.id == null ? "" : input.id.str());
        }
        return text.toString();
    }

    /** The line under the display. */
    String extra() {
        return ((TextView) activity.findViewById(R.id.displayExtra)).getText().toString();
    }

    String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
