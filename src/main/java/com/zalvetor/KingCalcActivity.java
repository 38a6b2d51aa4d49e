/*
 * Sets the package name and error-report and version URLs before CalcActivity's onCreate runs.
 */
package com.zalvetor;

import android.os.Bundle;

public class KingCalcActivity extends CalcActivity {


	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 appPackageName = "com.zalvetor";
		 errorReportUrl = "http://www.app-site.example/error.php";
		 versionUrl = "http://version.app-site.example";
		 super.onCreate(savedInstanceState);

	}

}
