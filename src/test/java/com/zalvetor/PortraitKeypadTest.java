/*
 * Drives the portrait calculator through CalcApp by pressing key ids in order, then checks the
 * text CalcApp.shown() returns, the text of app.extra() and the labels of keys. Each test starts
 * its own app with CalcApp.start(). Tests that need a setting call CalcApp.setting before start.
 * Expected strings are compared exactly, including the spaces and the × sign around operators.
 * Messages are looked up from string resources, so the checks hold in any language those resources
 * provide.
 */
package com.zalvetor;

import static com.zalvetor.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The portrait keypad, pressed through the running app. */
@RunWith(RobolectricTestRunner.class)
public class PortraitKeypadTest {

    /**
     * Resolves a message id against the started activity, so the expected text comes from the same
     * resources the app shows.
     */
    private static String text(CalcApp app, int resId) {
        return app.activity.getString(resId);
    }

    @Test
    public void arithmetic() {
        CalcApp app = CalcApp.start();
        // The multiply is done first, so 12 + 3 × 4 gives 24, and this result shows as a preview
        // before equals is pressed.
        app.press(button1, button2, buttonPlus, button3, buttonMultiply, button4);
        assertEquals("= 24", app.extra());
        app.press(buttonEquals);
        assertEquals("24", CalcApp.shown());

        // Backspace removes the trailing 9, leaving (2 + 3) × 1.5; the sign key and equals then
        // give -7.5, the negative of 5 × 1.5.
        app.press(buttonClear, buttonOpenBracket, button2, buttonPlus, button3, buttonCloseBracket,
                buttonMultiply, button1, buttonDot, button5, button9, buttonBackspace);
        assertEquals("(2 + 3) × 1.5", CalcApp.shown());
        app.press(buttonSign, buttonEquals);
        assertEquals("-7.5", CalcApp.shown());

        app.press(buttonClear, button7, buttonDivide, button2, buttonEquals);
        assertEquals("3.5", CalcApp.shown());
        // A result with a decimal part turns the equals key's label into the view-as-fraction
        // text.
        assertEquals(text(app, R.string.VIEW_AS_FRACTION), app.label(buttonEquals));
    }

    @Test
    public void wrongKeyOrdersShowTheirMessages() {
        CalcApp app = CalcApp.start();
        // The presses build on one another. For example, the open bracket typed before the refused
        // close stays open, so 2 and equals then fail on the open parenthesis.
        app.press(buttonPlus);
        assertEquals(text(app, R.string.CANT_ADD_OPERATOR), app.extra());
        app.press(buttonCloseBracket);
        assertEquals(text(app, R.string.CANT_CLOSE_NO_OPEN_PARENTHESESS), app.extra());
        app.press(buttonOpenBracket, buttonCloseBracket);
        assertEquals(text(app, R.string.CANT_CLOSE_PARENTHESES_AFTER_OPEN), app.extra());
        app.press(button2, buttonEquals);
        assertEquals(text(app, R.string.CANT_SOLVE_OPEN_PARENTHESES), app.extra());
        app.press(buttonDot, buttonDot);
        assertEquals(text(app, R.string.CANT_ADD_ANOTHER_DOT), app.extra());
        // After clear, the memory key with nothing stored shows its message and adds nothing to
        // the entry.
        app.press(buttonClear, buttonMem);
        assertEquals(text(app, R.string.MEM_EMPTY), app.extra());
        assertEquals("", CalcApp.shown());
    }

    @Test
    public void fractions() {
        CalcApp app = CalcApp.start();
        // The fraction key, a numerator, equals and a denominator build 1/2; moving the cursor
        // right leaves the fraction before plus is typed.
        app.press(buttonFraction, button1, buttonEquals, button2, moveCursorRightButton,
                buttonPlus, buttonFraction, button1, buttonEquals, button4);
        assertEquals("1/2 + 1/4", CalcApp.shown());
        // The first equals adds the fractions to 3/4, and a further equals shows the same value as
        // the decimal 0.75.
        app.press(buttonEquals);
        assertEquals("3/4", CalcApp.shown());
        app.press(buttonEquals);
        assertEquals("0.75", CalcApp.shown());

        app.press(buttonClear, button7, buttonDivide, button4, buttonEquals);
        assertEquals("1.75", CalcApp.shown());
        // Each equals press cycles the form of 7 ÷ 4: 1.75, the mixed 1 3/4, the improper 7/4,
        // then back to 1.75. The key's label names the form the next press will give.
        app.press(buttonEquals);
        assertEquals("1 3/4", CalcApp.shown());
        assertEquals(text(app, R.string.IMPROPER_FRACTION), app.label(buttonEquals));
        app.press(buttonEquals);
        assertEquals("7/4", CalcApp.shown());
        app.press(buttonEquals);
        assertEquals("1.75", CalcApp.shown());
    }

    @Test
    public void percent() {
        CalcApp app = CalcApp.start();
        // 10% after 200 + is taken as 10 percent of 200, so the sum is 200 + 20 = 220.
        app.press(button2, button0, button0, buttonPlus, button1, button0, buttonPercentage, buttonEquals);
        assertEquals("220", CalcApp.shown());
    }

    @Test
    public void casioPercent() {
        // With this setting the percent key completes the sum without equals. A following plus and
        // equals then give 420, which is the shown 220 plus the first operand 200.
        CalcApp.setting("casioStylePercentage", true);
        CalcApp app = CalcApp.start();
        app.press(button2, button0, button0, buttonPlus, button1, button0, buttonPercentage);
        assertEquals("220", CalcApp.shown());
        app.press(buttonPlus, buttonEquals);
        assertEquals("420", CalcApp.shown());
    }

