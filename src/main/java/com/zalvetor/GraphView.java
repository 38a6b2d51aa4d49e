/*
 * Plots the token list as y = f(x) on a square-unit grid that can be panned and pinch-zoomed.
 * setExpression must precede the first measure: onMeasure fixes the size, sets the initial width
 * of 30 units, and calls updateScale and initialize, which compiles the tokens and on the first
 * pass centers on a defined point. onDraw samples the function every xStep across the visible x
 * range, draws labels and axes, and builds one path that breaks wherever evaluation returns null.
 * The pan and zoom listeners change centerX, centerY and scale and invalidate.
 */
package com.zalvetor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class GraphView extends View {

    DoubleExpressionEvaluator evaluator;
    List<Obj> expression;
    Path curvePath;
    Paint backgroundPaint;
    Paint curvePaint;
    Paint axisPaint;
    Paint labelPaint;
    Paint textPaint;
    Rect backgroundRect;
    Rect xLabelRect, yLabelRect;
    float labelHeight;
    /**
     * scale is the visible x width in graph units, -1 until the first measure; pixelsPerUnit
     * serves both axes, so yRange follows the view's aspect ratio.
     */
    float scale = -1, halfYRange, yRange, halfXRange;
    int majorTickCount, minorTickCount;
    float centerX, centerY;
    float viewWidth, viewHeight;
    float xStep, pixelsPerUnit;
    ScaleGestureDetector zoomDetector;
    GestureDetector panDetector;
    /**
     * Set when the next plotted point must start a new contour.
     */
    boolean pathStart;
    float zoomFactor;
    DecimalFormat formatter;
    String label;

    public GraphView(Context context) {
        super(context);
    }

    public Double evaluateAt(double x)
    {
        return evaluator.evaluate(x);
    }

    /**
     * Bisects between endPt - xStep, where the previous sample gave null, and endPt, where one
     * gave a value: null moves start up, a value moves end down, and an infinite value returns at
     * once. end only ever holds a point with a value, so the result can be plotted; for a function
     * defined only for x ≥ 0 sampled at -0.01 and 0.005 it closes in on 0.
     */
    public Double findBoundary(float endPt)
    {
        double start = endPt - xStep;
        double end = endPt;
        for (int i = 0; i < 2000; i++) {
            Double mid = (start + end) / 2;
            Double val = evaluateAt(mid);
            if (val == null) {
                start = mid;
                continue;
            }
            if (val.isInfinite())
                return mid;
            end = mid;
        }
        return end;
    }

    /**
     * Example: a 1080×1920 view at scale 30 gives yRange 53.3, pixelsPerUnit 36 and xStep 0.015;
     * scale 200 gives 200/350 ≈ 0.57, capped to 0.2; scale 5000 gives 2.5.
     */
    public void updateScale()
    {
        yRange = scale * (viewHeight / viewWidth);
        halfYRange = yRange / 2;
        halfXRange = scale / 2;
        pixelsPerUnit = viewWidth / scale;
        if(scale > 100)
            xStep = scale / 350;
        else if(scale <= 30)
            xStep = scale / 2000;
        else
            xStep = scale / 600;

        //for larger graphs, plotting will be too laggy
        if(xStep > 0.2)
        {
            if(scale < 500)
                xStep = 0.2f;
            else if(scale < 1500) xStep = 0.6f;
            else if(scale < 3000) xStep = 1;
            else xStep = scale / 2000;
        }
    }

    public void plotPoint(float x, Double y)
    {
        //cap the y value
        if(y.isInfinite())
        {
            // Infinite values reach this point only from a boundary found by findBoundary, and are
            // pinned to the top or bottom edge of the visible range.
            if(y > 0)
                y = (double)(centerY + halfYRange);
            else
                y = (double)(centerY - halfYRange);
        }
        // The first point after the start or a gap begins a new contour with moveTo so no line runs
        // in from the previous position; screen y grows downward, hence top minus y.
        if(pathStart) {
            curvePath.moveTo((x - (centerX - halfXRange)) * pixelsPerUnit,
                    (float)(halfYRange + centerY - y) * pixelsPerUnit);
            pathStart = false;
        }
        else
            curvePath.lineTo((x - (centerX - halfXRange)) * pixelsPerUnit,
                            (float)(halfYRange + centerY - y) * pixelsPerUnit);
    }

    /**
     * A factor above 1 shrinks the range by its excess, e.g. 1.1 gives scale × 0.9, and is ignored
     * once scale is 10 or less; a factor below 1 widens it, e.g. 0.9 gives scale × 1.1.
     */
    public void zoom(float factor)
    {
        if (factor > 1) {
            if (scale > 10)
                scale *= 1 - (factor - 1);
        } else
            scale *= 1 - factor + 1;

        updateScale();
        invalidate();
    }

    /**
     * Scans outward from centerX one xStep at a time, trying the right side and, only if that
     * fails, the left, up to the right edge; the first finite value becomes the new center.
     * Failing at the initial scale of 30, it widens to 100 and retries around centers 0, ±50, …
     * ±200; those recursive calls run at scale 100, so on failure they only reset the center to 0
     * and return false.
     */
    public boolean findVisiblePoint()
    {
        float xPos = centerX;
        float xNeg = centerX;
        while (xPos <= centerX + halfXRange) {
            Double pos = evaluateAt(xPos);
            if (pos == null || pos.isInfinite() || pos.isNaN()) {
                Double neg = evaluateAt(xNeg);
                if (neg != null && !neg.isInfinite() && !neg.isNaN()) {
                    centerX = xNeg;
                    centerY = neg.floatValue();
                    return true;
                }
                xPos += xStep;
                xNeg -= xStep;
            }
            else {
                centerX = xPos;
                centerY = pos.floatValue();
                return true;
            }
        }

        //widen the view and search outward in steps of 50
        if(scale == 30)
        {
            scale = 100;
            for(int i = 0; i < 5; i++) {
                centerX = i * 50;
                updateScale();
                if (findVisiblePoint()) return true;

                centerX = -i * 50;
                updateScale();
                if (findVisiblePoint()) return true;
            }
        }
        else
            centerX = centerY = 0;

        return false;
    }

    public void initialize()
    {
        setupGestures();
        evaluator = new DoubleExpressionEvaluator();
        evaluator.toPostfix(expression);
        // Only the first measure centers the view; later ones keep the user's pan.
        if (curvePath == null) findVisiblePoint();
        curvePath = new Path();
        axisPaint = new Paint();
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setTextSize(25);
        axisPaint.setStrokeWidth(3);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.LTGRAY);
        backgroundRect = new Rect();
        backgroundRect.set(0,0, (int) viewWidth, (int) viewHeight);
        curvePaint = new Paint();
        curvePaint.setColor(Color.RED);
        curvePaint.setStrokeWidth(10f);
        curvePaint.setAlpha(95);
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);

        // Text is 5% of the smaller side, e.g. 54 px on a 1080-wide portrait view.
        textPaint.setTextSize(
                (int) ((viewHeight < viewWidth ? viewHeight : viewWidth) * 0.05));
        textPaint.setAntiAlias(true);
        labelPaint = new Paint();
        labelPaint.setColor(Color.BLUE);

        Rect bounds = new Rect();
        textPaint.getTextBounds("123", 0, 3, bounds);

        labelHeight = bounds.height();
        xLabelRect = new Rect(0, (int) (viewHeight - bounds.height()),
                (int) viewWidth, (int) viewHeight);

        yLabelRect = new Rect((int) viewWidth - bounds.width(), 0,
                (int) viewWidth, (int) viewHeight);

        // Sets the process-wide default so the "#.#" format uses a period as decimal separator.
        Locale.setDefault(Locale.US);
        formatter = new DecimalFormat("#.#");
        formatter.setGroupingUsed(false); //no commas

        Configuration conf = getContext().getResources().getConfiguration();
        // Landscape gives 6 y and 10 x label intervals, portrait the reverse.
        if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            majorTickCount = 6;
            minorTickCount = 10;
        }
        else
        {
            majorTickCount = 10;
            minorTickCount = 6;
        }
    }

    public void setupGestures()
    {
        panDetector = new GestureDetector(getContext(), new GraphPanListener(this));
        zoomDetector = new ScaleGestureDetector(getContext(), new GraphZoomListener(this));
        setOnTouchListener(new GraphTouchListener(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = centerX - halfXRange;
        float right = centerX + halfXRange;
        float pos;
        float line;

        canvas.drawRect(backgroundRect, backgroundPaint);
        curvePath.reset();

        //draw y label range
        float yLabelWidth1 = textPaint.measureText("" + (int)(centerY - halfYRange));
        float yLabelWidth2 = textPaint.measureText("" + (int)(centerY + halfYRange));
        float max = yLabelWidth1 > yLabelWidth2 ? yLabelWidth1 : yLabelWidth2;

        yLabelRect.left = (int) (viewWidth - max);

        canvas.drawRect(yLabelRect, labelPaint);

        // Whole-unit spacing of at least 1, e.g. yRange 53.3 over 10 ticks gives 5.
        int yStep = (int) (yRange / majorTickCount);
        if(yStep == 0) yStep = 1;

        // Starts at a multiple of yStep near the bottom edge; integer division truncates toward
        // zero, e.g. bottom -26.7 gives (int)-27.7 = -27, then -27 / 5 = -5, so -25.
        pos = ((int)(centerY - halfYRange - 1) / yStep) * yStep;
        while (pos <= centerY + halfYRange) {
            line = (halfYRange + centerY - pos) * pixelsPerUnit;
            canvas.drawLine(0, line, yLabelRect.left, line, textPaint);
            label = formatter.format(pos);
            float width = textPaint.measureText(label);
            canvas.drawText(label, viewWidth - max + (max - width) / 2, line + labelHeight / 2, textPaint);
            pos += yStep;
        }

        // x labels are spaced at whole units of scale / minorTickCount, e.g. 30 / 6 = 5.
        int xLabelStep = (int)(scale / minorTickCount);
        if(xLabelStep == 0) xLabelStep = 1;
        pos = ((int) (centerX - halfXRange - 1) / xLabelStep) * xLabelStep;
        canvas.drawRect(xLabelRect, labelPaint);
        while (pos <= right) {
            line = (pos - left)  * pixelsPerUnit;
            // Gridlines stop short of the y label strip, though their labels are still drawn.
            if(line < yLabelRect.left)
                canvas.drawLine(line, 0, line, xLabelRect.top, textPaint);
            label = formatter.format(pos);
            float width = textPaint.measureText(label);
            canvas.drawText(label, line - width / 2, viewHeight, textPaint);
            pos += xLabelStep;
        }

        //limit drawing area:
        canvas.clipRect(0, 0, yLabelRect.left, xLabelRect.top);

        //draw the axis
        if(centerY <= halfYRange && centerY >= -halfYRange)
            canvas.drawLine(0, (halfYRange + centerY) * pixelsPerUnit,
                    viewWidth, (halfYRange + centerY) * pixelsPerUnit, axisPaint);
        // Each axis is drawn only when zero lies in the visible range; x = 0 sits halfXRange −
        // centerX units from the left edge.
        if(centerX <= halfXRange && centerX >= -halfXRange)
            canvas.drawLine((halfXRange - centerX) * pixelsPerUnit, 0,
                    (halfXRange - centerX)  * pixelsPerUnit, viewHeight, axisPaint);

        //draw the expression
        pathStart = true;
        // Samples further than 1000 units from centerY are skipped without breaking the contour;
        // infinite and NaN samples also fail these tests.
        float top = centerY - 1000;
        float bot = centerY + 1000;
        boolean error = false;
        Double val;
        Double start;
        for (pos = left; pos < right; pos += xStep) {
            val = evaluateAt(pos);
            // A null sample breaks the curve; at the next sample with a value, the edge of the
            // defined region is plotted first so the curve reaches it.
            if(val == null) error = pathStart = true;
            else {
                if(error)
                {
                    //use binary search to find the starting point
                    start = findBoundary(pos);
                    plotPoint(start.floatValue(), evaluateAt(start));
                    error = false;
                }

                //limit graph within the screen
                if (val >= top && val <= bot) plotPoint(pos, val);
            }
        }
        canvas.drawPath(curvePath, curvePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //finalize size based on given specs (turn stretch to match parent into a fixed number)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The initial width is set only once, so later measures keep the zoom; initialize still
        // rebuilds the evaluator, paints and label rectangles each time.
        if(scale == -1)
            scale = 30;
        updateScale();
        initialize();
        setMeasuredDimension((int)viewWidth, (int)viewHeight);
    }

    @Override
    public void scrollBy(int dx, int dy)
    {
        // Pixels become graph units through scale / viewWidth, and y is subtracted because screen
        // y grows downward. super.scrollBy is not called, so the view's own scroll offset stays
        // put.
        centerX += dx * (scale / viewWidth);
        centerY -= dy * (scale / viewWidth);
        invalidate();
    }

    public void setExpression(List<Obj> expression) {
        this.expression = expression;
    }
}
