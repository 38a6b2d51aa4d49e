/*
 * Actions that the settings screen asks of its host calculator fragment.
 */
package com.zalvetor;

public interface SettingsCallbacks {
    void refreshMemoryLayout();
    void refreshNumberFormat();
    void showContactUs();
    void showRemoveAds();
}
