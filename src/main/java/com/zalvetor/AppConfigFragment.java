/*
 * Supplies the package name and server addresses that the base calculator fragment uses.
 */
package com.zalvetor;

import android.os.Bundle;

public class AppConfigFragment extends BaseCalcFragment {
    public static AppConfigFragment newInstance() {
        return new AppConfigFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        packageName = "com.zalvetor";
        errorReportUrl = "http://www.vendor.example/error.php";
        versionUrl = "http://version.vendor.example";
        // The fields are set before the base onCreate runs so that it already sees them.
        super.onCreate(savedInstanceState);
    }
}
