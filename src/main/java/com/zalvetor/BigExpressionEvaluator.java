/*
 * Evaluates a list of infix tokens with Decimal arithmetic in two steps that share the instance's
 * fields: toPostfix rewrites the tokens in postfix order into outputQueue by the shunting-yard
 * method, parking operators, functions and open parentheses on operatorStack, and evaluateQueue
 * then reduces that queue in place to one value. evaluate runs both and sets the angle mode for
 * the trigonometric functions. Malformed input, such as an operator short of operands, comes back
 * as null.
 */
package com.zalvetor;

import com.zalvetor.math.Decimal;
import com.zalvetor.math.PrecisionMath;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class BigExpressionEvaluator {
    LinkedList outputQueue;
    Stack operatorStack;
    boolean radians;

    public BigExpressionEvaluator() {
        this.outputQueue = new LinkedList();
        this.operatorStack = new Stack();
        this.radians = true;
    }

    /**
     * Each outer pass scans from the front to the first operator or function, replaces it and its
     * operands with one number and breaks to restart; 2 3 4 * + becomes 2 12 + and then 14.
     */
    private Decimal evaluateQueue() {
        // Counts every token visited over all passes, so 1000 caps scanning work, not reductions.
        int steps = 0;
        try {
            while (this.outputQueue.size() > 1) {
                ListIterator lit = this.outputQueue.listIterator();
                while (lit.hasNext()) {
                    // give up on expressions that do not reduce
                    if (steps > 1000) {
                        return null;
                    }
                    steps++;
                    Obj o = (Obj) lit.next();
                    if (o.type == ID.NUMBER) {
                        // A pass that meets only numbers ends with no break, and the outer loop
                        // rescans the same list until the step limit returns null.
                        continue;
                    }
                    if (o.type == ID.OPERATOR) {
                        // Operands sit just before index i; after remove(i - 1) the operator
                        // slides into the freed slot and set overwrites it, so 5 ! becomes 120.
                        int i = lit.previousIndex();
                        Obj o1;
                        Obj o2;
                        Decimal result;
                        if (o.op == ID.FACTORIAL) {
                            o2 = (Obj) this.outputQueue.remove(i - 1);
                            result = applyOperator(o.op, o2.value, Decimal.ZERO);
                            this.outputQueue.set(i - 1, new Obj(result));
                        } else if (o.op == ID.PERCENTAGE) {
                            o1 = (Obj) this.outputQueue.get(i - 2);
                            o2 = (Obj) this.outputQueue.remove(i - 1);
                            result = applyOperator(o.op, o1.value, o2.value);
                            // when followed by a multiplication the base is replaced by one
                            if (((Obj) this.outputQueue.get(i)).op == ID.MULTIPLY) {
                                this.outputQueue.set(i - 2, new Obj(Decimal.ONE));
                            }
                            this.outputQueue.set(i - 1, new Obj(result));
                        } else {
                            // Removing the right operand first keeps i - 2 on the left one; 6 3 -
                            // becomes 3.
                            o2 = (Obj) this.outputQueue.remove(i - 1);
                            o1 = (Obj) this.outputQueue.remove(i - 2);
                            result = applyOperator(o.op, o1.value, o2.value);
                            this.outputQueue.set(i - 2, new Obj(result));
                        }
                        break;
                    }
                    if (o.type == ID.FUNCTION) {
                        int i = lit.previousIndex();
                        Obj o2 = (Obj) this.outputQueue.remove(i - 1);
                        Decimal result = applyFunction(o.op, o2.value);
                        // Only a result whose getKind() is 0 goes back into the queue; any other
                        // is returned at once as the whole expression's value, skipping the
                        // remaining tokens.
                        if (result.getKind() == 0) {
                            this.outputQueue.set(i - 1, new Obj(result));
                            break;
                        }
                        return result;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        if (this.outputQueue.size() == 0) {
            return null;
        }
        return ((Obj) this.outputQueue.getFirst()).value;
    }

    /**
     * Base-10 and base-2 logarithms are ln x over ln of the base, so log 100 = ln 100 / ln 10 = 2;
     * the cubed and fourth roots use PrecisionMath.pow with 1/3 and 0.25. An unmatched function
     * gives zero.
     */
    private Decimal applyFunction(ID operator, Decimal operand1) {
        // In degree mode the argument becomes x·π/180, so 90 becomes π/2; hyperbolic functions take
        // no angle and get the raw value. Inverse functions take the raw value and convert their
        // result instead.
        Decimal angle = !this.radians ? operand1.multiply(PrecisionMath.PI).divideInt(180) : operand1;
        switch (operator) {
            case FUNC_SIN:
                return PrecisionMath.sin(angle);
            case FUNC_COS:
                return PrecisionMath.cos(angle);
            case FUNC_TAN:
                return PrecisionMath.tan(angle);
            case FUNC_ARCSIN:
                return this.radians ? PrecisionMath.asin(operand1) : toDegrees(PrecisionMath.asin(operand1));
            case FUNC_ARCOS:
                return this.radians ? PrecisionMath.acos(operand1) : toDegrees(PrecisionMath.acos(operand1));
            case FUNC_ARCTAN:
                return this.radians ? PrecisionMath.atan(operand1) : toDegrees(PrecisionMath.atan(operand1));
            case FUNC_HSIN:
                return PrecisionMath.sinh(operand1);
            case FUNC_HCOS:
                return PrecisionMath.cosh(operand1);
            case FUNC_HTAN:
                return PrecisionMath.tanh(operand1);
            case FUNC_LN:
                return PrecisionMath.ln(operand1);
            case FUNC_LOG:
                return PrecisionMath.ln(operand1).divide(PrecisionMath.ln(operand1.valueOf("10")));
            case FUNC_SQRT:
                return operand1.sqrt();
            case FUNC_CUBED_ROOT:
                return PrecisionMath.pow(operand1, Decimal.ONE.divideInt(3));
            case FUNC_QUAD_ROOT:
                return PrecisionMath.pow(operand1, operand1.valueOf("0.25"));
            case FUNC_ABS:
                if (operand1.lessThan(Decimal.ZERO)) {
                    operand1 = operand1.negate();
                }
                return operand1;
            case FUNC_LOG2:
                return PrecisionMath.ln(operand1).divide(PrecisionMath.ln(operand1.valueOf("2")));
            case FUNC_FLOOR:
                return operand1.floor();
            case FUNC_CEIL:
                return operand1.ceil();
            default:
                return Decimal.ZERO;
        }
    }

    private Decimal applyOperator(ID operator, Decimal operand1, Decimal operand2) {
        switch (operator) {
            case ADD:
                return operand1.add(operand2);
            case SUBTRACT:
                return operand1.subtract(operand2);
            case MULTIPLY:
                return operand1.multiply(operand2);
            case DIVIDE:
                return operand1.divide(operand2);
            case POWER:
                return PrecisionMath.pow(operand1, operand2);
            case PERCENTAGE:
                // Takes operand2 percent of operand1: 200 and 10 give 200 × 0.1 = 20.
                return operand1.multiply(operand2.divideInt(100));
            case MOD:
                // The quotient is cut toward zero, as Java's % does in the graph, so the result
                // takes the dividend's sign.
                Decimal quotient = operand1.divide(operand2);
                // For -7 mod 3 the quotient -2.33… rises to -2, and -7 - (-2 × 3) = -1.
                quotient = quotient.lessThan(Decimal.ZERO) ? quotient.ceil() : quotient.floor();
                return operand1.subtract(quotient.multiply(operand2));
            case FACTORIAL:
                return factorial(operand1);
            default:
                return null;
        }
    }

    private Decimal toDegrees(Decimal v) {
        return v.multiplyInt(180).divide(PrecisionMath.PI);
    }

    /**
     * Multiplies 1 up to l.intValue(), so 5 gives 120 and 0 or below gives ONE; the loop also
     * stops once the product's getKind() is no longer 0.
     */
    public Decimal factorial(Decimal l) {
        long stop = l.intValue();
        Decimal value = Decimal.ONE;
        for (int i = 1; ((long) i) <= stop && value.getKind() == 0; i++) {
            value = value.multiply(value.valueOf(i + ""));
        }
        return value;
    }

    /**
     * toPostfix clears and refills both fields and evaluateQueue consumes the queue, so one
     * instance cannot serve two overlapping evaluations.
     */
    public Decimal evaluate(List infixExpression, boolean radians) {
        toPostfix(infixExpression);
        this.radians = radians;
        return evaluateQueue();
    }

    /**
     * Numbers go to the queue, functions and open parentheses onto the stack; tokens of any type
     * other than these, OPERATOR and CLOSE_P are dropped.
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
                    // Tops move to the queue while the incoming operator's priority is below
                    // theirs, or equal with the incoming one left-associative; with equal
                    // left-associative priorities a - b + c gives a b - c +. The c.type test is
                    // always false here.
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
                    // Pops through the matching open parenthesis, queueing operators and functions
                    // and discarding the parenthesis.
                    while (!this.operatorStack.isEmpty()) {
                        Obj o = (Obj) this.operatorStack.pop();
                        if (o.type == ID.OPERATOR || o.type == ID.FUNCTION) {
                            this.outputQueue.add(o);
                        }
                        if (o.type == ID.OPEN_P) {
                            break;
                        }
                    }
                    // A function whose argument just closed is queued at end of input or when the
                    // next token's priority does not exceed its own; otherwise it stays stacked.
                    // lit.previous() undoes the peek.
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
        // Leftovers, unmatched open parentheses included, are queued in pop order; evaluateQueue
        // skips those like numbers.
        while (!this.operatorStack.empty()) {
            this.outputQueue.add(this.operatorStack.pop());
        }
    }
}
