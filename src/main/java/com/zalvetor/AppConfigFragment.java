package com.zalvetor;

import android.os.Bundle;

public class AppConfigFragment extends BaseCalcFragment {
    public static AppConfigFragment initView() {
        AppConfigFragment view = new AppConfigFragment();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        packageName = "com.zalvetor";
        dataTag = "http://www.vendor.example/error.php";
        label = "http://version.vendor.example";
        super.onCreate(savedInstanceState);
    }
}
