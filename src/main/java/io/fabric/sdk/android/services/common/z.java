/*
 * Returns a string looked up for a Context, turning an empty result or any thrown exception into
 * null, and logging the exception first.
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class z {
    private final io.fabric.sdk.android.services.a.d a = new aa(this);
    private final io.fabric.sdk.android.services.a.b b = new io.fabric.sdk.android.services.a.b();

    public String a(Context context) {
        try {
            // A non-String result fails the cast and, like any other exception, ends in the catch
            // below.
            String installerPackageName = (String) this.b.a(context, this.a);
            // An empty value means no installer package is known
            return "".equals(installerPackageName) ? null : installerPackageName;
        } catch (Exception e) {
            io.fabric.sdk.android.f.g().e("Fabric", "Failed to determine installer package name", e);
            return null;
        }
    }
}
