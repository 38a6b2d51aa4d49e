/*
 * Lets a RecyclerView wrap its content: when width or height is not EXACTLY, onMeasure measures
 * children in order and sums their sizes along the scroll axis. It stops once the total reaches
 * the spec size. measuredSize carries the last measured child size across calls; initMeasuredSize
 * seeds it, and setOrientation clears it so it is reseeded. When content would overflow the given
 * size, the standard LinearLayoutManager measurement takes over.
 */
package com.zalvetor;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrappableLinearLayoutManager extends LinearLayoutManager {
    /**
     * Holds [width, height] of the most recently measured child; a position that is not measured
     * reuses these values.
     */
    private final int[] measuredSize = new int[2];
    /**
     * Fallback size along the scroll axis before any child has been measured.
     */
    private int defaultSize = 100;
    private boolean skipMeasure;

    public WrappableLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * An UNSPECIFIED spec lets a child take its full desired size along the scrolling axis.
     */
    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private void skipPosition(int position) {
    }

    /**
     * Seeds only when both entries are 0 (first measure or after an orientation change); e.g.
     * vertical with spec width 1080 gives [1080, 100].
     */
    private void initMeasuredSize(int specWidth, int specHeight, boolean vertical) {
        if (this.measuredSize[0] == 0 && this.measuredSize[1] == 0) {
            if (vertical) {
                this.measuredSize[0] = specWidth;
                this.measuredSize[1] = this.defaultSize;
                return;
            }
            this.measuredSize[0] = this.defaultSize;
            this.measuredSize[1] = specHeight;
        }
    }

    /**
     * Measures one child with padding, margins and decoration insets subtracted from the parent
     * spec, then writes decorated size plus margins into usedDimension.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int parentWidthSpec, int parentHeightSpec, int[] usedDimension) {
        View child = recycler.getViewForPosition(position);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        int widthPadding = getPaddingLeft() + getPaddingRight();
        int heightPadding = getPaddingTop() + getPaddingBottom();
        int leftAndRightMargin = layoutParams.leftMargin + layoutParams.rightMargin;
        int topAndBottomMargin = layoutParams.topMargin + layoutParams.bottomMargin;
        int decoratedWidth = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        int decoratedHeight = getTopDecorationHeight(child) + getBottomDecorationHeight(child);
        // getChildMeasureSpec combines the parent spec, the space already used and the child's
        // layout size; the canScroll flag relaxes the limit on the scroll axis.
        child.measure(getChildMeasureSpec(parentWidthSpec, (leftAndRightMargin + widthPadding) + decoratedWidth, layoutParams.width, canScrollHorizontally()), getChildMeasureSpec(parentHeightSpec, (topAndBottomMargin + heightPadding) + decoratedHeight, layoutParams.height, canScrollVertically()));
        usedDimension[0] = getDecoratedMeasuredWidth(child) + layoutParams.leftMargin + layoutParams.rightMargin;
        usedDimension[1] = getDecoratedMeasuredHeight(child) + layoutParams.bottomMargin + layoutParams.topMargin;
        // The view goes back to the recycler at once, so measuring leaves no views attached.
        recycler.recycleView(child);
    }

    // Measures children so the list wraps its content when a dimension is not exact
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // widthExact and heightExact are 1/0 flags for EXACTLY; widthSize and heightSize are the
        // spec sizes.
        int widthExact;
        int heightExact = 1;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        if (widthMode == View.MeasureSpec.EXACTLY) {
            widthExact = 1;
        } else {
            widthExact = 0;
        }
        if (heightMode != View.MeasureSpec.EXACTLY) {
            heightExact = 0;
        }
        int unspecified = unspecifiedMeasureSpec();
        // With both dimensions exact there is nothing to wrap, so the base measurement is used.
        if (widthExact != 0 && heightExact != 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        boolean vertical = getOrientation() == VERTICAL;
        initMeasuredSize(widthSize, heightSize, vertical);
        // Clears recycler caches before views are fetched for measuring.
        recycler.clear();
        int stateItemCount = state.getItemCount();
        int adapterItemCount = getItemCount();
        int i = 0;
        // Vertical example: heightSize 500 and children 120 tall each give totals 120, 240, 360,
        // 480, 600, so the loop stops after the fifth item; width comes from the first child.
        while (i < adapterItemCount) {
            if (vertical) {
                if (!this.skipMeasure) {
                    // Positions beyond the state's item count are not measured and add the
                    // previous measuredSize again.
                    if (i < stateItemCount) {
                        measureChild(recycler, i, widthSpec, unspecified, this.measuredSize);
                    } else {
                        skipPosition(i);
                    }
                }
                height += this.measuredSize[1];
                if (i == 0) {
                    width = this.measuredSize[0];
                }
                // A spec size of 0 ends the loop after the first item, since any total is at least
                // 0.
                if (height >= heightSize) {
                    break;
                }
            } else {
                if (!this.skipMeasure) {
                    if (i < stateItemCount) {
                        measureChild(recycler, i, unspecified, heightSpec, this.measuredSize);
                    } else {
                        skipPosition(i);
                    }
                }
                width += this.measuredSize[0];
                if (i == 0) {
                    height = this.measuredSize[1];
                }
                if (width >= widthSize) {
                    break;
                }
            }
            i++;
        }
        int modeWidth = widthSize;
        int modeHeight = heightSize;
        // A dimension that is not exact becomes content plus padding; e.g. width 300 with 16 + 16
        // padding gives 332.
        if (widthExact == 0) {
            modeWidth = width + (getPaddingLeft() + getPaddingRight());
        }
        if (heightExact == 0) {
            modeHeight = height + (getPaddingTop() + getPaddingBottom());
        }
        // Content that fell short of the spec size along the scroll axis sets the wrapped size;
        // content that reached it falls back to the base measurement.
        if (!vertical || height >= heightSize) {
            if (!vertical && width < widthSize) {
                setMeasuredDimension(modeWidth, modeHeight);
                return;
            } else {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                return;
            }
        }
        setMeasuredDimension(modeWidth, modeHeight);
    }

    @Override
    public void setOrientation(int orientation) {
        // The null check matters if setOrientation runs from the superclass constructor before
        // field initializers; a real change of axis clears the cached size so it is reseeded.
        if (!(this.measuredSize == null || getOrientation() == orientation)) {
            this.measuredSize[0] = 0;
            this.measuredSize[1] = 0;
        }
        super.setOrientation(orientation);
    }
}
