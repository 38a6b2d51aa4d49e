/*
 * Drives the landscape layout of the app through key presses and reads the results from the
 * display. The tests cover scientific functions in degrees and radians, the pages the shift key
 * cycles through, and plotting from the keypad into a GraphView with its drag and zoom. They also
 * cover the glyphs drawn for a signed bracket in an exponent, and GraphActivity fed a serialized
 * input list by intent. Each test starts a fresh app through CalcApp.start.
 */
package com.zalvetor;

import static com.zalvetor.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

/** The scientific keypad, plotting and the graph screens, through the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LandscapeTest {

    private static double shownValue() {
        // Used where the result is irrational, so it is compared as a double with a tolerance
        // instead of as text.
        return Double.parseDouble(CalcApp.shown());
    }

    private static Fragment top(CalcApp app) {
        java.util.List<Fragment> fragments = app.activity.getSupportFragmentManager().getFragments();
        // The last fragment is taken as the screen on top: the graph after plotting, or the
        // settings after the long press.
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void scientificKeysInDegrees() {
        CalcApp app = CalcApp.start();
        assertEquals("DEG", app.label(degTypeDisplay));
        // In degree mode sin 30 is 0.5. No bracket is pressed, so the function takes the number
        // typed after it.
        app.press(buttonSin, button3, button0, buttonEquals);
        assertEquals(0.5, shownValue(), 1e-15);
        // log is base 10 here, so log 100 shows as 2, and ln of e shows as 1.
        app.press(buttonLog, button1, button0, button0, buttonEquals);
        assertEquals("2", CalcApp.shown());
        app.press(buttonLn, buttone, buttonEquals);
        assertEquals("1", CalcApp.shown());
        app.press(buttonCubedRoot, button2, button7, buttonEquals);
        assertEquals("3", CalcApp.shown());
        app.press(button5, buttonFactorial, buttonEquals);
        assertEquals("120", CalcApp.shown());
        app.press(button2, buttonPowerY, button1, button0, buttonEquals);
        assertEquals("1024", CalcApp.shown());
        app.press(button2, buttonPi, buttonEquals);
        assertEquals(2 * Math.PI, shownValue(), 1e-15);
        // π put inside 125 keeps 25 whole: 1π×25
        app.press(buttonClear, button1, button2, button5, moveCursorLeftButton, moveCursorLeftButton,
                buttonPi, buttonMultiply, buttonEquals);
        assertEquals(25 * Math.PI, shownValue(), 1e-13);
    }

    @Test
    public void radiansSetting() {
        // The setting is written before start, so the app loads radians with its settings.
        CalcApp.setting("angleType", "radians");
        CalcApp app = CalcApp.start();
        assertEquals("RAD", app.label(degTypeDisplay));
        // In radians, sin(π/2) shows as exactly 1.
        app.press(buttonSin, buttonOpenBracket, buttonPi, buttonDivide, button2, buttonCloseBracket, buttonEquals);
        assertEquals("1", CalcApp.shown());
    }

    @Test
    public void shiftKeyCyclesThePages() {
        CalcApp app = CalcApp.start();
        // One press shows the inverse page and a second shows the hyperbolic page. A third shows
        // the page with mod and the fourth root, and a fourth returns to sin.
        app.press(buttonShift);
        assertEquals("asin acos atan log\u2082", app.label(buttonASin) + " " + app.label(buttonACos)
                + " " + app.label(buttonATan) + " " + app.label(buttonLog2));
        app.press(buttonASin, button1, buttonEquals);
        assertEquals("90", CalcApp.shown());
        app.press(buttonShift);
        assertEquals("sinh cosh tanh abs", app.label(buttonSinh) + " " + app.label(buttonCosh)
                + " " + app.label(buttonTanh) + " " + app.label(buttonAbs));
        app.press(buttonSinh, button1, buttonEquals);
        assertEquals(Math.sinh(1), shownValue(), 1e-15);
        // On the third page, 23 mod 4 is 3 and the fourth root of 16 is 2.
        app.press(buttonShift, button2, button3, buttonMod, button4, buttonEquals);
        assertEquals("3", CalcApp.shown());
        app.press(buttonQuadRoot, button1, button6, buttonEquals);
        assertEquals("2", CalcApp.shown());
        // The third page also changes the background drawable of the mod key.
        assertEquals(R.drawable.watermelon_buttonshift3, org.robolectric.Shadows.shadowOf(
                app.activity.findViewById(buttonMod).getBackground()).getCreatedFromResId());
        app.press(buttonShift);
        assertEquals("sin", app.label(buttonSin));

        // A long press on the angle display opens the settings screen on top.
        app.activity.findViewById(degTypeDisplay).performLongClick();
        CalcApp.idle();
        assertTrue(top(app) instanceof SettingsFragment);
    }

    @Test
    public void plotOpensTheGraph() {
        CalcApp app = CalcApp.start();
        // In plot mode the x² key becomes X and the equals key becomes "go".
        app.press(buttonPlot);
        assertEquals("X", app.label(buttonPower2));
        assertEquals("go", app.label(buttonEquals));
        // X × X is plotted, giving 9 at x = 3.
        app.press(buttonPower2, buttonMultiply, buttonPower2, buttonEquals);
        GraphView graph = (GraphView) top(app).getView();
        assertEquals(9.0, graph.evaluateAt(3), 0);

        float centerX = graph.centerX;
        long t = SystemClock.uptimeMillis();
        // A drag of 100 pixels to the left over three events must move the centre.
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertNotEquals(centerX, graph.centerX, 0);
        float scale = graph.scale;
        // Zooming by 1.1 leaves the scale at 0.9 times its old value, within 1e-4.
        graph.zoom(1.1f);
        assertEquals(scale * 0.9f, graph.scale, 1e-4);

        app.activity.onBackPressed();
        CalcApp.idle();
        assertTrue(top(app) instanceof AppConfigFragment);
        // After going back to the calculator, pressing plot turns plot mode off, so equals shows
        // its usual text again.
        app.press(buttonPlot);
        assertEquals(app.activity.getString(R.string.EqualsButtonText), app.label(buttonEquals));
        // X put inside 125 keeps 25 whole: 1X×25
        app.press(buttonClear, buttonPlot, button1, button2, button5, moveCursorLeftButton, moveCursorLeftButton,
                buttonPower2, buttonMultiply, buttonEquals);
        // 1X×25 at x = 2 gives 50.
        assertEquals(50.0, ((GraphView) top(app).getView()).evaluateAt(2), 1e-12);
    }

    @Test
    public void minusBeforeABracketInAnExponentIsDrawn() throws Exception {
        CalcApp app = CalcApp.start();
        // Typing 2 ^ and then the sign key before a bracket must draw the minus, so the last text
        // on the tiles reads "2 - ( 3".
        app.press(button2, buttonPowerY, buttonSign, buttonOpenBracket, button3);
        // glyphCanvas is private in DisplayEditor, so reflection reaches the tiles whose canvases
        // record the drawn text.
        java.lang.reflect.Field field = DisplayEditor.class.getDeclaredField("glyphCanvas");
        field.setAccessible(true);
        StringBuilder drawn = new StringBuilder();
        for (Object tile : ((TiledCanvas) field.get(app.calc().display)).tiles) {
            ShadowCanvas canvas = Shadows.shadowOf(((CanvasTile) tile).canvas);
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                drawn.append(canvas.getDrawnTextEvent(i).text).append(' ');
            }
        }
        assertTrue(drawn.toString(), drawn.toString().endsWith("2 - ( 3 "));
    }

    @Test
    public void graphActivityShowsTheExpressionItIsGiven() {
        CalcApp app = CalcApp.start();
        app.press(buttonPlot, buttonPower2, buttonPlus, buttonPi, buttonEquals);
        // The graph fragment's arguments hold the serialized input list, which is passed to
        // GraphActivity as the inputList extra. X + π at 3 gives 3 + π.
        String serialized = top(app).getArguments().getString(GraphFragment.INPUT_KEY);
        Intent intent = new Intent(app.activity, GraphActivity.class)
                .putExtra("inputList", serialized).putExtra("mem", "0").putExtra("ans", "4");
        GraphActivity graphActivity = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();
        View content = graphActivity.findViewById(android.R.id.content);
        GraphView graph = (GraphView) ((android.view.ViewGroup) content).getChildAt(0);
        assertEquals(3 + Math.PI, graph.evaluateAt(3), 1e-12);

        Intent bad = new Intent(app.activity, GraphActivity.class)
                .putExtra("inputList", "not a list").putExtra("mem", "0").putExtra("ans", "0");
        // An input list that cannot be read leaves the content view empty, and an intent with no
        // extras still lets the activity start.
        GraphActivity empty = Robolectric.buildActivity(GraphActivity.class, bad).setup().get();
        assertEquals(0, ((android.view.ViewGroup) empty.findViewById(android.R.id.content)).getChildCount());
        assertNotNull(Robolectric.buildActivity(GraphActivity.class).setup().get());
    }
}
