/*
 * Opens a URL on behalf of the ads dialog.
 */
package com.zalvetor.dialogs;

public interface UrlHandler {
    void openUrl(String url);
}
