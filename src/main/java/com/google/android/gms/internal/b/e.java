/*
 * Empty SimpleArrayMap subclass created with zero initial capacity; only subclasses can construct
 * it.
 */
package com.google.android.gms.internal.b;

public final class e extends androidx.collection.SimpleArrayMap {
    protected e() {
        super(0);
    }
}
