package com.zalvetor;

/**
 * Serialized Input keeps these constants by name, so renaming one breaks previously saved inputs.
 */
public enum BaseCalcFragment$ButtonType {
    DIGIT,
    FUNC,
    C,
    EQUALS,
    DOT,
    OP,
    OPEN,
    CLOSE,
    POWER,
    FACTORIAL,
    SQRT,
    MOD,
    SIGN,
    PERCENTAGE,
    CONST,
    NONE,
    FRAC_PLACEHOLDER
}
