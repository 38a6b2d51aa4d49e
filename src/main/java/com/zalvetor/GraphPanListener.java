/*
 * Forwards each scroll gesture to GraphView.scrollBy, truncating distances to whole pixels, and
 * reports it as consumed.
 */
package com.zalvetor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GraphPanListener extends GestureDetector.SimpleOnGestureListener {
    final GraphView graphView;

    GraphPanListener(GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        graphView.scrollBy((int)distanceX, (int)distanceY);
        return true;
    }
}
