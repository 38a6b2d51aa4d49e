/*
 * Splits a wide drawing surface into a row of fixed-width bitmap tiles. It overrides the Canvas
 * calls used here, so each drawing is cut at tile edges and drawn into the tiles it covers, with
 * tiles created on demand. renderRegion stitches the tiles under a horizontal window into one
 * merged bitmap. It reuses that bitmap while nothing has been drawn and the window has not moved.
 * drawOffscreen shifts a region sideways through a temporary TiledCanvas.
 */
package com.zalvetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TiledCanvas extends Canvas {

    /**
     * CanvasTile objects in left-to-right order; tile i covers x from i*tileWidth to
     * (i+1)*tileWidth. getTileCanvas appends missing tiles and recycleTiles empties the list.
     */
    List tiles;
    private Bitmap mergedBitmap = null;
    private Canvas mergedCanvas = null;
    /**
     * RGB_565 stores no alpha, so the tiles and the merged bitmap are opaque.
     */
    Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    int tileWidth;
    int tileHeight;
    /**
     * White fill used to erase the tiles and the merged bitmap, and to clear the vacated area in
     * drawOffscreen.
     */
    Paint paint;
    /**
     * Counts the per-tile saves that clipRect pushed and restoreClip has not yet popped, one per
     * tile per call.
     */
    private int clipDepth = 0;
    /**
     * Set by every draw and by markAllDirty; cleared once renderRegion has recomposed the merged
     * bitmap.
     */
    private boolean dirty = true;
    private int totalWidth, totalHeight;
    /**
     * Left edge of the last composed window.
     */
    private int lastStart;

    public TiledCanvas(int tileWidth, int tileHeight, int totalWidth, int totalHeight) {

        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        tiles = new ArrayList();
        paint = new Paint();
        paint.setColor(0xffffffff);
        tiles.add(new CanvasTile(this));

        // Non-positive totals, as the copying constructor passes, create no merged bitmap.
        if (totalWidth > 0 && totalHeight > 0) {
            mergedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, bitmapConfig);
            mergedCanvas = new Canvas(mergedBitmap);
        }
    }

    /**
     * Builds a one-row canvas holding a copy of fullCanvas's region from left to left+width and
     * from top to top+height, placed from x = 0. For example, with tile widths of 100, left 150
     * and width 200: slice 150-200 takes x 50-100 of source tile 1 into x 0-50 here, slice 200-250
     * takes x 0-50 of tile 2 into x 50-100, and so on.
     */
    public TiledCanvas(TiledCanvas fullCanvas, int tileWidth, int left, int top, int width, int height) {
        this(tileWidth, height, -1, -1);

        List srcBitmaps = fullCanvas.getTileBitmaps();
        int srcTileWidth = fullCanvas.getTileWidth();
        List xstops = computeTileStops(left, left + width, srcTileWidth);

        Rect srcRect = new Rect();
        Rect dstRect = new Rect(0, 0, 0, 0);

        for (int slice = 0; slice < xstops.size() - 1; slice++) {
            int srcTileLeft = (((Integer) xstops.get(slice)).intValue() / srcTileWidth) * srcTileWidth;
            int dstTop = 0;

            srcRect.set(
                ((Integer) xstops.get(slice)).intValue() - srcTileLeft,
                top,
                ((Integer) xstops.get(slice + 1)).intValue() - srcTileLeft,
                top + height
            );
            // Destination slices abut: each one starts where the previous one ended.
            dstRect.set(dstRect.right, dstTop, dstRect.right + srcRect.width(), dstTop + height);
            // A copy of dstRect is passed because the drawBitmap override shifts dst into tile
            // coordinates in place.
            drawBitmap((Bitmap) srcBitmaps.get((srcRect.left + srcTileLeft) / srcTileWidth), srcRect, new Rect(dstRect), paint);
        }
    }

    /**
     * Adds tiles up to tileNum, so the tiles between the last one and tileNum exist too.
     */
    private Canvas getTileCanvas(int tileNum) {

        while (tiles.size() - 1 < tileNum) {
            tiles.add(new CanvasTile(this));
        }
        return ((CanvasTile) tiles.get(tileNum)).getCanvas();
    }

    /**
     * Draws fullCanvas, a single row starting at x = 0, into this canvas from x = left for width
     * pixels and from y = top, at the source tiles' own height. The stops fall on this canvas's
     * tile edges and on left plus multiples of the source tile width, so each slice comes from
     * exactly one source tile.
     */
    private void drawTileRow(int left, int top, int width, TiledCanvas fullCanvas) {

        List srcBitmaps = fullCanvas.getTileBitmaps();
        Bitmap firstBitmap = (Bitmap) srcBitmaps.get(0);
        int srcTileWidth = fullCanvas.getTileWidth();
        List xstops = computeTileStops(left, left + width, srcTileWidth);
        int dstTile = 0;
        Rect srcRect = new Rect(0, 0, 0, 0), dstRect = new Rect();
        Rect tileRect = new Rect();
        int tileHeight = firstBitmap.getHeight();

        for (int slice = 0; slice < xstops.size() - 1; slice++) {
            tileRect.set(
                ((Integer) xstops.get(slice)).intValue(),
                top,
                ((Integer) xstops.get(slice + 1)).intValue(),
                top + tileHeight
            );
            srcRect.set(srcRect.right, 0, srcRect.right + tileRect.width(), tileHeight);
            // Index of the source tile under this slice; dstRect is then the slice's x range
            // inside that tile.
            dstTile = srcRect.left / srcTileWidth;
            dstRect.set(
                srcRect.left - dstTile * srcTileWidth,
                0,
                srcRect.right - dstTile * srcTileWidth,
                tileHeight
            );
            // tileRect is copied because the drawBitmap override moves its argument.
            drawBitmap((Bitmap) srcBitmaps.get(dstTile), dstRect, new Rect(tileRect), paint);
        }
    }

    private List getTileBitmaps() {

        List bitmaps = new ArrayList();
        int numTiles = tiles.size();

        for (int tileNum = 0; tileNum < numTiles; tileNum++) {
            bitmaps.add(((CanvasTile) tiles.get(tileNum)).getBitmap());
        }
        return bitmaps;
    }

    /**
     * Composes the window of width pixels starting at x = left into mergedBitmap. For example,
     * with tile width 100, left 150 and width 250: x 50-100 of tile 1 goes to 0-50, all of tile 2
     * goes to 50-150, and x 0-100 of tile 3 goes to 150-250.
     */
    public Bitmap renderRegion(int left, int width) {

        // recycleTiles freed the merged bitmap; a new one is made for the tiles drawn since.
        if (mergedBitmap.isRecycled()) {
            mergedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, bitmapConfig);
            mergedCanvas = new Canvas(mergedBitmap);
            dirty = true;
        }
        // Returns the cached bitmap when nothing has been drawn and the window is unchanged, or
        // when there are no tiles.
        if (!dirty && left == lastStart || tiles.size() == 0) {
            return mergedBitmap;
        }

        lastStart = left;
        mergedCanvas.drawRect(0, 0, totalWidth, totalHeight, paint); //Erase canvas
        int firstTile = left / tileWidth;
        int lastTile = (left + width - 1) / tileWidth;

        Bitmap bitmap = ((CanvasTile) tiles.get(firstTile)).getBitmap();
        int firstLeft = left - firstTile * tileWidth;
        // The first tile is drawn from firstLeft to its right edge, even when the window ends
        // inside it.
        Rect src = new Rect(firstLeft, 0, tileWidth, tileHeight);
        Rect dest = new Rect(0, 0, src.width(), tileHeight);
        mergedCanvas.drawBitmap(bitmap, src, dest, paint);

        for (int tileNum = firstTile + 1; tileNum < lastTile && tileNum < tiles.size(); tileNum++) {
            bitmap = ((CanvasTile) tiles.get(tileNum)).getBitmap();
            src.set(0, 0, tileWidth, tileHeight);
            dest.left = dest.right;
            dest.right = dest.left + src.width();
            mergedCanvas.drawBitmap(bitmap, src, dest, paint);
        }

        // draw right tile
        if (firstTile != lastTile && lastTile < tiles.size()) {
            bitmap = ((CanvasTile) tiles.get(lastTile)).getBitmap();
            src.set(0, 0, left + width - lastTile * tileWidth, tileHeight);
            dest.left = dest.right;
            dest.right = dest.left + src.width();
            mergedCanvas.drawBitmap(bitmap, src, dest, paint);
        }
        dirty = false;
        return mergedBitmap;
    }

    /**
     * Returns the x positions where a slice must be cut, from left up to the end value width,
     * including both ends. The cuts are every multiple of tileWidth and left plus every multiple
     * of baseTileWidth, whichever comes next. For example, left 150, end 350 and both widths 100
     * give 150, 200, 250, 300, 350. When left equals the end, only that single stop is returned.
     */
    public List computeTileStops(int left, int width, int baseTileWidth) {

        List stops = new ArrayList();
        int stop = left, tileRight;

        while (stop <= width) {
            stops.add(Integer.valueOf(stop));
            tileRight = ((stop / tileWidth) + 1) * tileWidth;
            stop = ((stop - left) / baseTileWidth + 1) * baseTileWidth + left;

            if (stop < tileRight) {
                continue;
            }
            stop = tileRight;
        }
        if (((Integer) stops.get(stops.size() - 1)).intValue() != width) {
            stops.add(Integer.valueOf(width));
        }
        return stops;
    }

    /**
     * Frees every tile bitmap and the merged bitmap and empties the list. Later draws create new
     * tiles, and renderRegion makes a new merged bitmap.
     */
    public void recycleTiles() {

        Iterator it = tiles.iterator();

        while (it.hasNext()) {
            CanvasTile tile = (CanvasTile) it.next();
            tile.bitmap.recycle();
            tile.bitmap = null;
            tile.canvas = null;
        }
        mergedBitmap.recycle();
        tiles.clear();
    }

    /**
     * Shifts the given region horizontally by dstLeft. The region is first copied into a temporary
     * TiledCanvas because source and target can overlap. The source area is then filled with paint
     * before the copy is drawn back.
     */
    public void drawOffscreen(int srcLeft, int srcTop, int width, int height, int dstLeft) {

        TiledCanvas offscreenCanvas = new TiledCanvas(this, tileWidth, srcLeft, srcTop, width, height);
        drawRect(srcLeft, srcTop, srcLeft + width, srcTop + height, paint);
        drawTileRow(srcLeft + dstLeft, srcTop, width, offscreenCanvas);
    }

    public void setCaching(boolean cache) {
    }

    public int getTileWidth() {
        return tileWidth;
    }

    /**
     * Repaints every existing tile with paint and marks the merged bitmap for recomposition.
     */
    public void markAllDirty() {

        Iterator it = tiles.iterator();

        while (it.hasNext()) {
            CanvasTile tile = (CanvasTile) it.next();
            tile.resetTile();
        }
        dirty = true;
    }

    /**
     * Saves each existing tile and clips it to rows top through bottom across its full width. left
     * and right are not used, tiles created later are not clipped, and the result is always true.
     */
    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {

        Iterator it = tiles.iterator();
        Canvas canvas;

        while (it.hasNext()) {
            clipDepth++;
            canvas = ((CanvasTile) it.next()).canvas;
            canvas.save();
            canvas.clipRect(0, top, tileWidth, bottom);
        }
        return true;
    }

    /**
     * Pops one save from every tile that holds one. Does nothing when none is pending.
     */
    public void restoreClip() {

        if (clipDepth == 0) {
            return;
        }
        Iterator it = tiles.iterator();
        Canvas canvas;

        while (it.hasNext()) {
            canvas = ((CanvasTile) it.next()).canvas;
            // Tiles added after clipRect hold no save.
            if (canvas.getSaveCount() > 1) {
                clipDepth--;
                canvas.restore();
            }
        }
    }

    /**
     * Cuts dst at tile edges and draws each piece, cutting src at the same offsets. For example,
     * with tile width 100, dst x 150-320 and src x 0-170: src 0-50 goes to x 50-100 of tile 1, src
     * 50-150 fills tile 2, and src 150-170 goes to x 0-20 of tile 3. dst is changed in place.
     */
    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {

        int firstTile = dst.left / tileWidth;
        int lastTile = (dst.right - 1) / tileWidth;

        Canvas canvas = getTileCanvas(firstTile);
        // draw left tile
        if (firstTile > 0) {
            dst.left -= firstTile * tileWidth;
            dst.right -= firstTile * tileWidth;
        }
        dirty = true;
        // dstLeft width completely in one tile
        if (firstTile == lastTile) {
            canvas.drawBitmap(bitmap, src, dst, paint);
            return;
        }
        Rect mSrc = new Rect(src.left, src.top, src.left + tileWidth - dst.left, src.bottom);
        Rect mDst = new Rect(dst.left, dst.top, tileWidth, dst.bottom);
        canvas.drawBitmap(bitmap, mSrc, mDst, paint);
        // draw middle tile
        for (int tile = firstTile + 1; tile < lastTile; tile++) {
            canvas = getTileCanvas(tile);
            mSrc.left = mSrc.right;
            mSrc.right = mSrc.left + tileWidth;
            mDst.left = 0;
            mDst.right = tileWidth;
            canvas.drawBitmap(bitmap, mSrc, mDst, paint);
        }
        // draw right tile
        canvas = getTileCanvas(lastTile);
        mSrc.left = mSrc.right;
        mSrc.right = src.right;
        mDst.left = 0;
        mDst.right = mDst.left + mSrc.width();
        canvas.drawBitmap(bitmap, mSrc, mDst, paint);
    }

    /**
     * Splits the line's x range at tile edges; each piece keeps startY and stopY. For example,
     * with tile width 100, x 50 to 250 draws 50-100 in tile 0, 0-100 in tile 1 and 0-50 in tile 2.
     */
    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {

        int firstTile = (int) startX / tileWidth;
        int lastTile = (int) (stopX - 1) / tileWidth;
        int offset;
        Canvas canvas;

        // draw line within one tile
        canvas = getTileCanvas(firstTile);
        offset = firstTile * tileWidth;
        int width = (int) stopX - offset;

        if (width >= tileWidth) {
            width = tileWidth;
        }
        canvas.drawLine(startX - offset, startY, width, stopY, paint);
        dirty = true;

        // dstLeft width completely in one tile
        if (firstTile == lastTile) {
            return;
        }
        // draw middle tile
        for (int tile = firstTile + 1; tile < lastTile; tile++) {
            canvas = getTileCanvas(tile);
            canvas.drawLine(0, startY, tileWidth, stopY, paint);
        }
        // draw final tile
        if (firstTile != lastTile) {
            offset = lastTile * tileWidth;
            canvas = getTileCanvas(lastTile);
            canvas.drawLine(0, startY, (int) stopX - offset, stopY, paint);
        }
    }

    /**
     * Fills the rectangle tile by tile: the first tile from left to its edge or to right,
     * full-width middle tiles, and the last tile up to right.
     */
    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {

        int firstTile = (int) left / tileWidth;
        int lastTile = (int) (right - 1) / tileWidth;
        Canvas canvas;
        int offset;

        // dstLeft width completely in one tile
        canvas = getTileCanvas(firstTile);
        offset = firstTile * tileWidth;
        int width = firstTile == lastTile ? (int) (right - offset) : tileWidth;
        canvas.drawRect((left - offset), top, width, bottom, paint);
        dirty = true;

        if (firstTile == lastTile) {
            return;
        }
        // draw middle tile
        for (int tile = firstTile + 1; tile < lastTile; tile++) {
            canvas = getTileCanvas(tile);
            canvas.drawRect(0, top, tileWidth, bottom, paint);
        }
        // draw final tile
        if (firstTile != lastTile) {
            offset = lastTile * tileWidth;
            canvas = getTileCanvas(lastTile);
            canvas.drawRect(0, top, (int) right - offset, bottom, paint);
        }
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {

        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        dirty = true;
    }

    /**
     * Draws the whole string on every tile it touches, offset by that tile's left edge; each tile
     * bitmap keeps only its own part. For example, with tile width 100, left 80 and text width 50,
     * the text is drawn at 80 in tile 0 and at -20 in tile 1.
     */
    @Override
    public void drawText(String text, float left, float bottom, Paint paint) {

        float textWidth = paint.measureText(text);
        int firstTile = (int) left / tileWidth;
        int lastTile = (int) (left + textWidth) / tileWidth;
        Canvas canvas;
        int offset;

        for (int tile = firstTile; tile <= lastTile; tile++) {
            offset = tile * tileWidth;
            canvas = getTileCanvas(tile);
            canvas.drawText(text, left - offset, bottom, paint);
        }
        dirty = true;
    }
}
