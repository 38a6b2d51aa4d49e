/*
 * Holds one fixed-size bitmap tile of a TiledCanvas and its own Canvas; the size, bitmap format
 * and fill paint all come from the owner.
 */
package com.zalvetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class CanvasTile {

    final TiledCanvas owner;
    Bitmap bitmap;
    Canvas canvas;
    int index;

    public CanvasTile(TiledCanvas owner) {
        this.owner = owner;
        bitmap = Bitmap.createBitmap(owner.tileWidth, owner.tileHeight, owner.bitmapConfig);
        canvas = new Canvas(bitmap);
        // index is the owner's tile count at creation, which is this tile's position because
        // TiledCanvas appends it right after.
        index = owner.tiles.size();
        resetTile();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void resetTile() {
        // Fills the whole tile with the owner's paint, which the TiledCanvas constructor sets to
        // white.
        canvas.drawRect(0, 0, owner.tileWidth, owner.tileHeight, owner.paint);
    }
}
