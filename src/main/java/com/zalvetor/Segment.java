package com.zalvetor;

/**
 * Only row, index, width and height are set here. column, denominatorEnd, start and end stay 0 until
 * assigned.
 */
class Segment {
    public int column;
    public int end;
    public float height;
    public int index;
    public int denominatorEnd;
    final DisplayEditor editor;
    public int row;
    public int start;
    public float width;

    Segment(DisplayEditor displayEditor, int row, float width, float height, int index) {
        this.editor = displayEditor;
        this.row = row;
        this.index = index;
        this.width = width;
        this.height = height;
    }
}
