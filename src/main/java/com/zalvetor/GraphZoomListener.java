/*
 * Feeds each pinch scale factor into GraphView.zoom, storing it in zoomFactor; factors of 0.5 or
 * less are ignored and reported as not handled.
 */
package com.zalvetor;

import android.view.ScaleGestureDetector;

class GraphZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final GraphView graphView;

    GraphZoomListener(GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if(detector.getScaleFactor() > 0.5)
        {
            graphView.zoomFactor = detector.getScaleFactor();
            graphView.zoom(graphView.zoomFactor);
            return true;
        }
        return false;
    }
}
