package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for SlidingMenu's SlidingMenu: holds the menu (behind) view that
 * SlidingFragmentActivity lays over the left of the content, and shows or hides it on toggle().
 * Shadow, fade and touch mode are cosmetic here and only kept.
 */
public class SlidingMenu {
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final View mBehind;
    private int mTouchModeAbove;

    public SlidingMenu(View behind) {
        mBehind = behind;
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    /** The menu is as wide as the screen minus this offset. */
    public void setBehindOffsetRes(int resId) {
        int offset = mBehind.getResources().getDimensionPixelSize(resId);
        ViewGroup.LayoutParams lp = mBehind.getLayoutParams();
        lp.width = mBehind.getResources().getDisplayMetrics().widthPixels - offset;
        mBehind.setLayoutParams(lp);
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /** Opens the menu when it is closed and closes it when it is open. */
    public void toggle() {
        mBehind.setVisibility(mBehind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
