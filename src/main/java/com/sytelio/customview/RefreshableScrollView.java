package com.sytelio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that asks its listener for more content when the user drags past its
 * right end. It asks once, then waits for onRefreshComplete before it asks again.
 */
public class RefreshableScrollView extends HorizontalScrollView {

    public interface OnRefreshListener {
        void onPullRightToRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;

    public RefreshableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * HorizontalScrollView calls this for every drag step. A step that is a touch drag to the left
     * (positive deltaX) and would end beyond the scroll range is a pull past the right end. Flings
     * (isTouchEvent false) do not count.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && deltaX > 0 && scrollX + deltaX > scrollRangeX && !refreshing
                && onRefreshListener != null) {
            refreshing = true;
            onRefreshListener.onPullRightToRefresh();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
