/*
 * Creates one shared instance on first call, under the class lock, and returns it afterwards.
 */
package com.google.android.gms.common.b;

public class a {
    private static b a;

    public static synchronized b a() {
        if (a == null) {
            a = new c();
        }
        return a;
    }
}
