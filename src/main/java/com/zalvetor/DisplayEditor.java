/*
 * Lays out calculator input tokens as a formatted equation in an Android View. Grouped numbers,
 * colored nested parentheses, raised exponents and stacked fractions are painted into an offscreen
 * TiledCanvas, and each token leaves Glyph hit rectangles tagged with cursor indexes. onMeasure
 * must run first, since it fixes the size, base font and canvas; until then setInputs only stores
 * its arguments. layoutEquation redraws every token through drawInputs, drawGroup and the draw
 * helpers, which share penX, baselineY, fontSize, glyphIndex and the nesting stacks, and it
 * shrinks the font until the equation fits. onDraw copies the scrolled strip and adds the cursor
 * highlight and scrollbar.
 */
package com.zalvetor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

import androidx.core.widget.ScrollerCompat;

import com.crashlytics.android.Crashlytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class DisplayEditor extends View {

    IndexSelectionListener cursorPositionListener;
    /**
     * Set by setInputs and setContent. When true, layoutEquation makes a single pass without
     * shrinking, turns on canvas caching, and skips the font-size stack, cursor placement and
     * scrolling.
     */
    boolean staticContent;

    /**
     * Group separator drawn between digit triples, with dotString below as the decimal separator;
     * loadDecimalSeparators sets both to one character each.
     */
    protected String commaString;
    /**
     * depth counts open exponent groups, colorIndex the open parentheses (it picks their hue), and
     * fracDepth the open fractions. viewWidth and viewHeight come from onMeasure and stay 0 until
     * it runs.
     */
    private int depth, colorIndex, fracDepth, viewWidth, viewHeight;
    /**
     * X at which the next glyph is drawn. After a full layout it equals the content width plus
     * gapWidth, which bounds scrolling, flinging and the scrollbar.
     */
    protected int penX;
    private Paint purplePaint, dotPaint, scrollbarPaint;
    private Paint functionPaint, tickPaint, highlightPaint;
    private Paint errorPaint, fracLinePaint;
    private boolean plotMode;
    /**
     * Horizontal scroll in pixels; onDraw clamps it to the range 0 through penX - viewWidth before
     * drawing.
     */
    int scrollOffset;
    /**
     * highlightVisible gates the cursor highlight in onDraw and is cleared by setInputs and
     * setContent. renderFailed is set when a layout throws. cursorInFrac makes onDraw highlight
     * fracRect instead of the cursor bar.
     */
    boolean highlightVisible, renderFailed, cursorInFrac;
    private boolean cursorPower;
    private RectF tempRect, fracRect;
    /**
     * Null until onMeasure sees a positive size; drawInputs draws nothing while it is null.
     */
    private TiledCanvas glyphCanvas;
    /**
     * inputList holds the tokens being shown. glyphs holds the hit rectangles built from them in
     * drawing order, and several glyphs may share one cursor index.
     */
    private List glyphs, inputList;
    /**
     * cursorTop and cursorBottom bound the highlight bar vertically. lastSize is the token count
     * at the previous layout, compared with the current count to notice deletions.
     */
    private int cursorTop, cursorBottom, lastSize;
    private Bitmap.Config bitmapConfig;
    private Paint measurePaint, operatorPaint;
    private Paint constPaint;
    private Paint parenPaint, fracBarPaint;
    private Paint boldPaint;
    /**
     * fracStack keeps one Segment per open fraction. baselineStack keeps one Offset per nesting
     * level, read back with the baseline in dx and the font size in dy. fontSizeStack keeps the
     * font sizes chosen by earlier layouts.
     */
    private Stack fracStack, baselineStack, fontSizeStack;

    public DisplayEditor(Context ctx) {
        super(ctx);
        initialize();
    }
    
    public DisplayEditor(Context ctx, AttributeSet set, int style) {
        super(ctx, set, style);
        initialize();
    }

    public DisplayEditor(Context ctx, AttributeSet set) {
        super(ctx, set);
        initialize();
    }

    /**
     * Starting cursor x. layoutEquation treats a cursorPosition still equal to it as no glyph
     * having claimed the cursor.
     */
    private final float cursorOffset = 3.0f;

    /**
     * Appends a 10-pixel, full-height hit glyph at penX with the current glyphIndex and moves penX
     * past it. This gives the cursor a target beside a fraction that opens or closes the equation.
     */
    private void addSpacer(float x, float y, boolean selected) {
        tempRect.left = penX;
        tempRect.right = penX + 10;
        tempRect.bottom = viewHeight;
        tempRect.top = 0.0f;
        glyphs.add(new Glyph(this, tempRect, glyphIndex, selected));
        penX += 10;
    }

    private int cursorWidth;
    /**
     * While nonzero, drawInputs stops once penX passes it outside a fraction, and selectGlyph
     * ignores every call; each layoutEquation pass resets it to 0.
     */
    protected int limitX;

    /**
     * Right edge passed to glyphCanvas.clipRect when a non-empty denominator starts.
     */
    private int clipWidth = 400;
    /**
     * 0 means not yet computed; onMeasure resets it and computeBaseFontSize fills it.
     */
    private float baseFontSize = 0.0f;
    private float cursorPosition = cursorOffset;
    protected float baselineY;
    private boolean dirty = false;
    protected int cursorIndex;
    /**
     * Binary-searches text sizes between 2 and the padded view height until the range is under
     * half a pixel, keeping the largest size whose sample string fits that height. A result under
     * 10 falls back to the full view height, and the value is then scaled by 0.7. A search ending
     * at 80 gives 56, and one ending at 8 in a 40-pixel view gives 28.
     */
    private void computeBaseFontSize() {
        if(baseFontSize != 0.0f) return;

        float usableHeight = (float)(viewHeight - getPaddingTop() - getPaddingBottom());
        float maxSize = usableHeight;
        float minSize = 2.0f;
        float midSize = minSize;

        Rect bounds = new Rect();
        // Sizes whose sample is taller than the usable height lower maxSize and the rest raise
        // minSize, so minSize ends as the largest size seen to fit.
        while (maxSize - minSize > 0.5f) {
            midSize = (maxSize + minSize) / 2.0f;
            measurePaint.setTextSize(midSize);
            measurePaint.getTextBounds("1\u00b2 1\u2082", 0, "1\u00b2 1\u2082".length(), bounds);

            if (bounds.height() > usableHeight) {
                maxSize = midSize;
            } else {
                minSize = midSize;
            }
        }

        baseFontSize = minSize;
        if(baseFontSize < 10) baseFontSize = viewHeight;
        baseFontSize = (float)(baseFontSize * 0.7);
    }

    protected String dotString;

    protected float fontSize;

    protected Paint textPaint;

    /**
     * Maps a nesting level to a hue: index 0 or 10 gives red, and each step moves 36 degrees down
     * the hue circle (index 1 gives 324). Saturation and value stay those of rgb(200, 0, 0), and
     * the result is rebuilt from its RGB bytes as an opaque color.
     */
    public int colorForIndex(float index) {
        float newIndex = index / 10.0f;
        float[] hsv = new float[3];
        Color.colorToHSV(Color.rgb(200, 0, 0), hsv);
        hsv[0] = (1.0f - newIndex) * 360.0f;
        int colorInt = Color.HSVToColor(hsv);
        return Color.rgb((colorInt & 0xff0000) >> 16,
                (colorInt & 0xff00) >> 8,
                colorInt & 0xff);
    }

    /**
     * Cursor index for the next glyph. Most tokens advance it by one, and the fraction delimiters
     * and a non-minus sign advance it without drawing.
     */
    protected int glyphIndex;

    /**
     * Estimates a font size that lets the equation fill 90 to 100 percent of the view width, never
     * above baseFontSize, and returns 0 while that is unknown. It builds rough strings: main-line
     * text in wholeBuffer, exponent and numerator text in lowerBuffer, and denominator text in
     * upperBuffer. It then adds a comma per digit group so separators count in the width.
     */
    private float computeFitFontSize() {
        if(baseFontSize == 0) {
            return 0;
        }

        float targetFontSize = baseFontSize;
        StringBuilder wholeBuffer = new StringBuilder(), upperBuffer = new StringBuilder(), lowerBuffer = new StringBuilder();
        // Buffer that the current input is appended to
        StringBuilder currentBuffer = wholeBuffer;
        Iterator iter = inputList.iterator();
        boolean hadFrac = false, inUpper = false;
        int sep1 = -1, sep2 = -1, charCount = 0;
        while(iter.hasNext()) {
            Input input = (Input)iter.next();
            ID id = input.id;
            
            // Records the character count of the current buffer when the most recent dot arrived,
            // standing in for the digits before the decimal point.
            if(id == ID.DOT) {
               if(inUpper) sep2 = charCount;
               else sep1 = charCount;
            }

            if(input.id == ID.OPEN_NUMERATOR) {
                hadFrac = true;
                charCount = 0;
                currentBuffer = lowerBuffer;
                continue;
            }
            
            if(input.id == ID.OPEN_DENUMERATOR) {
                currentBuffer = upperBuffer;
                charCount = 0;
                continue;
            }
            
            // A sign with data 1 is skipped, as drawInputs draws nothing for it.
            if(input.type == BaseCalcFragment.ButtonType.SIGN && input.data == 1) continue;
            
            // After a power every later token lands in lowerBuffer, and inUpper makes the width
            // check below count that buffer.
            if(id == ID.POWER) {
                charCount = 0;
                currentBuffer = lowerBuffer;
                inUpper = true;
                continue;
            }
            
            currentBuffer.append(id.str());
            charCount++;
        }
        
        // With no dot, the whole main line counts as integer digits. For a fraction only the wider
        // of numerator and denominator is kept, since the two are stacked.
        if(sep1 == -1) sep1 = wholeBuffer.length();
        if(hadFrac) {
            if(measurePaint.measureText(lowerBuffer.toString()) < measurePaint.measureText(upperBuffer.toString())) {
                lowerBuffer = upperBuffer;
            }
            sep2 = lowerBuffer.length();
        } else if(sep2 == -1) {
            sep2 = lowerBuffer.length();
        }
        
        // One separator per full group, minus a leading full one: 7 digits give 7 / 3 = 2 commas,
        // and 6 digits give 2 - 1 = 1.
        if(sep1 > 3) {
            int commaCount = sep1 / 3;
            if(sep1 % 3 == 0) commaCount--;
            for(int i = 0; i < commaCount; i++) {
                wholeBuffer.append(',');
            }
        }
        
        if(sep2 > 3) {
            int commaCount = sep2 / 3;
            if(sep2 % 3 == 0) commaCount--;
            for(int i = 0; i < commaCount; i++) {
                lowerBuffer.append(',');
            }
        }
        
        if(wholeBuffer.length() + lowerBuffer.length() < 5) return targetFontSize;
        
        // Grows by 10 percent while the width is under 90 percent of the view and shrinks by 10
        // percent while it overflows, measuring secondary text at half size. With base 60 in a
        // 1000-pixel view, 60 measures 1200, 54 gives 1080 and 48.6 gives 972, which lies in the
        // band, so 48.6 is returned.
        float maxSize = 1.5f * targetFontSize;
        float testSize = targetFontSize;
        while(testSize < maxSize) {
            measurePaint.setTextSize(testSize);
            float width = measurePaint.measureText(wholeBuffer.toString());
            if(inUpper || hadFrac) {
                measurePaint.setTextSize(0.5f * testSize);
                width += measurePaint.measureText(lowerBuffer.toString());
            }
            if(width < viewWidth) {
                if(width > viewWidth * 0.9) break;
                testSize = (float)(testSize * 1.1);
            } else {
                testSize = (float)(testSize * 0.9);
            } 
        }
        
        // Growth is only a search step; the caller never gets more than the base size.
        return testSize > targetFontSize ? targetFontSize : testSize;
    }

    /**
     * Draws the plot prefix f( X ) = before the equation and leaves the cursor after it. One glyph
     * of index 0 covers the prefix, and its selected flag sends taps there to its right edge.
     */
    private void drawFunctionHeader() {
        float baseline = baselineY;
        boldPaint.setTextSize(fontSize);
        constPaint.setTextSize(fontSize * 0.7f);
        glyphCanvas.drawText("f(", penX, baseline, boldPaint);
        penX += boldPaint.measureText("f(");
        glyphCanvas.drawText(" X ", penX, baseline, constPaint);
        penX += constPaint.measureText(" X ");
        glyphCanvas.drawText(") = ", penX, baseline, boldPaint);
        penX += boldPaint.measureText(") = ");
        cursorPosition = penX;
        glyphs.add(new Glyph(this, new RectF(0.0f, 0.0f, penX, viewHeight), 0, true));
    }

    /**
     * First placeholder glyph drawn for an empty fraction part during the current pass; reset at
     * the start of each pass.
     */
    private Glyph fracPlaceholderGlyph;

    /**
     * Draws the hollow square that stands in for an empty numerator or denominator and adds its
     * hit glyph with index glyphIndex + 1. The box spans from 0.75 to 0.25 font sizes above the
     * baseline and is as wide as it is high. With fontSize 40 it is 20 pixels square and starts 2
     * pixels right of penX, and penX advances 24. Returns the box so the caller can highlight it.
     */
    private RectF drawFracBar() {
        Paint paint = fracBarPaint;
        RectF bar = new RectF();
        bar.top = baselineY - fontSize * 0.75f;
        bar.bottom = baselineY - fontSize * 0.25f;
        bar.left = penX + bar.height() * 0.1f;
        bar.right = penX + bar.height() * 1.1f;

        tempRect.top = baselineY - fontSize;
        tempRect.bottom = baselineY;
        tempRect.left = penX;
        tempRect.right = penX + bar.width() * 1.2f;
        Glyph fracGlyph = new Glyph(this, tempRect, glyphIndex + 1, bar);
        glyphs.add(fracGlyph);

        if(fracPlaceholderGlyph == null) {
            fracPlaceholderGlyph = fracGlyph;
        }

        // Nested fractions get a thinner outline, and the white rectangle inset by the line width
        // hollows the box out.
        float lineWidth = fracStack.size() > 1 ? 2 : 3;
        paint.setStrokeWidth(lineWidth);
        glyphCanvas.drawRect(bar, paint);
        glyphCanvas.drawRect(bar.left + lineWidth - 1, bar.top + lineWidth - 1, bar.right - lineWidth + 1, bar.bottom - lineWidth + 1, fracLinePaint);

        // The cursor goes to the box when the cursor index equals the one the box glyph carries.
        if (cursorIndex == glyphIndex + 1) {
            cursorPosition = penX;
        }

        penX += bar.width() * 1.2;

        return bar;
    }

    /**
     * Adds an invisible hit glyph for an exponent with nothing in it. It takes a fresh cursor
     * index, sits at the raised half-size position, is half a letter wide, and reserves a full
     * letter of width.
     */
    private void drawEmptyPowerGlyph() {
        float baseline = baselineY - fontSize * 0.6f;
        float powerSize = fontSize * 0.5f;
        measurePaint.setTextSize(powerSize);
        float letterWidth = measurePaint.measureText("A");

        tempRect.top = baseline - powerSize;
        tempRect.bottom = baseline;
        tempRect.left = penX;
        tempRect.right = penX + letterWidth / 2.0f;
        Glyph innerGlyph = new Glyph(this, tempRect, ++glyphIndex, false);
        glyphs.add(innerGlyph);

        penX += letterWidth;

        if(cursorIndex == glyphIndex) {
            selectGlyph(innerGlyph);
        }
    }
    
    /**
     * Draws the fraction bar as two adjacent tickPaint lines just below the given y. A zero-width
     * span is widened to 140 pixels, and penX moves with it.
     */
    private void drawBar(float leftEdge, float rightEdge, float baseline) {
        if(leftEdge == rightEdge) {
            rightEdge += 140;
            penX += 140;
        }
        
        float verticalPos = baseline + 2 - tickPaint.getStrokeWidth() / 2.0f;
        glyphCanvas.drawLine(leftEdge, verticalPos, rightEdge, verticalPos, tickPaint);
        glyphCanvas.drawLine(leftEdge, verticalPos + 1, rightEdge, verticalPos + 1, tickPaint);
    }

    private float pendingCursorX = -1;

    /**
     * Draws one token and adds two hit glyphs over it. The left half carries glyphIndex and puts
     * the cursor on the token's left edge; the right half carries glyphIndex + 1 and puts it on
     * the right edge. That right index is also the next token's left-half index, so index k means
     * the gap before token k. Parentheses are drawn at 70 percent size on a baseline of 0.9 times
     * baselineY.
     */
    private void drawTextGlyph(String text, Paint paint) {
        float size = paint == parenPaint ? fontSize * 0.7f : fontSize;
        float baselineOffset = paint == parenPaint ? baselineY * 0.9f : baselineY;

        // Raise the baseline for log functions
        float y = paint == functionPaint && text.startsWith("log") ? baselineOffset - 0.2f * size : baselineOffset;

        paint.setTextSize(size);
        glyphCanvas.drawText(text, penX, y, paint);
        float textWidth = paint.measureText(text);

        tempRect.top = baselineY - size;
        tempRect.bottom = baselineY;
        tempRect.left = penX;
        tempRect.right = penX + textWidth / 2.0f;
        Glyph leftGlyph = new Glyph(this, tempRect, glyphIndex, false);
        glyphs.add(leftGlyph);
        if (cursorIndex == glyphIndex) {
            selectGlyph(leftGlyph);
        }

        glyphIndex++;
        // penX advances by the whole-pixel width, so later glyphs start on integer positions.
        penX += (int) textWidth;

        tempRect.left = tempRect.right;
        tempRect.right = penX;
        Glyph rightGlyph = new Glyph(this, tempRect, glyphIndex, true);
        glyphs.add(rightGlyph);
        if (cursorIndex == glyphIndex) {
            selectGlyph(rightGlyph);
        }
    }

    /**
     * One percent of the view width and the x every layout pass starts at; drawInputs compares
     * penX to it to tell a top-level call from a nested one.
     */
    private int leftMargin;
    /**
     * Empty width appended after the content, so the scroll range leaves room after the last
     * token.
     */
    private int gapWidth = 50;

    /**
     * Picks the starting font size, lays out all inputs, and repeats with a 5 percent smaller font
     * until the content fits the width, the font reaches half the base size, or the content is
     * static. From 60 it tries 60, 57, 54.15 and so on, stopping near 29.3 at the latest. When
     * input shrinks, the top of fontSizeStack is popped, so deleting tokens restores the size used
     * before they were typed.
     */
    private void layoutEquation(boolean shouldFit) {
        int size = inputList.size();
        if(shouldFit) {
            fontSize = computeFitFontSize();
        } else if (size != 0 && staticContent == false) {
            if(size < lastSize && fontSizeStack.size() > 1) {
                fontSizeStack.pop();
            }
            fontSize = fontSizeStack.size() > 0 ? (Float) fontSizeStack.peek() : baseFontSize;
        } else {
            fontSize = baseFontSize;
            fontSizeStack.clear();
        }
        lastSize = inputList.size();
        leftMargin = viewWidth / 100;
        // Every pass resets all layout state, because drawInputs keeps its progress in fields
        // rather than locals.
        for(int i = 1; ; i++) {
            if(i > 1) {
                fontSize = (float)(fontSize * 0.95);
            }
            glyphIndex = 0;
            penX = leftMargin;
            depth = 0;
            colorIndex = 0;
            fracDepth = 0;
            cursorInFrac = false;
            cursorInFrac = false;
            fracStack.clear();
            glyphs.clear();
            baselineStack.clear();
            fracPlaceholderGlyph = null;
            limitX = 0;
            cursorPosition = cursorOffset;
            cursorWidth = viewWidth / 100;

            glyphCanvas.markAllDirty();

            drawInputs(inputList.listIterator());
            if(penX <= viewWidth || fontSize <= baseFontSize * 0.5 || staticContent) {
                break;
            }
        }
        if(staticContent) {
            glyphCanvas.setCaching(true);
            postInvalidate();
            return;
        }

        // Remembers the final size, so the next layout of longer input starts from it instead of
        // the base size.
        if((fontSizeStack.size() == 0)) {
            fontSizeStack.push((Float)fontSize);
        } else if(((Float)fontSizeStack.peek()).floatValue() != fontSize) {
            fontSizeStack.push((Float)fontSize);
        }

        // If no glyph took the cursor, put it on the first or the last glyph
        if (glyphIndex != 0 && cursorPosition == cursorOffset && !cursorInFrac && glyphs.size() > 0) {
            if(cursorIndex == 0) {
                selectGlyph((Glyph)glyphs.get(0));
            } else {
                selectGlyph((Glyph)glyphs.get(glyphs.size() - 1));
            }
        }

        updateScroll();
    }
    
    /**
     * Runs when the denominator ends right of the numerator. It shifts the numerator's drawn band
     * right by xOffset, half the width difference, centering it over the denominator. The band
     * runs from y 0 to the numerator bottom read from the Segment's width, narrowed to the gap
     * between parent and child when fractions nest. A cursor inside the band moves with it.
     */
    private void stretchGlyphsToCursor(int x, int y, int width, int height, int xOffset, int startIndex, int endIndex) {
        int shift = xOffset;
        int drawX = x;
        int drawY = y;
        int drawWidth = width;
        int drawHeight = height;
        
        if(fracStack.size() > 1) {
            int parentTop = (int)((Segment)fracStack.get(fracStack.size() - 2)).width;
            int childTop = (int)((Segment)fracStack.get(fracStack.size() - 1)).width;
            
            if(childTop > parentTop) {
                drawY = parentTop;
                drawHeight = childTop - parentTop;
            }
        }
        
        glyphCanvas.drawOffscreen(drawX, drawY, drawWidth, drawHeight + 2, shift);

        if (cursorPosition >= x && cursorPosition <= drawX + drawWidth + 1 && cursorTop >= drawY && cursorBottom <= drawY + drawHeight) {
            cursorPosition += shift;
        }
        
        // A single glyph is stretched from the band's left edge to penX. Otherwise a selected copy
        // of the first glyph is inserted with its right edge at its left plus the shift, filling
        // the new gap. Every original glyph of the range, now one slot later, then moves by the
        // shift.
        if(startIndex == endIndex) {
            Glyph g1 = (Glyph)glyphs.get(startIndex);
            g1.bounds.left = drawX;
            g1.bounds.right = penX;
            g1.clipBounds.offset(shift, 0);
        } else {
            Glyph g1 = new Glyph(this, (Glyph)glyphs.get(startIndex));
            g1.selected = true;
            g1.bounds.right += shift - g1.bounds.width();
            
            glyphs.add(startIndex, g1);
            for(int i = startIndex + 1; i <= endIndex + 1; i++) {
                g1 = (Glyph)glyphs.get(i);
                if(g1.clipBounds != null) {
                    g1.clipBounds.offset(shift, 0);
                }
                g1.bounds.offset(shift, 0);
            }
        }
    }
    
    /**
     * Mirror of stretchGlyphsToCursor for a denominator narrower than its numerator: the
     * denominator band moves right by half the width difference. With a numerator ending at 300
     * and a denominator running from 100 to 200, the shift is 50, and the caller then sets penX to
     * 300. The band is six pixels taller, and the cursor test allows one pixel of slack.
     */
    private void stretchGlyphs(int x, int y, int width, int height, int xOffset, int startIndex, int endIndex) {
        int shift = xOffset;
        int drawX = x;
        int drawY = y;
        int drawWidth = width;
        int drawHeight = height;

        glyphCanvas.drawOffscreen(drawX, drawY, drawWidth, drawHeight + 6, shift);

        if (cursorPosition >= x && cursorPosition <= drawX + drawWidth + 1 && cursorTop >= drawY - 1 && cursorBottom <= drawY + drawHeight + 1) {
            cursorPosition += shift;
        }
        
        if(startIndex == endIndex) {
            Glyph g1 = (Glyph)glyphs.get(startIndex);
            g1.bounds.left = drawX;
            // A lone glyph is widened to cover the shifted text plus the shift on both sides.
            g1.bounds.right = drawX + shift * 2 + drawWidth;
            g1.clipBounds.offset(shift, 0);
        } else {
            Glyph g1 = new Glyph(this, (Glyph)glyphs.get(startIndex));
            g1.selected = true;
            g1.bounds.right += shift - g1.bounds.width();
            
            glyphs.add(startIndex, g1);
            for(int i = startIndex + 1; i <= endIndex + 1; i++) {
                g1 = (Glyph)glyphs.get(i);
                g1.bounds.offset(shift, 0);
                if(g1.clipBounds != null) {
                    g1.clipBounds.offset(shift, 0);
                }
            }
        }
    }

    /**
     * Starts a horizontal fling from scrollOffset, limited to 0 through penX - viewWidth;
     * computeScroll then copies the animated position into scrollOffset each frame.
     */
    final void startFling(int velocityX, int velocityY) {
        scroller.fling(scrollOffset, 0, velocityX, 0, 0, penX - viewWidth, 0, viewHeight, 0, 0);
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(this);
    }

    private ScrollerCompat scroller;
    private final int defaultWidth = 400;
    private long lastTime = 0;
    
    /**
     * Reads the separators from a 12-character sample such as 1,234,567.89: character 1 is the
     * group separator and character 9 the decimal one. When the preference is Auto, the sample
     * comes from the default locale's number format, so 1.234.567,89 gives a dot and a comma. Any
     * other length, a failed format, or a separator that parses as a digit falls back to comma and
     * dot.
     */
    public void loadDecimalSeparators() {
        String numberTest = AppPreferences.numberFormat;
        if(numberTest.equals("Auto")) {
            try {
                numberTest = NumberFormat.getNumberInstance().format(1234567.89);
            } catch (Exception e) {
            }
        }
        if(numberTest == null || numberTest.length() != 12) {
            commaString = ",";
            dotString = ".";
            return;
        }
        commaString = "" + numberTest.charAt(1);
        dotString = "" + numberTest.charAt(9);
        int badCount = 0;
        try {
            Integer.parseInt(commaString);
        } catch (NumberFormatException e1) {
            badCount++;
        }
        try {
            Integer.parseInt(dotString);
        } catch (NumberFormatException e11) {
            badCount++;
        }
        // Both separators must be non-digits to be used
        if(badCount == 2) {
            return;
        }
        commaString = ",";
        dotString = ".";
    }
    
    private int maxWidth;
        
    // Breaks a digit string into groups of three digits, counted from the right
    protected String[] splitDigits(String digits) {
        int digitCount = digits.length();
        int partCount = 0;
        
        // For 1234567 the leftover 1 becomes a short first part, giving 1, 234, 567. 123456 gives
        // 123, 456, and anything under four characters comes back whole.
        if(digitCount < 4) {
            String[] parts = { digits };
            return parts;
        }
        
        partCount = digitCount / 3;
        int leftover = digitCount % 3;
        
        if(leftover != 0) {
            partCount++;
            String[] parts = new String[partCount];
            parts[0] = digits.substring(0, leftover);
            for (int start = 1, end = leftover; start < partCount; start++) {
                int nextEnd = end + 3;
                parts[start] = digits.substring(end, nextEnd);
                end = nextEnd;
            }
            return parts;
        } else {
            String[] parts = new String[partCount];
            for (int start = 0, end = leftover; start < partCount; start++) {
                int nextEnd = end + 3;
                parts[start] = digits.substring(end, nextEnd);
                end = nextEnd;
            }
            return parts;
        }
    }
            
    /**
     * Draws a run of digits and dots as one number. The integer part is split into groups of three
     * with commaString between them, and the decimal part follows dotString unsplit. Afterwards it
     * adds two hit glyphs per character, as drawTextGlyph does, so each character takes one cursor
     * index.
     */
    protected void drawNumberText(String input) {
        int dotIndex = input.indexOf('.');        
        
        Paint commaPaint = measurePaint, dotSeparatorPaint = measurePaint;
                
        float startX = penX;
        measurePaint.setTextSize(fontSize);
        textPaint.setTextSize(fontSize);
        float commaOffset = 0;
        float dotOffset = 0;
        Rect bounds = new Rect();
        // A comma separator is drawn at half size and raised by 30 percent of its height; a comma
        // used as the decimal separator below is treated the same way.
        if(commaString.equals(",")) {
            dotPaint.setTextSize(fontSize * 0.5f);
            commaPaint = dotPaint;
            dotPaint.getTextBounds(commaString, 0, 1, bounds);
            commaOffset = bounds.height() * 0.3f;
        }
        if(dotString.equals(",")) {
            dotPaint.setTextSize(fontSize * 0.5f);
            dotSeparatorPaint = dotPaint;
            dotPaint.getTextBounds(dotString, 0, 1, bounds);
            dotOffset = bounds.height() * 0.3f;
        }
        float commaWidth = commaPaint.measureText(commaString, 0, 1);
        measurePaint.measureText(input);
        
        String decimalPart = null, integerPart = null;
        String[] parts;
        
        if(dotIndex != -1) {
            integerPart = input.substring(0, dotIndex);
            decimalPart = input.substring(dotIndex + 1);
            parts = splitDigits(integerPart);
        } else {
            parts = splitDigits(input);
        }
        
        // Groups alternate between measurePaint and textPaint shades, and a separator precedes
        // every group but the first.
        for (int i = 0; i < parts.length; i++) {
            int offset = 0;
            if(i > 0) {
                glyphCanvas.drawText(commaString, penX, baselineY - commaOffset, commaPaint);
                penX += commaWidth;
            }
                
            offset = (int)measurePaint.measureText(parts[i]);            
            glyphCanvas.drawText(parts[i], penX, baselineY, i % 2 == 0 ? measurePaint : textPaint);
            penX += offset;
        }
        
        if(dotIndex != -1) {
            glyphCanvas.drawText(dotString, penX, baselineY - dotOffset, dotSeparatorPaint);
            penX += measurePaint.measureText(dotString);
            glyphCanvas.drawText(decimalPart, penX, baselineY, measurePaint);
            penX += measurePaint.measureText(decimalPart);
        }
        
        // Create the selection glyphs for every character, widening them over the group separators
        
        int integerLimit = dotIndex == -1 ? input.length() : dotIndex;
        // A character at integer offset off starts a new group when off % 3 equals integerLimit %
        // 3. For 12345 that is offset 2, so the 3 gets a left glyph widened by the separator drawn
        // before it.
        int mod = integerLimit % 3;
        for(int i = 1, off = 0; i <= input.length(); i++, off++) {
            float charWidth = measurePaint.measureText(input.substring(off, i));
            
            tempRect.top = baselineY - fontSize;
            tempRect.bottom = baselineY;
            tempRect.left = startX;
            tempRect.right = startX + charWidth / 2.0f;
            
            if(integerLimit > 3 && off != 0 && off % 3 == mod && off < integerLimit) {
                tempRect.right += commaWidth;
                startX += commaWidth;
            }
            
            startX += charWidth;
            
            Glyph g = new Glyph(this, tempRect, glyphIndex, false);
            glyphs.add(g);
            if (cursorIndex == glyphIndex) {
                selectGlyph(g);
            }
            
            glyphIndex++;
            
            tempRect.left = tempRect.right;
            tempRect.right = startX;
            
            g = new Glyph(this, tempRect, glyphIndex, true);
            glyphs.add(g);
            if (cursorIndex == glyphIndex) {
                selectGlyph(g);
            }
        }
    }
    
    /**
     * Selects the first glyph, in list order, whose bounds strictly contain the point, and returns
     * its cursor index; with no hit, the last glyph is selected. Glyph bounds are in unscrolled
     * content coordinates. While limitX is set, a hit returns 0.
     */
    public int glyphAt(float x, float y) {
        cursorInFrac = false;
        for(Glyph g : (List<Glyph>)glyphs) {
            if(g.bounds.left < x && g.bounds.right > x && 
                    g.bounds.top < y && g.bounds.bottom > y) {
                return selectGlyph(g);
            }
        }
        
        if(glyphs.size() > 0) {
            selectGlyph((Glyph)glyphs.get(glyphs.size() - 1));
        }
        
        return cursorIndex;
    }
    
    /**
     * A glyph with clipBounds is a fraction placeholder: its box becomes the highlight, and the
     * cursor x becomes its left edge. Any other glyph puts the cursor on its right edge when
     * selected, else its left edge, with the bar starting 20 percent down from its top. Returns
     * the new cursor index, or 0 with no change while limitX is set.
     */
    public int selectGlyph(Glyph g) {
        if(limitX != 0) return 0;
        
        if(g.clipBounds != null) {
            cursorInFrac = true;
            fracRect = g.clipBounds;
            cursorPosition = g.bounds.left;
        } else {
            cursorPosition = g.selected ? g.bounds.right : g.bounds.left;
            cursorTop =  (int)(g.bounds.top + g.bounds.height() * 0.2);
            cursorBottom =  (int)g.bounds.bottom;
            cursorInFrac = false;
        }
        cursorIndex = g.index;
        postInvalidate();
        return cursorIndex;
    }
    
    public void releaseCanvas() {
        if(glyphCanvas != null) {
            glyphCanvas.recycleTiles();
        }
    }
    
    /**
     * Only horizontal movement counts, and only when content is wider than the view; onDraw clamps
     * the result.
     */
    public void scrollContent(int dx, int dy) {
        if(penX < viewWidth) {
            return;
        }
        scrollOffset += dx;
        postInvalidate();
    }

    /**
     * Draws tokens from the iterator by type and is re-entered for nested groups, since drawGroup
     * and drawSign call it inside exponents. It returns early at the parenthesis that brings
     * colorIndex below its starting value, or, inside an exponent, at the close of a fraction
     * opened at its starting fraction depth. It also returns at an unhandled type, leaving the
     * iterator just past the token that ended it.
     */
    public void drawInputs(ListIterator iterator) {

        if (inputList == null) {
            return;
        }

        if (glyphCanvas == null) {
            return;
        }

        ListIterator it = iterator;
        int startFracDepth = fracDepth;

        // penX at the left margin means a fresh top-level pass, so the baseline goes to 90 percent
        // of the height and becomes the bottom of baselineStack. A nested call instead inherits
        // baseline and font from the stack top.
        if(penX == leftMargin) {
            baselineY = viewHeight * 0.9f;
            baselineStack.add(new Offset(this, baselineY, fontSize));
            cursorPosition = cursorOffset;
            cursorTop = (int) (baselineY - fontSize);
            cursorBottom = (int) baselineY;
        } else {
            baselineY = ((Offset)baselineStack.peek()).dx;
            fontSize = ((Offset)baselineStack.peek()).dy;
        }
        
        if(plotMode && penX == leftMargin) {
            drawFunctionHeader();
        }             

        int startIndex = colorIndex;
        // limitX, when set, ends drawing at that x, but never inside a fraction.
        while (it.hasNext() && (limitX == 0 || penX <= limitX || this.fracDepth != 0)) {
            Input input = (Input) it.next();
            switch (input.type) {
                case CLOSE: {
                    ID closeId = input.id;
                    // Closing a numerator pops its own Offset and records in the Segment its last
                    // glyph slot and the x where it ended. The entry below, holding the outer
                    // baseline, is read when the denominator opens. Each fraction delimiter takes
                    // a cursor index without a glyph.
                    if (closeId == ID.CLOSE_NUMERATOR) {
                        baselineY = ((Offset)baselineStack.pop()).dx;
                        Segment temp = (Segment)fracStack.peek();
                        temp.start = glyphs.size() - 1;
                        temp.column = penX;
                        this.glyphIndex++;
                        break;
                    }
                    // Closing a denominator ends its clip and centers the narrower part. A wider
                    // denominator shifts the numerator; a wider numerator shifts the denominator
                    // and moves penX to the numerator's end. The bar is drawn one small font above
                    // the baseline across the wider part, and the fraction's stack entries are
                    // popped.
                    if (closeId == ID.CLOSE_DENUMERATOR) {
                        glyphCanvas.restoreClip();
                        Segment temp = (Segment)fracStack.peek();
                        temp.denominatorEnd = glyphs.size() - 1;
                        int startPenX = temp.row;
                        int endPenX = temp.column;
                        if(penX > endPenX) {
                            stretchGlyphsToCursor(startPenX - 1, 0, endPenX - startPenX, (int)temp.width, (penX - endPenX) / 2, temp.index, temp.start);
                            endPenX = penX;
                        } else if(penX != endPenX) {
                            stretchGlyphs(startPenX - 1, (int)temp.width + 1, penX - startPenX, (int)(temp.height - temp.width), (endPenX - penX) / 2, temp.end, temp.denominatorEnd);
                            
                            penX = endPenX;
                        }
                        drawBar(startPenX, endPenX, baselineY - fontSize);
                        this.fracDepth--;
                        baselineStack.pop();
                        this.glyphIndex++;
                        fontSize = ((Offset) baselineStack.peek()).dy;
                        fracStack.pop();
                        if (startFracDepth == this.fracDepth && depth > 0) {
                            return;
                        }
                        break;
                    }
                    // Any other close is a parenthesis; colorIndex drops first so it gets the same
                    // hue as its opening one.
                    colorIndex--;
                    parenPaint.setColor(colorForIndex(colorIndex));
                    drawTextGlyph(input.id.str(), parenPaint);
                    // Returning here ends a nested call at the parenthesis that closes the group
                    // it was called for.
                    if (startIndex > colorIndex) {
                        return;
                    }
                    break;
                }
                case CONST:
                    drawTextGlyph(input.id.str(), constPaint);
                    break;
                case DIGIT:
                // Consecutive digits and dots are gathered into one string so drawNumberText can
                // group it; the loop steps back over the first token of another type.
                case DOT: {
                    String text = input.id.str();
                    while (it.hasNext()) {
                        input = (Input) it.next();
                        if (input.type != BaseCalcFragment.ButtonType.DIGIT && input.type != BaseCalcFragment.ButtonType.DOT) {
                            it.previous();
                            break;
                        } else {
                            text = text + input.id.str();
                        }
                    }
                    drawNumberText(text);
                    break;
                }
                case FACTORIAL:
                    drawTextGlyph("!", purplePaint);
                    break;
                case PERCENTAGE:
                    drawTextGlyph(input.id.str(), purplePaint);
                    break;
                case OP:
                    drawTextGlyph(input.id.str(), operatorPaint);
                    break;
                case SIGN:
                    // A minus is drawn; any other sign value is invisible but still takes a cursor
                    // index.
                    if (input.data == -1) {
                        drawTextGlyph("-", measurePaint);
                    } else {
                        glyphIndex++;
                    }
                    break;
                case FUNC:
                    drawTextGlyph(input.id.str(), functionPaint);
                    break;
                case OPEN: {
                    ID id = input.id;
                    // Opening a fraction shrinks the font to 55 percent and pushes the outer
                    // baseline, then the numerator baseline one small font higher. A Segment
                    // records the start x, both baselines and the first glyph slot. For fontSize
                    // 40 and baseline 90, the parts use 22 and the numerator sits at 68.
                    if (id == ID.OPEN_NUMERATOR) {
                        // A fraction at the very start gets a spacer in front, so the cursor has a
                        // spot before it.
                        if(this.glyphIndex == 0) {
                            addSpacer(1, 20, false);
                        }
                        this.fracDepth++;
                        fontSize *= 0.55f;
                        baselineStack.add(new Offset(this, baselineY, fontSize));
                        baselineY -= fontSize;
                        baselineStack.add(new Offset(this, baselineY, fontSize));
                        
                        fracStack.push(new Segment(this, penX, baselineY, baselineY + fontSize, glyphs.size()));

                        // The next token is peeked. If the numerator is empty, a placeholder box
                        // is drawn, and it becomes the highlight when the cursor owns it. The
                        // iterator then steps back so the peeked token is handled normally.
                        if(((Input)it.next()).id == ID.CLOSE_NUMERATOR) {
                            RectF rect = drawFracBar();
                            if(cursorIndex == glyphIndex + 1) {
                                cursorInFrac = true;
                                fracRect = rect;
                            }
                        }
                        
                        it.previous();
                        glyphIndex++;
                    } else if (id == ID.OPEN_DENUMERATOR) {
                        baselineY = ((Offset)baselineStack.peek()).dx;
                        
                        Segment segment = (Segment)fracStack.peek();
                        segment.end = glyphs.size();
                        penX = segment.row;
                        
                        if(((Input)it.next()).id == ID.CLOSE_DENUMERATOR) {
                            RectF rect = drawFracBar();
                            if(cursorIndex == glyphIndex + 1) {
                                cursorInFrac = true;
                                fracRect = rect;
                            }
                        } else {
                            glyphCanvas.clipRect(penX, baselineY - fontSize, clipWidth, viewHeight);
                        }
                        
                        it.previous();
                        glyphIndex++;
                    } else {
                        // An opening parenthesis takes the hue of the current level, then raises
                        // the level.
                        parenPaint.setColor(colorForIndex(colorIndex));
                        colorIndex++;
                        drawTextGlyph(input.id.str(), parenPaint);
                    }
                    break;
                }
                // An exponent with nothing after it, or followed directly by a close, gets only an
                // empty placeholder. Otherwise the baseline rises by 0.6 font and the font halves,
                // and drawGroup draws the exponent before the outer baseline and font are read
                // back from the stack. With font 40 and baseline 90, the exponent uses 20 at 66.
                case POWER:
                    if (it.hasNext()) {
                        input = (Input) it.next();
                        if (input.type == BaseCalcFragment.ButtonType.CLOSE) {
                            it.previous();
                            drawEmptyPowerGlyph();
                            break;
                        }

                        it.previous();
                        glyphIndex++;
                        depth++;
                        baselineY -= fontSize * 0.6f;
                        fontSize = (float)(fontSize * 0.5);
                        baselineStack.push(new Offset(this, baselineY, fontSize));

                        drawGroup(it);
                        
                        baselineStack.pop();
                        fontSize = ((Offset)baselineStack.peek()).dy;
                        baselineY = ((Offset)baselineStack.peek()).dx;
                    } else {
                        drawEmptyPowerGlyph();
                    }
                    break;
                // Any type not handled above stops this call.
                default:
                    return;
            }
        }

        // Leave room after an equation that ends with a fraction
        if(inputList.size() > 0 && ((Input)inputList.get(inputList.size() - 1)).id == ID.CLOSE_DENUMERATOR) {
            addSpacer(1, 20, false);
        }
        
        // Calls that run to the end of their tokens add the trailing gap.
        penX += gapWidth;
    }

    /**
     * Draws a sign met inside an exponent group. If a parenthesis follows, a minus is drawn, then
     * the parenthesis in the current hue, and drawInputs draws up to its matching close at the
     * exponent's baseline and font from the stack top. Otherwise the iterator steps back and only
     * a minus is drawn. Before a minus is drawn, the decrement cancels the pre-increment, since
     * drawTextGlyph advances the index itself.
     */
    public void drawSign(ListIterator listIterator, Input previousInput) {
        this.glyphIndex++;
        if (listIterator.hasNext()) {
            Input nextInput = (Input) listIterator.next();
            if (nextInput.type == BaseCalcFragment.ButtonType.OPEN) {
                if(previousInput.data == -1) {
                    this.glyphIndex--;
                    drawTextGlyph(previousInput.id.str(), measurePaint);
                }
                parenPaint.setColor(colorForIndex(colorIndex));
                drawTextGlyph(nextInput.id.str(), parenPaint);
                this.colorIndex++;
                drawInputs(listIterator);
                return;
            }

            listIterator.previous();
            if(previousInput.data == -1) {
                this.glyphIndex--;
                drawTextGlyph(previousInput.id.str(), measurePaint);
            }
        } else {
            if(previousInput.data == -1) {
                this.glyphIndex--;
                drawTextGlyph(previousInput.id.str(), measurePaint);
            }
        }
    }

    /**
     * Stores the tokens, cursor index and mode, and lays them out once the view has a size. Before
     * that it returns false, and onMeasure later lays out the stored tokens with the cursor at the
     * end. For editable content it restarts renderTask with the highlight hidden. A layout
     * exception is logged with the token list, sets renderFailed and returns false.
     */
    public boolean setInputs(List inputs, int cursor, boolean shouldFit, boolean staticContent) {
        this.staticContent = staticContent;
        inputList = inputs;
        cursorIndex = cursor;
        
        if(viewHeight == 0 || viewWidth == 0) {
            return false;
        }
        
        removeCallbacks(renderTask);
        if(!staticContent) {
            highlightVisible = false;
            post(renderTask);
        }
        
        cursorIndex = cursor;
        
        try {
            layoutEquation(shouldFit);
        } catch(Exception e) {
            Crashlytics.log("RENDER ERROR, inputlist: " + inputList.toString());
            Crashlytics.logException(e);
            renderFailed = true;
            return false;
        }
        return true;
    }

    /**
     * Draws the operand after a power. It consumes constants, numbers, functions, signs,
     * factorials, nested powers and opened groups, and steps back at the first other token, so in
     * 2^3+1 only the 3 is raised. depth is decremented once at the end, balancing the increment
     * made before each call.
     */
    public void drawGroup(ListIterator it) {
        while (it.hasNext()) {
            Input input = (Input) it.next();
            if (input.type == BaseCalcFragment.ButtonType.OPEN || input.type == BaseCalcFragment.ButtonType.POWER || input.type == BaseCalcFragment.ButtonType.CONST || input.type == BaseCalcFragment.ButtonType.SIGN || input.type == BaseCalcFragment.ButtonType.FUNC || input.type == BaseCalcFragment.ButtonType.DIGIT || input.type == BaseCalcFragment.ButtonType.DOT || input.type == BaseCalcFragment.ButtonType.FACTORIAL) {
                if (input.type == BaseCalcFragment.ButtonType.CONST) {
                    drawTextGlyph(input.id.str(), constPaint);
                } else if (input.type == BaseCalcFragment.ButtonType.POWER) {
                    // A nested power halves the font again and raises the baseline by 0.6 of the
                    // current font.
                    depth++;
                    if (it.hasNext()) {
                        this.glyphIndex++;
                        baselineY -= fontSize * 0.6f;
                        fontSize = (float)(fontSize * 0.5);
                        baselineStack.push(new Offset(this, baselineY, fontSize));
                        drawGroup(it);
                        
                        baselineStack.pop();
                        baselineY = ((Offset)baselineStack.peek()).dx;
                        fontSize = ((Offset)baselineStack.peek()).dy;
                    } else {
                        drawEmptyPowerGlyph();
                    }
                } else if (input.type == BaseCalcFragment.ButtonType.SIGN) {
                    drawSign(it, input);
                } else if (input.type == BaseCalcFragment.ButtonType.OPEN) {
                    // A group is handed to drawInputs, which returns at its matching close. A
                    // numerator token is stepped back over first, so drawInputs itself opens the
                    // fraction.
                    if(input.id == ID.OPEN_NUMERATOR) {
                        it.previous();
                    }
                    drawInputs(it);
                } else if (input.type == BaseCalcFragment.ButtonType.DIGIT) {
                    String result = input.id.str();
                    while (it.hasNext()) {
                        input = (Input) it.next();
                        if (input.type != BaseCalcFragment.ButtonType.DIGIT && input.type != BaseCalcFragment.ButtonType.DOT) {
                            it.previous();
                            break;
                        } else {
                            result = result + input.id.str();
                        }
                    }
                    drawNumberText(result);
                } else if (input.type == BaseCalcFragment.ButtonType.FACTORIAL) {
                    drawTextGlyph(input.id.str(), measurePaint);
                } else if (input.type == BaseCalcFragment.ButtonType.FUNC) {
                    drawTextGlyph(input.id.str(), functionPaint);
                } else if (input.type == BaseCalcFragment.ButtonType.DOT) {
                    drawTextGlyph(input.id.str(), measurePaint);
                }
            } else {
                it.previous();
                    break;
            }
        }
        depth--;
    }
    
    /**
     * Builds the paints, stacks and lists, the gesture handling and separators, and posts
     * renderTask. Each token kind has its own paint. boldPaint is an italic copy of measurePaint,
     * and fracLinePaint is white to hollow out placeholder boxes.
     */
    public void initialize() {
        initGestures();
        loadDecimalSeparators();
        bitmapConfig = Bitmap.Config.RGB_565;
        baselineStack = new Stack();
        inputList = new ArrayList();
        tempRect = new RectF();
        measurePaint = new Paint();
        measurePaint.setColor(Color.rgb(68, 68, 68));
        measurePaint.setStrokeWidth(3.0f);
        measurePaint.setAntiAlias(true);
        boldPaint = new Paint(measurePaint);
        boldPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        operatorPaint = new Paint();
        operatorPaint.setColor(Color.rgb(255, 153, 0));
        operatorPaint.setStrokeWidth(3.0f);
        operatorPaint.setAntiAlias(true);
        errorPaint = new Paint();
        errorPaint.setColor(Color.rgb(216, 0, 66));
        errorPaint.setStrokeWidth(3.0f);
        errorPaint.setAntiAlias(true);
        functionPaint = new Paint();
        functionPaint.setColor(Color.rgb(38, 47, 151));
        functionPaint.setStrokeWidth(1.0f);
        functionPaint.setAntiAlias(true);
        scrollbarPaint = new Paint();
        scrollbarPaint.setColor(Color.rgb(0, 188, 182));
        scrollbarPaint.setAlpha(76);
        scrollbarPaint.setStrokeWidth(1.0f);
        scrollbarPaint.setAntiAlias(false);
        parenPaint = new Paint();
        parenPaint.setStrokeWidth(3.0f);
        parenPaint.setAntiAlias(true);
        constPaint = new Paint();
        constPaint.setColor(Color.rgb(0, 153, 51));
        constPaint.setStrokeWidth(3.0f);
        constPaint.setAntiAlias(true);
        fracBarPaint = new Paint();
        fracBarPaint.setColor(Color.rgb(0, 153, 51));
        fracBarPaint.setStrokeWidth(3.0f);
        fracBarPaint.setStyle(Paint.Style.STROKE);
        fracBarPaint.setAlpha(200);
        fracBarPaint.setAntiAlias(false);
        textPaint = new Paint();
        textPaint.setColor(Color.rgb(114, 114, 114));
        textPaint.setTextSize(50.0f);
        textPaint.setStrokeWidth(3.0f);
        textPaint.setAntiAlias(true);
        dotPaint = new Paint();
        dotPaint.setColor(Color.rgb(102, 102, 102));
        dotPaint.setTextSize(50.0f);
        dotPaint.setStrokeWidth(0.0f);
        dotPaint.setAntiAlias(true);
        tickPaint = new Paint();
        tickPaint.setColor(Color.rgb(160, 160, 160));
        tickPaint.setAlpha(255);
        tickPaint.setTextSize(50.0f);
        tickPaint.setStrokeWidth(2.0f);
        tickPaint.setAntiAlias(true);
        purplePaint = new Paint();
        purplePaint.setColor(Color.rgb(148, 21, 144));
        purplePaint.setTextSize(50.0f);
        purplePaint.setStrokeWidth(3.0f);
        purplePaint.setAntiAlias(true);
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.RED);
        highlightPaint.setAlpha(100);
        fracLinePaint = new Paint();
        fracLinePaint.setColor(Color.WHITE);
        fracStack = new Stack();
        fontSizeStack = new Stack();
        glyphs = new ArrayList();
        cursorInFrac = false;
        removeCallbacks(renderTask);
        post(renderTask);
    }

    /**
     * While a fling runs, copies the scroller's x into scrollOffset and requests the next
     * animation frame.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            androidx.core.view.ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * After this, a normal layout starts from baseFontSize again, since layoutEquation falls back
     * to it when the stack is empty.
     */
    public void clearFontSizeStack() {
        fontSizeStack.clear();
    }

    /**
     * Creates the scroller used by startFling and computeScroll, and routes touches through a
     * TouchListener holding a GestureDetector fed by GestureListener.
     */
    public void initGestures() {
        scroller = ScrollerCompat.create(getContext());
        GestureListener listener = new GestureListener(this);
        GestureDetector gestureDetector = new GestureDetector(getContext(), listener);
        setOnTouchListener(new TouchListener(this, gestureDetector));
    }

    public void resetScroll() {
        scrollOffset = 0;
        postInvalidate();
    }

    /**
     * Keeps the cursor in view after a layout. Content that fits, or a cursor left of 80 percent
     * of the width, means no scroll. A cursor at the very end lands near 90 percent of the width
     * plus up to 30 random pixels. A cursor past 80 percent of the visible part is brought to two
     * thirds: in a 900-pixel view, cursor 1500 with scroll 0 gives scroll 900. Otherwise the
     * scroll stays.
     */
    public void updateScroll() {
        if(penX == 0 || penX <= viewWidth || cursorPosition < viewWidth * 0.8) {
            scrollOffset = 0;
        } else if(cursorPosition == penX) {
            scrollOffset = (int)cursorPosition - (int)(viewWidth * 0.9 + Math.random() * 30);
        } else if(cursorPosition - scrollOffset >= viewWidth * 0.8) {
            scrollOffset = (int)cursorPosition - (int)(viewWidth / 1.5);
        }
    }
    
    public float getCursorDrawPosition() {
        return cursorPosition;
    }
    
    public float getCursorPos() {
        return cursorPosition;
    }

    public boolean getCursorPower() {
        return cursorPower;
    }

    /**
     * Loads the separators on first use if they are not yet set.
     */
    public String getDotString() {
        if(dotString == null) {
            loadDecimalSeparators();
        }
        return dotString;
    }
    public Glyph getFracPlaceHolderGlyph() {
        return fracPlaceholderGlyph;
    }

    /**
     * Moves the cursor one place left. Scanning from the end, the first glyph with index at most
     * cursorIndex is the reference. The next glyph with another index that does not touch the
     * reference's left edge on the same row is selected, skipping the other half of the current
     * gap. With token k's halves L(k), R(k+1) followed by L(k+1), a cursor at k+1 lands on L(k).
     * Glyph 0 is the fallback.
     */
    public int moveCursorPrev() {
        if(inputList.size() == 0) {
            return 0;
        }
        Glyph sameRowGlyph = null;
        for(int i = glyphs.size() - 1; i > 0; i--) {
            Glyph g = (Glyph)glyphs.get(i);
            if(sameRowGlyph != null && sameRowGlyph.index != g.index &&
                    (sameRowGlyph.bounds.left != g.bounds.right || g.bounds.top != sameRowGlyph.bounds.top)) {
                return selectGlyph(g);
            }
            if(sameRowGlyph == null && (g.index == cursorIndex || g.index < cursorIndex)) {
                sameRowGlyph = g;
            }
        }
        return selectGlyph((Glyph)glyphs.get(0));
    }
    
    /**
     * Mirror of moveCursorPrev, scanning forward. The first glyph with index at least cursorIndex
     * is the reference, and the next glyph with another index not starting where the reference
     * ends is selected. So a cursor at k reaches R(k+1), the right edge of token k, with the last
     * glyph as the fallback.
     */
    public int moveCursorNext() {
        if(inputList.size() == 0) {
            return 0;
        }
        Glyph sameRowGlyph = null;
        for(int i = 0; i < glyphs.size() - 1; i++) {
            Glyph g = (Glyph)glyphs.get(i);
            if(sameRowGlyph != null && sameRowGlyph.index != g.index &&
                    (sameRowGlyph.bounds.right != g.bounds.left || g.bounds.top != sameRowGlyph.bounds.top)) {
                return selectGlyph(g);
            }
            if(sameRowGlyph == null && (g.index == cursorIndex || g.index > cursorIndex)) {
                sameRowGlyph = g;
            }
        }
        return selectGlyph((Glyph)glyphs.get(glyphs.size() - 1));
    }

    /**
     * Clamps scrollOffset to the content before drawing; the upper clamp comes first, so content
     * narrower than the view ends at 0. The visible strip of glyphCanvas is copied, then the
     * highlight is drawn: the placeholder box when cursorInFrac, otherwise a bar cursorWidth wide,
     * both shifted by the scroll.
     */
    @SuppressLint("NewApi") @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrollOffset > penX - viewWidth) {
            scrollOffset = penX - viewWidth;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        
        Bitmap bitmap = glyphCanvas.renderRegion(scrollOffset, viewWidth);
        if(bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        if (highlightVisible) {
            if(cursorInFrac) {
                canvas.drawRect(fracRect.left - scrollOffset, fracRect.top, fracRect.right - scrollOffset, fracRect.bottom, highlightPaint);
            } else {
                float highlightLeft = cursorPosition - scrollOffset;
                canvas.drawRect(highlightLeft, cursorTop, highlightLeft + cursorWidth, cursorBottom, highlightPaint);
            }
        }

        // Draw the scrollbar
        if (penX > viewWidth) {
            // The thumb's position and length are the scroll offset and view width as fractions of
            // the content width. penX 2000, view 800 and offset 600 give a thumb from 240 to 560
            // along the bottom 2.5 percent.
            float scrollTrackRatio = scrollOffset / (float) penX;
            float scrollThumbRatio = viewWidth / (float) penX;
            float left = scrollTrackRatio * viewWidth;
            float right = left + scrollThumbRatio * viewWidth;
            canvas.drawRect(left, viewHeight * 0.975f, right, viewHeight, scrollbarPaint);
        }
    }

    /**
     * Takes both spec sizes as they are. Each call with a positive size recomputes the base font,
     * replaces the tiled canvas and lays out the stored tokens again with the cursor at the end.
     */
    @SuppressLint("NewApi") @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        if(viewHeight > 0 && viewWidth > 0) {
            baseFontSize = 0f;
            computeBaseFontSize();
            glyphCanvas = new TiledCanvas(viewWidth / 2, viewHeight, viewWidth, viewHeight);
            if (inputList != null) setInputs(inputList, inputList.size(), false, staticContent);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Shows a fixed text as one glyph pair in static mode, stopping renderTask and hiding the
     * highlight. The font shrinks 5 percent per step until the text fits or falls to half the base
     * size. The loop multiplies once more after measuring, so the size last measured is read back
     * from measurePaint. With base 60 and text 1.1 widths wide at 60, sizes 60, 57 and 54.15 are
     * measured, and 54.15 is kept.
     */
    public void setContent(String text) {
        removeCallbacks(renderTask);
        staticContent = true;
        highlightVisible = false;
        glyphIndex = 0;
        leftMargin = viewWidth / 100;
        penX = leftMargin;
        depth = 0;
        colorIndex = 0;
        fracDepth = 0;
        cursorInFrac = false;
        glyphs.clear();
        fontSize = baseFontSize;
        float textWidth;
        do {
            measurePaint.setTextSize(fontSize);
            textWidth = measurePaint.measureText(text);
            fontSize = (float)(fontSize * 0.95);
        } while(textWidth > viewWidth && fontSize > baseFontSize / 2);
        fontSize = measurePaint.getTextSize();

        baselineY = viewHeight * 0.9f;

        glyphCanvas.markAllDirty();
        drawTextGlyph(text, measurePaint);
        postInvalidate();
    }
    
    public void setCursorPower(boolean isPower) {
        cursorPower = isPower;
    }
    
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    View.OnClickListener clickListener;
    /**
     * Keeps the listener in clickListener instead of passing it to View.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnCursorPositionChangeListener(IndexSelectionListener listener) {
        cursorPositionListener = listener;
    }

    /**
     * Takes effect at the next layout, where drawInputs draws the function prefix.
     */
    public void setPlotMode(boolean mode) {
        plotMode = mode;
    }

    /**
     * Runnable posted by initialize and setInputs, and removed again by initialize, setInputs and
     * setContent.
     */
    private Runnable renderTask = new CursorBlinker(this);

    enum Type {

        CUR,
        FUNC,
        OP,
        POWER,
        CONST,
        TXT,
        PARENTHESES,
        NUMBER,
        MSG
    }
}
