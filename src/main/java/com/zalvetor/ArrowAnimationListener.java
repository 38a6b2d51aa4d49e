/*
 * Swaps the display-size button's arrow icon once an animation finishes, picking the icon from the
 * flag fixed at construction.
 */
package com.zalvetor;

import android.view.animation.Animation;

class ArrowAnimationListener implements Animation.AnimationListener {

    final BaseCalcFragment fragment;
    final boolean expanded;

    ArrowAnimationListener(BaseCalcFragment fragment, boolean expanded) {
        this.fragment = fragment;
        this.expanded = expanded;
    }

    @Override
    public void onAnimationEnd(Animation anim) {

        // A true expanded flag shows the expand arrow and false the compress arrow; the start and
        // repeat callbacks do nothing.
        int resId = expanded ? R.drawable.ic_arrow_expand_grey600_24dp : R.drawable.ic_arrow_compress_grey600_24dp;
        fragment.displaySizeButton.setImageResource(resId);
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

}
