/*
 * Token used in expression evaluation: a number (as a double or a Decimal), a function, or an
 * operator with a priority and an associativity flag. The (type, op) constructor fills priority
 * and associativity from fixed tables for operators, and gives functions priority 3.
 */
package com.zalvetor;

import com.zalvetor.math.Decimal;

import java.io.Serializable;

public class Obj implements Serializable {
    boolean isVariable;
    boolean leftAssoc;
    ID op;
    int priority;
    ID type;
    int id;
    double dvalue;
    Decimal value;

    Obj(double x) {
        this.type = ID.NUMBER;
        this.dvalue = x;
    }

    Obj(double x, boolean variable) {
        this.type = ID.NUMBER;
        this.isVariable = true;
    }

    /**
     * The priority is taken as given and leftAssoc keeps its default false.
     */
    Obj(ID pType, ID pOp, int pPriority) {
        this.type = pType;
        this.op = pOp;
        this.priority = pPriority;
    }

    Obj(ID pType) {
        this.type = pType;
        this.priority = 0;
    }

    Obj(ID pType, ID pOp) {
        this.type = pType;
        this.op = pOp;
        if (pType == ID.OPERATOR) {
            this.priority = priorityOf(this.op);
            this.leftAssoc = isLeftAssociative(this.op);
        }
        // Functions share priority 3 with multiply and divide.
        if (pType == ID.FUNCTION) {
            this.priority = 3;
        }
    }

    Obj(Decimal x) {
        this.type = ID.NUMBER;
        this.value = x;
    }

    /**
     * Priority table, where a larger number means tighter binding: e.g. MULTIPLY 3 outranks ADD 1
     * and POWER 8 outranks both. Any operator not listed gets 0.
     */
    private int priorityOf(ID op) {
        switch (op) {
            case ADD:
            case SUBTRACT:
                return 1;
            case MOD:
                return 2;
            case MULTIPLY:
            case DIVIDE:
                return 3;
            case PERCENTAGE:
                return 5;
            case SILENT_MUL:
                return 7;
            case POWER:
                return 8;
            case FACTORIAL:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * Only POWER and FACTORIAL are marked right-associative; every other op is left-associative.
     */
    private boolean isLeftAssociative(ID op) {
        switch (op) {
            case POWER:
            case FACTORIAL:
                return false;
            default:
                return true;
        }
    }
}
