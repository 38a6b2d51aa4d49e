/*
 * Mutable pair of float displacements, dx and dy, tied to a DisplayEditor.
 */
package com.zalvetor;

class Offset {
    public float dx;
    public float dy;
    final DisplayEditor editor;

    Offset(DisplayEditor e, float dx, float dy) {
        this.editor = e;
        this.dx = dx;
        this.dy = dy;
    }
}
