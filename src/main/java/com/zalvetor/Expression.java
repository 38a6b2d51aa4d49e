/*
 * Serializable snapshot of a calculation holding an input list, a memory value and an answer
 * string. All three are set once in the constructor and then only read.
 */
package com.zalvetor;

import java.io.Serializable;
import java.util.List;

public class Expression implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized snapshots readable; changing it makes them
     * fail to deserialize.
     */
    private static final long serialVersionUID = 8760973896292096766L;
    private String ans;
    private List list;
    private Double mem;

    Expression(List list, Double mem, String ans) {
        this.list = list;
        this.mem = mem;
        this.ans = ans;
    }

    public String getAns() {
        return this.ans;
    }

    public List getList() {
        return this.list;
    }

    public Double getMem() {
        return this.mem;
    }
}
