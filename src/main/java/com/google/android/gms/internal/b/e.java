package com.google.android.gms.internal.b;

/**
 * The constructor is protected, so only subclasses or same-package code create instances.
 */
public final class e extends androidx.b.g {
    protected e() {
        super(0);
    }
}
