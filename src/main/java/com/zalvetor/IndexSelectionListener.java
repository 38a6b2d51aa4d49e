/*
 * Callback receiving an integer index when a selection is made.
 */
package com.zalvetor;

public interface IndexSelectionListener {
    void onIndexSelected(int i);
}
