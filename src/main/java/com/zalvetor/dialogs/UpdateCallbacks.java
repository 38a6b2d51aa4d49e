/*
 * Opens an update link chosen by the update dialog.
 */
package com.zalvetor.dialogs;

public interface UpdateCallbacks {
    void openUrl(String updateUrl);
}
