/*
 * Evaluates a tokenized expression in double arithmetic for many values of a variable: toPostfix
 * converts the infix tokens once into outputQueue by the shunting-yard method, and each
 * evaluate(x) call reduces a copy of that queue after writing x into every variable token, leaving
 * outputQueue ready for the next call. toPostfix must therefore run before evaluate. A NaN result
 * from an operator or function, a reduction pass that makes no progress, or too few operands
 * yields null.
 */
package com.zalvetor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class DoubleExpressionEvaluator {
    LinkedList outputQueue;
    Stack operatorStack;
    boolean radians;

    public DoubleExpressionEvaluator() {
        this.outputQueue = new LinkedList();
        this.operatorStack = new Stack();
        this.radians = true;
    }

    /**
     * LOG uses Math.log10 and LOG2 divides natural logs, so 8 gives about 3; an unmatched function
     * yields 0.0.
     */
    private double applyFunction(ID operator, double operand1) {
        // Degree mode converts with Math.toRadians, but not for hyperbolic functions, which take no
        // angle; inverse functions convert their result with Math.toDegrees.
        double angle = !this.radians ? Math.toRadians(operand1) : operand1;
        switch (operator) {
            case FUNC_SIN:
                return Math.sin(angle);
            case FUNC_COS:
                return Math.cos(angle);
            case FUNC_TAN:
                return Math.tan(angle);
            case FUNC_ARCSIN:
                if (this.radians) {
                    return Math.asin(operand1);
                }
                return Math.toDegrees(Math.asin(operand1));
            case FUNC_ARCOS:
                if (this.radians) {
                    return Math.acos(operand1);
                }
                return Math.toDegrees(Math.acos(operand1));
            case FUNC_ARCTAN:
                if (this.radians) {
                    return Math.atan(operand1);
                }
                return Math.toDegrees(Math.atan(operand1));
            case FUNC_HSIN:
                return Math.sinh(operand1);
            case FUNC_HCOS:
                return Math.cosh(operand1);
            case FUNC_HTAN:
                return Math.tanh(operand1);
            case FUNC_LN:
                return Math.log(operand1);
            case FUNC_LOG:
                return Math.log10(operand1);
            case FUNC_SQRT:
                return Math.sqrt(operand1);
            case FUNC_CUBED_ROOT:
                return Math.cbrt(operand1);
            case FUNC_QUAD_ROOT:
                return Math.pow(operand1, 0.25d);
            case FUNC_ABS:
                return Math.abs(operand1);
            case FUNC_LOG2:
                return Math.log(operand1) / Math.log(2.0d);
            case FUNC_FLOOR:
                return Math.floor(operand1);
            case FUNC_CEIL:
                return Math.ceil(operand1);
            default:
                return 0.0d;
        }
    }

    private Double applyOperator(ID operator, double operand1, double operand2) {
        switch (operator) {
            case ADD:
                return operand1 + operand2;
            case SUBTRACT:
                return operand1 - operand2;
            case MULTIPLY:
                return operand1 * operand2;
            case DIVIDE:
                return operand1 / operand2;
            case POWER:
                return Math.pow(operand1, operand2);
            case PERCENTAGE:
                // Same value as a × b / 100: 200 and 10 give 20.
                return ((operand1 * operand2) / 100.0d);
            case MOD:
                // Java's % keeps the dividend's sign, so -7 mod 3 is -1 and 7 mod -3 is 1.
                return operand1 % operand2;
            case FACTORIAL:
                return factorial(operand1);
            default:
                return null;
        }
    }

    /**
     * Multiplies 1, 2, … while i ≤ l, so 5.5 gives 5! = 120 and any l below 1, or NaN, gives 1;
     * from 171 on the product overflows and the loop stops with infinity.
     */
    public double factorial(double l) {
        double value = 1.0d;
        for (int i = 1; i <= l; i++) {
            value *= i;
            if (Double.isInfinite(value)) {
                break;
            }
        }
        return value;
    }

    /**
     * Same conversion as in BigExpressionEvaluator: operators pop higher-priority tops, or equal
     * ones when left-associative, a closing parenthesis empties back to its opening one, a
     * function whose argument closed is queued unless the next token outranks it, and tokens of
     * other types are dropped.
     */
    public void toPostfix(List infixExpression) {
        this.outputQueue.clear();
        this.operatorStack.clear();
        ListIterator lit = infixExpression.listIterator();
        while (lit.hasNext()) {
            Obj c = (Obj) lit.next();
            if (c.type == ID.NUMBER) {
                this.outputQueue.add(c);
            } else if (c.type != ID.FUNCTION && c.type != ID.OPEN_P) {
                if (c.type == ID.OPERATOR) {
                    while (!this.operatorStack.empty()) {
                        Obj currentTopOfStack = (Obj) this.operatorStack.pop();
                        if (c.type != ID.OPERATOR || c.priority >= currentTopOfStack.priority && (c.priority != currentTopOfStack.priority || !c.leftAssoc)) {
                            this.operatorStack.push(currentTopOfStack);
                            break;
                        }
                        this.outputQueue.add(currentTopOfStack);
                    }
                    this.operatorStack.push(c);
                } else if (c.type == ID.CLOSE_P) {
                    while (!this.operatorStack.isEmpty()) {
                        Obj o = (Obj) this.operatorStack.pop();
                        if (o.type == ID.OPERATOR || o.type == ID.FUNCTION) {
                            this.outputQueue.add(o);
                        }
                        if (o.type == ID.OPEN_P) {
                            break;
                        }
                    }
                    // lit.previous() undoes the peek so the next token is still handled by the
                    // main loop.
                    if (!this.operatorStack.isEmpty() && ((Obj) this.operatorStack.peek()).type == ID.FUNCTION) {
                        if (lit.hasNext()) {
                            if (((Obj) lit.next()).priority <= ((Obj) this.operatorStack.peek()).priority) {
                                this.outputQueue.add(this.operatorStack.pop());
                            }
                            lit.previous();
                        } else {
                            this.outputQueue.add(this.operatorStack.pop());
                        }
                    }
                }
            } else {
                this.operatorStack.push(c);
            }
        }
        // Leftover stack tokens, unmatched open parentheses among them, are appended in pop order.
        while (!this.operatorStack.empty()) {
            this.outputQueue.add(this.operatorStack.pop());
        }
    }

    /**
     * Works on a copy so outputQueue survives for the next x, but LinkedList.clone copies only the
     * list: setting dvalue writes into the token objects outputQueue shares, so each call
     * overwrites them with its own x and two calls must not overlap.
     */
    public Double evaluate(double x) {
        LinkedList clone = (LinkedList) this.outputQueue.clone();
        Iterator it = clone.iterator();
        while (it.hasNext()) {
            Obj o = (Obj) it.next();
            if (o.isVariable) {
                o.dvalue = x;
            }
        }
        try {
            // Each pass reduces the first operator or function found and restarts from the front;
            // 2 x * with x = 3 becomes 6 in one pass.
            while (clone.size() > 1) {
                ListIterator lit = clone.listIterator();
                int size = clone.size();
                while (lit.hasNext()) {
                    Obj o = (Obj) lit.next();
                    if (o.type == ID.NUMBER) {
                        continue;
                    }
                    if (o.type == ID.OPERATOR) {
                        int i = lit.previousIndex();
                        Obj o1;
                        Obj o2;
                        double result;
                        // Factorial takes one operand and an unused 0.0; an infinite factorial is
                        // returned at once as the whole result, skipping the remaining tokens,
                        // while other infinities stay in the list.
                        if (o.op == ID.FACTORIAL) {
                            o2 = (Obj) clone.remove(i - 1);
                            result = applyOperator(o.op, o2.dvalue, 0.0d);
                            if (Double.isInfinite(result)) {
                                return result;
                            }
                            if (Double.isNaN(result)) {
                                return null;
                            }
                            clone.set(i - 1, new Obj(result));
                        } else if (o.op == ID.PERCENTAGE) {
                            o1 = (Obj) clone.get(i - 2);
                            o2 = (Obj) clone.remove(i - 1);
                            result = applyOperator(o.op, o1.dvalue, o2.dvalue);
                            if (Double.isNaN(result)) {
                                return null;
                            }
                            // when followed by a multiplication the base is replaced by one
                            if (((Obj) clone.get(i)).op == ID.MULTIPLY) {
                                clone.set(i - 2, new Obj(1.0d));
                            }
                            clone.set(i - 1, new Obj(result));
                        } else {
                            // Removing the right operand first keeps i - 2 on the left one; the
                            // operator then slides into i - 2 and is overwritten, so 6 3 - becomes
                            // 3.
                            o2 = (Obj) clone.remove(i - 1);
                            o1 = (Obj) clone.remove(i - 2);
                            result = applyOperator(o.op, o1.dvalue, o2.dvalue);
                            if (Double.isNaN(result)) {
                                return null;
                            }
                            clone.set(i - 2, new Obj(result));
                        }
                        break;
                    }
                    if (o.type == ID.FUNCTION) {
                        int i = lit.previousIndex();
                        Obj o2 = (Obj) clone.remove(i - 1);
                        double result = applyFunction(o.op, o2.dvalue);
                        // A function giving NaN, such as sqrt of -1 or ln of a negative number,
                        // ends evaluation with null.
                        if (!Double.isNaN(result)) {
                            clone.set(i - 1, new Obj(result));
                            break;
                        }
                        return null;
                    }
                }
                // A pass that reduces nothing leaves numbers side by side, which no pass can join.
                if (clone.size() == size) {
                    return null;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        // An empty token list yields null.
        if (clone.size() == 0) {
            return null;
        }
        return ((Obj) clone.getFirst()).dvalue;
    }
}
