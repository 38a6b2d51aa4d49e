/*
 * Turns touch gestures on the display editor into fling, scroll and tap actions on that editor.
 */
package com.zalvetor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

        final DisplayEditor editor;

        GestureListener(DisplayEditor editor) {
            this.editor = editor;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Accepting the down event keeps the detector receiving the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Velocities are negated before the fling starts, so a leftward swipe at -800 px/s
            // becomes +800.
            editor.startFling((int) -velocityX, (int) -velocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            editor.scrollContent((int) distanceX, (int) distanceY);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (editor.staticContent) {
                if (editor.clickListener != null) {
                    editor.clickListener.onClick(editor);
                }
            } else {
                // Adding the scroll offset turns the view x into content x: a tap at x 30 with
                // offset 100 looks up the glyph at 130.
                editor.cursorPositionListener.onIndexSelected(editor.glyphAt(
                        e.getX() + editor.scrollOffset, e.getY()));
            }
            return true;
        }
    }
