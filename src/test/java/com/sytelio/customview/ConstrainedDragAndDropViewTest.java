/*
 * Drives a ConstrainedDragAndDropView under Robolectric by sending a down, move and up touch to
 * its drag handle, then checks which drop target the listener reports and where the handle comes
 * to rest.
 */
package com.sytelio.customview;

import static com.sytelio.ServerTest.touch;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstrainedDragAndDropViewTest {

    @Test
    public void releasedHandleSnapsToTheNearestSecondAndReportsItsIndex() {
        Context context = RuntimeEnvironment.getApplication();
        ConstrainedDragAndDropView dndView = new ConstrainedDragAndDropView(context, null);
        View handle = new View(context);
        dndView.addView(handle, new FrameLayout.LayoutParams(100, 20));
        dndView.setDragHandle(handle);
        dndView.setAllowVerticalDrag(false);
        // as the cut screens do: cell width 100, no offset, so second i is centred at x = 100 * i
        for (int i = 0; i <= 3; i++) {
            // Each point sits half of targetWidth to the left of its centre, so the four targets
            // are centred at x = 0, 100, 200 and 300.
            dndView.addDropTarget(new Point(100 * i - 50, 0));
        }
        dndView.targetWidth = 100;
        dndView.targetHeight = 20;
        // A one-element array lets the anonymous listener record the index, and -1 shows that
        // onDrop was never called.
        final int[] dropped = {-1};
        dndView.setDropListener(new ConstrainedDragAndDropView.DropListener() {
            @Override
            public void onDrop(int dropIndex, Point dropTarget) {
                dropped[0] = dropIndex;
            }
        });
        // Measure and layout give the 100-wide handle its left edge of 0 and its width, so its
        // centre starts at 50; without them the centre check below would read zeros.
        dndView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        dndView.layout(0, 0, 400, 100);

        // centre 50 dragged 180 right and 30 down: nearest is second 2 (x = 200), y stays
        touch(handle, MotionEvent.ACTION_DOWN, 50, 10);
        // The move shifts x by 180, putting the centre at 230, which is 30 from target 2 and 70
        // from target 3; the 30-pixel vertical move is ignored because vertical drag is off.
        touch(handle, MotionEvent.ACTION_MOVE, 230, 40);
        touch(handle, MotionEvent.ACTION_UP, 230, 40);

        assertEquals(2, dropped[0]);
        // Left edge 0 plus translation 150 plus half the width 50 gives 200.
        assertEquals(200f, handle.getLeft() + handle.getTranslationX() + handle.getWidth() / 2f, 0f);
        assertEquals(0f, handle.getTranslationY(), 0f);
    }
}
