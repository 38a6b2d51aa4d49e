/*
 * Records one drawn item of a DisplayEditor: its bounds, list index, selection flag and optional
 * clip rectangle. Each constructor copies bounds into a new RectF, so later edits to the caller's
 * rectangle don't move the glyph.
 */
package com.zalvetor;

import android.graphics.RectF;

public class Glyph {
    RectF bounds;
    RectF clipBounds;
    final DisplayEditor editor;
    int index;
    boolean selected;

    Glyph(DisplayEditor e, RectF bounds, int index, RectF clipBounds) {
        this.editor = e;
        this.index = index;
        this.bounds = new RectF(bounds);
        // clipBounds keeps the caller's RectF by reference, unlike bounds.
        this.clipBounds = clipBounds;
    }

    Glyph(DisplayEditor e, RectF bounds, int index, boolean selected) {
        this.editor = e;
        this.index = index;
        this.bounds = new RectF(bounds);
        this.selected = selected;
    }

    /**
     * The copy takes only bounds and index; selected resets to false and clipBounds to null.
     */
    Glyph(DisplayEditor e, Glyph curr) {
        this.editor = e;
        this.bounds = new RectF(curr.bounds);
        this.index = curr.index;
    }
}
