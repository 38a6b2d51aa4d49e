package com.zalvetor;

/**
 * Kinds of display items; constant order sets their ordinal values.
 */
public enum DisplayEditor$Type {

    CUR,
    FUNC,
    OP,
    POWER,
    CONST,
    TXT,
    PARENTHESES,
    NUMBER,
    MSG
}
