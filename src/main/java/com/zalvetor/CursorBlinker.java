/*
 * Runnable that toggles the editor's highlight every 500 ms and redraws it, and stops rescheduling
 * itself once rendering has failed.
 */
package com.zalvetor;

class CursorBlinker implements Runnable {

        final DisplayEditor editor;

        CursorBlinker(DisplayEditor editor) {
            this.editor = editor;
        }

        public void run() {
            if (editor.renderFailed) {
                return;
            }
            editor.highlightVisible = !editor.highlightVisible;
            editor.postDelayed(this, 500);
            editor.invalidate();
        }
    }
