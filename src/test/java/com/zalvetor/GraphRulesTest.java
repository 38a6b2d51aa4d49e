/*
 * Checks, under Robolectric in landscape, the parts that plotting depends on. One helper builds
 * evaluator tokens directly and drives DoubleExpressionEvaluator through values, angle modes and
 * domain errors. Another builds keypad Input lists and serializes them as GraphActivity and
 * GraphFragment receive them, then compares the value each one yields at the same x. The remaining
 * tests measure a GraphView at 400 by 300 pixels to check its scale, x step and visible-point
 * search, then draw it to check that the curve breaks where the expression has no value.
 */
package com.zalvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathMeasure;
import android.view.View;

import com.zalvetor.BaseCalcFragment.ButtonType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** What plotting rests on: the double evaluator, the two input parsers and GraphView's window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GraphRulesTest {

    /** Tokens for DoubleExpressionEvaluator: numbers, "X", operators, functions, brackets. */
    private static List<Obj> tokens(Object... parts) {
        List<Obj> list = new ArrayList<>();
        for (Object part : parts) {
            // "X" becomes the variable token, and the value passed to evaluate takes its place: 2
            // + X × 4 at 3 gives 14.
            if ("X".equals(part)) {
                list.add(new Obj(0.0, true));
            } else if ("(".equals(part) || ")".equals(part)) {
                list.add(new Obj("(".equals(part) ? ID.OPEN_P : ID.CLOSE_P));
            } else if (part instanceof String) {
                list.add(new Obj(Double.parseDouble((String) part)));
            } else {
                ID id = (ID) part;
                // IDs whose names start with FUNC_ become function tokens. Every other ID becomes
                // an operator token, such as ADD, POWER or FACTORIAL.
                list.add(new Obj(id.name().startsWith("FUNC_") ? ID.FUNCTION : ID.OPERATOR, id));
            }
        }
        return list;
    }

    private static DoubleExpressionEvaluator evaluator(boolean radians, Object... parts) {
        DoubleExpressionEvaluator evaluator = new DoubleExpressionEvaluator();
        evaluator.radians = radians;
        // toPostfix runs once, and the same evaluator can then be evaluated at several x, as root
        // is at 4 and at -4.
        evaluator.toPostfix(tokens(parts));
        return evaluator;
    }

    @Test
    public void doubleEvaluatorFunctionsAngleModeAndDomainErrors() throws Exception {
        assertEquals(14.0, evaluator(true, "2", ID.ADD, "X", ID.MULTIPLY, "4").evaluate(3), 1e-12);
        // With radians false, angles are in degrees: sin 30 gives 0.5, and arcsin 1 comes back as
        // 90.
        assertEquals(0.5, evaluator(false, ID.FUNC_SIN, "X").evaluate(30), 1e-12);
        assertEquals(1.0, evaluator(true, ID.FUNC_SIN, "X").evaluate(Math.PI / 2), 1e-12);
        assertEquals(90.0, evaluator(false, ID.FUNC_ARCSIN, "X").evaluate(1), 1e-12);
        assertEquals(Math.sinh(1), evaluator(false, ID.FUNC_HSIN, "X").evaluate(1), 1e-12);
        assertEquals(120.0, evaluator(true, "X", ID.FACTORIAL).evaluate(5), 0);
        assertEquals(8.0, evaluator(true, "X", ID.POWER, "3").evaluate(2), 0);
        DoubleExpressionEvaluator root = evaluator(true, ID.FUNC_SQRT, "X");
        assertEquals(2.0, root.evaluate(4), 0);
        // A domain error may come back as null or as NaN, and either one counts as no value.
        assertTrue(root.evaluate(-4) == null || root.evaluate(-4).isNaN());
        DoubleExpressionEvaluator log = evaluator(true, ID.FUNC_LN, "X");
        assertTrue(log.evaluate(-1) == null || log.evaluate(-1).isNaN());
        // numbers side by side never reduce: no value, and no endless loop
        DoubleExpressionEvaluator sideBySide = evaluator(true, "2", "X");
        // Running on another thread with a 30 second limit makes a loop that never ends fail by
        // timeout instead of hanging the run.
        assertNull(CompletableFuture.supplyAsync(() -> sideBySide.evaluate(1)).get(30, TimeUnit.SECONDS));
    }

    /** Inputs as the keypad makes them: a sign before each number, constant and bracket. */
    private static List<Input> inputs(Object... parts) {
        List<Input> list = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String) {
                String number = (String) part;
                // The sign's data carries the number's sign, -1 or 1, and the digits follow
                // without the minus, so "-2.5" becomes SIGN(-1), 2, DOT, 5.
                list.add(new Input(ButtonType.SIGN, ID.SIGN, number.startsWith("-") ? -1 : 1));
                for (char c : number.replace("-", "").toCharArray()) {
                    list.add(c == '.' ? new Input(ButtonType.DOT, ID.DOT)
                            : new Input(ButtonType.DIGIT, ID.valueOf("DIGIT_" + c)));
                }
            } else if (part instanceof Object[]) {
                // A two-element array pairs a sign value with a constant or the variable, giving
                // the signed input the keypad puts before it.
                Object[] signed = (Object[]) part;
                list.add(new Input(ButtonType.SIGN, ID.SIGN, (Integer) signed[0]));
                list.add(input((ID) signed[1]));
            } else {
                list.add(input((ID) part));
            }
        }
        return list;
    }

    private static Input input(ID id) {
        switch (id) {
            // Constants, brackets and fraction parts each get their own button type, and every
            // other ID is treated as an operator key.
            case PI: case E: case ANSWER: case MEMORY: case VARIABLE:
                return new Input(ButtonType.CONST, id);
            case OPEN_NUMERATOR: case OPEN_DENUMERATOR: case OPEN_P:
                return new Input(ButtonType.OPEN, id);
            case CLOSE_NUMERATOR: case CLOSE_DENUMERATOR: case CLOSE_P:
                return new Input(ButtonType.CLOSE, id);
            default:
                return new Input(ButtonType.OP, id);
        }
    }

    private static String serialize(List<Input> inputs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(inputs);
        out.close();
        // ISO-8859-1 maps each byte to one char, so the serialized bytes survive intact as the
        // String both graph screens take.
        return bytes.toString("ISO-8859-1");
    }

    /** The value at x of the inputs as GraphActivity and as GraphFragment read them. */
    private static double[] plotted(List<Input> in, double x) throws Exception {
        GraphActivity activity = new GraphActivity();
        // The answer is set to 4, matching the 4 given to GraphFragment.newInstance, so both
        // readers give ANSWER the value that the expected -π + 2×4 - 1 needs.
        activity.answer = 4;
        assertTrue(activity.loadInputList(serialize(in)));
        DoubleExpressionEvaluator evaluator = new DoubleExpressionEvaluator();
        evaluator.toPostfix(activity.expressionList);

        GraphFragment fragment = GraphFragment.newInstance(serialize(in), 4, 0);
        KingCalcActivity host = Robolectric.setupActivity(KingCalcActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        GraphView view = (GraphView) fragment.getView();
        // The view is measured at an exact 400 by 300 size before evaluateAt is called on it.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        return new double[] {evaluator.evaluate(x), view.evaluateAt(x)};
    }

    @Test
    public void inputParsersOnSignedNumbersConstantsAndFractions() throws Exception {
        Object[] minusX = {-1, ID.VARIABLE};
        Object[] plusX = {1, ID.VARIABLE};
        Object[] minusPi = {-1, ID.PI};
        Object[] plusAns = {1, ID.ANSWER};
        // -2.5 × (+X) at x = 2 gives -5 through both readers.
        double[] signed = plotted(inputs("-2.5", ID.MULTIPLY, plusX), 2);
        assertEquals(-5.0, signed[0], 1e-12);
        assertEquals(-5.0, signed[1], 1e-12);
        double[] constants = plotted(inputs(minusPi, ID.ADD, "2", plusAns, ID.ADD, minusX), 1);
        assertEquals(-Math.PI + 8 - 1, constants[0], 1e-12);
        assertEquals(-Math.PI + 8 - 1, constants[1], 1e-12);
        // The whole 1 plus the fraction 1/2 makes 1.5, and times X at 2 that gives 3. So the mixed
        // number is read as a sum, not as 11 over 2.
        double[] fraction = plotted(inputs("1", ID.OPEN_NUMERATOR, "1", ID.CLOSE_NUMERATOR,
                ID.OPEN_DENUMERATOR, "2", ID.CLOSE_DENUMERATOR, ID.MULTIPLY, plusX), 2);
        assertEquals(3.0, fraction[0], 1e-12);
        assertEquals(3.0, fraction[1], 1e-12);
    }

    @Test
    public void graphViewScaleAndVisiblePointSearch() {
        GraphView view = new GraphView(RuntimeEnvironment.getApplication());
        view.setExpression(tokens(ID.FUNC_SQRT, "(", "X", ID.SUBTRACT, "40", ")"));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // nothing within the first window around 0: the search widens to scale 100 and steps out
        assertEquals(100f, view.scale, 0);
        assertTrue(view.centerX >= 40);
        // At scale 100 the x step is 100/600 of a unit.
        assertEquals(100f / 600, view.xStep, 1e-6);

        view.scale = 30;
        view.updateScale();
        // The x step does not follow one ratio across scales: 30 gives 30/2000, 100 gives 100/600
        // and 1000 gives 0.6.
        assertEquals(30f / 2000, view.xStep, 1e-7);
        // yRange is the scale times the 300/400 ratio of height to width, which is 22.5 at scale
        // 30.
        assertEquals(30f * 300 / 400, view.yRange, 1e-4);
        view.scale = 1000;
        view.updateScale();
        assertEquals(0.6f, view.xStep, 0);

        GraphView nowhere = new GraphView(RuntimeEnvironment.getApplication());
        nowhere.setExpression(tokens(ID.FUNC_SQRT, "(", "X", ID.SUBTRACT, "1000", ")"));
        nowhere.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // sqrt(X - 1000) has no point the search reaches, so findVisiblePoint returns false and
        // centerX stays at 0.
        assertFalse(nowhere.findVisiblePoint());
        assertEquals(0f, nowhere.centerX, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void curveBreaksWhereItHasNoValue() {
        GraphView view = new GraphView(RuntimeEnvironment.getApplication());
        view.setExpression(tokens(ID.FUNC_SQRT, "(", "X", ID.MULTIPLY, "X", ID.SUBTRACT, "4", ")"));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.centerX = 0;
        view.centerY = 0;
        // With the NATIVE graphics mode declared on this test, drawing builds a real Path that
        // PathMeasure can walk.
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // no value between -2 and 2: one piece of curve on each side
        PathMeasure pieces = new PathMeasure(view.curvePath, false);
        // PathMeasure starts on the first contour, so the count begins at 1 and each nextContour
        // call adds one more.
        int count = 1;
        while (pieces.nextContour()) {
            count++;
        }
        assertEquals(2, count);
    }
}
