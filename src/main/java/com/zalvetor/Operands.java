package com.zalvetor;

import com.zalvetor.math.Decimal;

/**
 * Plain mutable holder for a fraction: whole part, numerator, denominator and a negated flag.
 */
public class Operands {
    public boolean negated;
    public Decimal whole;
    public Decimal numerator;
    public Decimal denominator;

    public Operands(Decimal whole, Decimal numerator, Decimal denominator, boolean negated) {
        this.whole = whole;
        this.numerator = numerator;
        this.denominator = denominator;
        this.negated = negated;
    }
}
