/*
 * Wraps an application Context to answer permission and package questions through PackageManager,
 * plus one check that a package name belongs to a uid. The permission and lookup methods pass
 * their arguments straight through, so PackageManager's NameNotFoundException reaches the caller
 * unchanged. The ownership check has two paths chosen by k.e(): an AppOpsManager probe, or a scan
 * of the names registered for the uid.
 */
package com.google.android.gms.common.c;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.util.k;

public class a {
    private final Context a;

    public a(Context applicationContext) {
        this.a = applicationContext;
    }

    public int a(String permission) {
        return this.a.checkCallingOrSelfPermission(permission);
    }

    public int a(String permission, String packageName) {
        return this.a.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo a(String pkgName, int flags) throws PackageManager.NameNotFoundException {
        return this.a.getPackageManager().getApplicationInfo(pkgName, flags);
    }

    // Checks whether the given package belongs to the given uid
    @TargetApi(19)
    public final boolean a(int uid, String pkgName) {
        // checkPackage throws SecurityException when the uid does not own the package, so
        // returning normally is the match signal.
        if (k.e()) {
            try {
                ((AppOpsManager) this.a.getSystemService("appops")).checkPackage(uid, pkgName);
                return true;
            } catch (SecurityException e2) {
                return false;
            }
        } else {
            // A null pkgName or a null list for the uid both give false without scanning;
            // otherwise any exact name match gives true.
            String[] packagesForUid = this.a.getPackageManager().getPackagesForUid(uid);
            if (pkgName != null && packagesForUid != null) {
                for (int index = 0; index < packagesForUid.length; index++) {
                    if (pkgName.equals(packagesForUid[index])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public PackageInfo b(String pkgName, int flags) throws PackageManager.NameNotFoundException {
        return this.a.getPackageManager().getPackageInfo(pkgName, flags);
    }

    public CharSequence b(String pkg) throws PackageManager.NameNotFoundException {
        // The label lookup first resolves ApplicationInfo with flags 0, so an unknown package
        // throws before any label is read.
        return this.a.getPackageManager().getApplicationLabel(this.a.getPackageManager().getApplicationInfo(pkg, 0));
    }
}
