/*
 * Forwards every touch on a view to the gesture detector and reports whether the detector consumed
 * it.
 */
package com.zalvetor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

        final DisplayEditor editor;
        final GestureDetector gestureDetector;

        TouchListener(DisplayEditor editor, GestureDetector gestureDetector) {
            this.editor = editor;
            this.gestureDetector = gestureDetector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false for a down event would stop the rest of the gesture from arriving.
            return gestureDetector.onTouchEvent(event);
        }
    }
