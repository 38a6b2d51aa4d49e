/*
 * One entry of calculator input: a button type plus an optional ID and integer payload.
 * Constructors that omit them leave data at 0 and id null.
 */
package com.zalvetor;

import java.io.Serializable;

public class Input implements Serializable {
    BaseCalcFragment.ButtonType type;
    int data;
    ID id;

    public Input(BaseCalcFragment.ButtonType t) {
        this.type = t;
    }

    public Input(BaseCalcFragment.ButtonType t, int d) {
        this.type = t;
        this.data = d;
    }

    public Input(BaseCalcFragment.ButtonType t, ID i) {
        this.type = t;
        this.id = i;
    }

    public Input(BaseCalcFragment.ButtonType t, ID i, int d) {
        this.type = t;
        this.id = i;
        this.data = d;
    }

    @Override
    public String toString() {
        // Prints only the id followed by a space, so an entry without an id prints "null ".
        return this.id + " ";
    }
}
