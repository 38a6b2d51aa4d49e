/*
 * Checks the exact-decimal evaluator and Decimal without Android. Tokens are built by hand as
 * numbers, operators, functions and brackets, passed to BigExpressionEvaluator, and the result is
 * compared as text. The tests cover precedence and associativity, powers and factorial, and
 * percent. They also cover the results of division by zero and domain errors, function accuracy,
 * and Decimal's display and grouping.
 */
package com.zalvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvetor.math.Decimal;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The arithmetic the keypad rests on: BigExpressionEvaluator and com.zalvetor.math. */
public class MathRulesTest {

    /** Tokens as buildTokens makes them: numbers, operators, functions and brackets. */
    static List<Obj> tokens(Object... parts) {
        List<Obj> list = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String && part.equals("(")) {
                list.add(new Obj(ID.OPEN_P));
            } else if (part instanceof String && part.equals(")")) {
                list.add(new Obj(ID.CLOSE_P));
            } else if (part instanceof String) {
                list.add(new Obj(new Decimal((String) part)));
            } else if (((ID) part).name().startsWith("FUNC_")) {
                list.add(new Obj(ID.FUNCTION, (ID) part));
            } else {
                list.add(new Obj(ID.OPERATOR, (ID) part));
            }
        }
        return list;
    }

    static String eval(Object... parts) {
        Decimal result = new BigExpressionEvaluator().evaluate(tokens(parts), false);
        // A null result, as for an unfinished expression, stays null instead of being printed.
        return result == null ? null : result.toString();
    }

    @Test
    public void precedenceAndAssociativity() {
        assertEquals("14", eval("2", ID.ADD, "3", ID.MULTIPLY, "4"));
        assertEquals("20", eval("(", "2", ID.ADD, "3", ")", ID.MULTIPLY, "4"));
        // Subtraction and division group from the left, so 8-3-2 = 3 and 16/4/2 = 2. Power groups
        // from the right, so 2^3^2 is 2^9 = 512, not 64.
        assertEquals("3", eval("8", ID.SUBTRACT, "3", ID.SUBTRACT, "2"));
        assertEquals("2", eval("16", ID.DIVIDE, "4", ID.DIVIDE, "2"));
        assertEquals("512", eval("2", ID.POWER, "3", ID.POWER, "2"));
        assertEquals("1", eval("7", ID.MOD, "3"));
        // The remainder takes the sign of the dividend, so -7 mod 4 is -3, not 1.
        assertEquals("-3", eval("-7", ID.MOD, "4"));
    }

    @Test
    public void powerAndFactorial() {
        assertEquals("1024", eval("2", ID.POWER, "10"));
        assertEquals("0.5", eval("2", ID.POWER, "-1"));
        // A negative base works with a negative whole exponent: (-2)^-2 = 1/4 and (-2)^-3 = -1/8.
        assertEquals("0.25", eval("-2", ID.POWER, "-2"));
        assertEquals("-0.125", eval("-2", ID.POWER, "-3"));
        assertEquals("120", eval("5", ID.FACTORIAL));
        // Factorial binds tighter than addition, so 2 + 4! gives 26.
        assertEquals("26", eval("2", ID.ADD, "4", ID.FACTORIAL));
        BigExpressionEvaluator evaluator = new BigExpressionEvaluator();
        assertEquals("1", evaluator.factorial(Decimal.ZERO).toString());
        // factorial returns 1 both for zero and for a negative input.
        assertEquals("1", evaluator.factorial(new Decimal("-3")).toString());
    }

    @Test
    public void percent() {
        // After + or -, the percent is of the left operand, so 200 + 10% = 220 and 200 - 10% =
        // 180. After × it is a plain hundredth, so 200 × 10% = 20.
        assertEquals("220", eval("200", ID.ADD, "10", ID.PERCENTAGE));
        assertEquals("180", eval("200", ID.SUBTRACT, "10", ID.PERCENTAGE));
        assertEquals("20", eval("200", ID.MULTIPLY, "10", ID.PERCENTAGE));
    }

    @Test
    public void divisionByZeroAndDomainErrorsGiveOtherKinds() {
        Decimal infinity = new BigExpressionEvaluator().evaluate(tokens("1", ID.DIVIDE, "0"), false);
        // 1/0 gives a Decimal of kind 1 printed as Infinity, while 0/0 and sqrt(-4) print NaN.
        // Only the missing operand in 2 + yields null.
        assertEquals(1, infinity.getKind());
        assertEquals("Infinity", infinity.toString());
        Decimal nan = new BigExpressionEvaluator().evaluate(tokens("0", ID.DIVIDE, "0"), false);
        assertEquals("NaN", nan.toString());
        Decimal root = new BigExpressionEvaluator().evaluate(tokens(ID.FUNC_SQRT, "-4"), false);
        assertEquals("NaN", root.toString());
        assertNull(eval("2", ID.ADD));
    }

    @Test
    public void functionsLeaveOnlyTinyErrors() {
        Decimal sin = new BigExpressionEvaluator().evaluate(tokens(ID.FUNC_SIN, "30"), false);
        // sin 30 in degrees only has to come within 1e-15 of 0.5.
        assertTrue(sin.subtract(new Decimal("0.5")).abs().lessThan(new Decimal("0.000000000000001")));
        assertEquals("3", eval(ID.FUNC_LOG, "1000"));
        assertEquals("3", eval(ID.FUNC_CUBED_ROOT, "27"));
    }

    @Test
    public void longNumbersAndTinyRoundings() {
        // Long values show eight significant digits and an exponent, whether they are whole or
        // have a fraction.
        assertEquals("1.2345678e24", new Decimal("1234567890123456789012345").toString());
        assertEquals("1.2345678e21", new Decimal("1234567890123456789012.5").toString());
        // ceil and floor act on tiny fractions without rounding them away first: ceil 0.00001 is
        // 1, and floor -0.00001 is -1.
        assertEquals("1", eval(ID.FUNC_CEIL, "0.00001"));
        assertEquals("-1", eval(ID.FUNC_FLOOR, "-0.00001"));
        assertEquals("0", eval(ID.FUNC_FLOOR, "0.00001"));
    }

    @Test
    public void numberGrouping() {
        assertEquals("1,234,567", new Decimal("1234567").toGroupedString());
        // Only the whole part is grouped by threes. The sign stays in front and the fraction is
        // left as it is.
        assertEquals("-1,234,567.25", new Decimal("-1234567.25").toGroupedString());
        assertEquals("123.456789", new Decimal("123.456789").toGroupedString());
        assertEquals("999", new Decimal("999").toGroupedString());
    }
}
