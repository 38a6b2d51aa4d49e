/*
 * Draws on a TiledCanvas and reads pixels back from a 200 px wide render of its left part. at()
 * renders region 0 to 200 and samples row 5, so each check sees what the earlier draw calls left
 * in the tiles.
 */
package com.zalvetor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The display's tiled canvas: tiles of 100 px, a merged window of 200 px. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiledCanvasTest {

    /**
     * Stroke width 4 makes the horizontal line drawn at y 5 cover the sampled row.
     */
    private static final Paint BLACK = new Paint();

    static {
        BLACK.setStrokeWidth(4);
    }

    private static int at(TiledCanvas canvas, int x) {
        return canvas.renderRegion(0, 200).getPixel(x, 5);
    }

    @Test
    public void drawingInOneTileShowsInTheNextRender() {
        TiledCanvas canvas = new TiledCanvas(100, 10, 200, 10);
        assertEquals(Color.WHITE, at(canvas, 20));
        canvas.drawRect(10, 0, 30, 10, BLACK);
        assertEquals(Color.BLACK, at(canvas, 20));
        canvas.drawLine(50, 5, 60, 5, BLACK);
        assertEquals(Color.BLACK, at(canvas, 55));
        Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        canvas.drawBitmap(dot, new Rect(0, 0, 10, 10), new Rect(70, 0, 80, 10), BLACK);
        assertEquals(Color.BLACK, at(canvas, 75));
    }

    @Test
    public void bitmapAcrossTilesKeepsItsScale() {
        // red from 0 to 75, blue from 75 to 150, drawn at 50 to 200
        Bitmap bitmap = Bitmap.createBitmap(150, 10, Bitmap.Config.ARGB_8888);
        // The bitmap is filled blue, then its left 75 px are painted red through a clip.
        new Canvas(bitmap).drawColor(Color.BLUE);
        Canvas red = new Canvas(bitmap);
        red.clipRect(0, 0, 75, 10);
        red.drawColor(Color.RED);
        TiledCanvas canvas = new TiledCanvas(100, 10, 200, 10);
        // The 150 px source is drawn 150 px wide from x 50, so the scale stays 1 and the colour
        // split falls at x 125. Pixel 115 is therefore red and 135 blue.
        canvas.drawBitmap(bitmap, new Rect(0, 0, 150, 10), new Rect(50, 0, 200, 10), BLACK);
        assertEquals(Color.RED, at(canvas, 95));
        assertEquals(Color.RED, at(canvas, 115));
        assertEquals(Color.BLUE, at(canvas, 135));
        assertEquals(Color.BLUE, at(canvas, 195));
    }

    @Test
    public void tilesGrowAndRecycle() {
        TiledCanvas canvas = new TiledCanvas(100, 10, 200, 10);
        // Drawing at x 350 requires tiles up to the one covering 300 to 400, so four tiles exist.
        canvas.drawText("8", 350, 8, BLACK);
        assertEquals(4, canvas.tiles.size());

        // Drawing after recycleTiles must still show in the render.
        canvas.recycleTiles();
        canvas.drawRect(10, 0, 30, 10, BLACK);
        assertEquals(Color.BLACK, at(canvas, 20));
    }
}
