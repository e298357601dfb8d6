package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for SlidingMenu's SlidingFragmentActivity: setContentView(int) puts the content in a
 * FrameLayout, and setBehindContentView(int) adds the menu layout to it as a hidden sibling on
 * the left, over the content, so its fragment containers are in the window at once.
 * The action bar stays in place.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private FrameLayout mFrame;
    private SlidingMenu mSlidingMenu;

    @Override
    public void setContentView(int layoutResID) {
        mFrame = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, mFrame, true);
        super.setContentView(mFrame);
    }

    /** Call after setContentView(int). */
    public void setBehindContentView(int layoutResID) {
        View behind = getLayoutInflater().inflate(layoutResID, mFrame, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        behind.setVisibility(View.GONE);
        // Touches on the open menu do not reach the content below it.
        behind.setClickable(true);
        mFrame.addView(behind, lp);
        mSlidingMenu = new SlidingMenu(behind);
    }

    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }
}
