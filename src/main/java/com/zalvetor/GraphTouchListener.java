/*
 * Routes graph touches: events with two or more pointers go to the zoom detector, single-pointer
 * events to the pan detector; every event is consumed.
 */
package com.zalvetor;

import android.view.MotionEvent;
import android.view.View;

class GraphTouchListener implements View.OnTouchListener {
    final GraphView graphView;

    GraphTouchListener(GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getPointerCount() > 1) {
            graphView.zoomDetector.onTouchEvent(event);
            return true;
        }
        graphView.panDetector.onTouchEvent(event);
        return true;
    }
}
