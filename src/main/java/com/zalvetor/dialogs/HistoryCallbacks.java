/*
 * What the history dialog needs from its host: the list, clearing, and selection.
 */
package com.zalvetor.dialogs;

import java.util.List;

public interface HistoryCallbacks {
    List getHistory();
    void clearHistory();
    void onHistoryItemSelected(int pos);
}