    @Test
    public void memoryKeys() {
        CalcApp app = CalcApp.start();
        // Storing 5 reports the value with the saved message. M then appears in the entry, and
        // clearing memory is refused while the entry uses it.
        app.press(button5, buttonSetMem);
        assertEquals("5 " + text(app, R.string.MEMORY_SAVED), app.extra());
        app.press(buttonClear, button2, buttonPlus, buttonMem);
        assertEquals("2 + M", CalcApp.shown());
        app.press(buttonClearMem);
        assertEquals(text(app, R.string.CANT_CLEAR_MEM_WHILE_IN_USE), app.extra());
        app.press(buttonEquals);
        assertEquals("7", CalcApp.shown());
        // Once equals has replaced the entry with 7, memory is no longer in use and clearing it
        // succeeds.
        app.press(buttonClearMem);
        assertEquals(text(app, R.string.MEMORY_CLEARED), app.extra());
    }

    @Test
    public void casioMemoryKeys() {
        // The same setting key also switches the memory keys to their M+, M- and MRC labels.
        CalcApp.setting("casioStylePercentage", true);
        CalcApp app = CalcApp.start();
        assertEquals("M+ M- MRC", app.label(buttonMemPlus) + " " + app.label(buttonMemMinus) + " " + app.label(buttonMRC));
        // 5 M+ then 2 M- leaves 3 in memory. The first MRC recalls it and lights the indicator;
        // the second shows 0 and empties the indicator.
        app.press(button5, buttonMemPlus, button2, buttonMemMinus, buttonMRC);
        assertEquals("3", CalcApp.shown());
        assertEquals("M", app.label(memIndicator));
        app.press(buttonMRC);
        assertEquals("0", CalcApp.shown());
        assertEquals("", app.label(memIndicator));
    }

    @Test
    public void ansSquareAndRoot() {
        CalcApp app = CalcApp.start();
        // The answer key stays hidden until a first result exists.
        assertEquals(View.GONE, app.activity.findViewById(buttonAns).getVisibility());
        app.press(button3, buttonPower2, buttonEquals);
        assertEquals("9", CalcApp.shown());
        assertEquals(View.VISIBLE, app.activity.findViewById(buttonAns).getVisibility());
        // Ans holds the last result 9, so √9 gives 3.
        app.press(buttonSqrt, buttonAns, buttonEquals);
        assertEquals("3", CalcApp.shown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void displaySizeCursorAndScrolling() {
        CalcApp app = CalcApp.start();
        View frame = app.activity.findViewById(frameLayout);
        ImageView sizeKey = app.activity.findViewById(buttonDisplaySize);
        // The size key toggles the display frame's layout weight between 4 and 2 and swaps its
        // icon. The main looper is run for a second so timed work has finished before the values
        // are read.
        app.press(buttonDisplaySize);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4f, ((LinearLayout.LayoutParams) frame.getLayoutParams()).weight, 0);
        assertEquals(R.drawable.ic_arrow_compress_grey600_24dp, Shadows.shadowOf(sizeKey.getDrawable()).getCreatedFromResId());
        app.press(buttonDisplaySize);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2f, ((LinearLayout.LayoutParams) frame.getLayoutParams()).weight, 0);
        assertEquals(R.drawable.ic_arrow_expand_grey600_24dp, Shadows.shadowOf(sizeKey.getDrawable()).getCreatedFromResId());

        // cursorPos counts the spaces around operators, so "12 + 3" puts it at 6. One move left
        // skips the 3 and its leading space, landing at 4.
        app.press(button1, button2, buttonPlus, button3);
        assertEquals(6, BaseCalcFragment.cursorPos);
        app.press(moveCursorLeftButton);
        assertEquals(4, BaseCalcFragment.cursorPos);
        app.press(moveCursorRightButton);
        assertEquals(6, BaseCalcFragment.cursorPos);
        DisplayEditor display = app.calc().display;
        // A tap near the left edge, with down and up 50 ms apart, places the cursor at the start
        // of the entry.
        touch(display, MotionEvent.ACTION_DOWN, 10, 0);
        touch(display, MotionEvent.ACTION_UP, 10, 50);
        assertEquals(0, BaseCalcFragment.cursorPos);

        app.press(buttonClear);
        // Thirty sevens are wider than the display, so it scrolls to keep the end in view and
        // scrollOffset becomes positive.
        for (int i = 0; i < 30; i++) {
            app.press(button7);
        }
        int end = display.scrollOffset;
        assertTrue(end > 0);
        // Dragging from x 200 to x 300 moves the text back by 100 px. The up event is at the same
        // x as the last move, so it adds no further scroll.
        touch(display, MotionEvent.ACTION_DOWN, 200, 0);
        touch(display, MotionEvent.ACTION_MOVE, 250, 100);
        touch(display, MotionEvent.ACTION_MOVE, 300, 200);
        touch(display, MotionEvent.ACTION_UP, 300, 800);
        assertEquals(end - 100, display.scrollOffset);
    }

    /**
     * Sends one touch at x, 70% of the way down the view, with its event time `later` ms after its
     * down time, then idles so the handlers finish.
     */
    private static void touch(View view, int action, float x, long later) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + later, action, x, view.getHeight() * 0.7f, 0));
        CalcApp.idle();
    }

    @Test
    public void offKeyLeavesTheApp() {
        CalcApp app = CalcApp.start();
        // The off key finishes the activity.
        app.press(buttonOff);
        assertTrue(app.activity.isFinishing());
    }
}
