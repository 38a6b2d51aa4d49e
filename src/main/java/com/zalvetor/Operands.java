package com.zalvetor;

import com.zalvetor.math.Decimal;

/**
 * Plain mutable holder for two operands, their result and a negated flag.
 */
public class Operands {
    public boolean negated;
    public Decimal left;
    public Decimal right;
    public Decimal result;

    public Operands(Decimal left, Decimal right, Decimal result, boolean negated) {
        this.left = left;
        this.right = right;
        this.result = result;
        this.negated = negated;
    }
}
