package com.sytelio.customview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A layout holding a drag handle (one of its children) that the user drags and that snaps, on
 * release, to the nearest drop target. A drop target is the targetWidth x targetHeight rectangle
 * whose top-left corner is the added Point, in this layout's coordinates; snapping centres the
 * handle on that rectangle. For example, with targets at x = -50, 50, 150 and targetWidth 100,
 * the handle's centre snaps to x = 0, 100 or 200. When vertical drag is off, only x changes.
 * The handle is moved with its translation, so a new layout pass keeps its position.
 */
public class ConstrainedDragAndDropView extends FrameLayout {

    public interface DropListener {
        void onDrop(int dropIndex, Point dropTarget);
    }

    public int targetWidth;
    public int targetHeight;

    private final ArrayList<Point> dropTargets = new ArrayList<Point>();
    private View dragHandle;
    private boolean allowVerticalDrag = true;
    private DropListener dropListener;

    private float downRawX, downRawY;
    private float downTranslationX, downTranslationY;

    public ConstrainedDragAndDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragHandle(View handle) {
        dragHandle = handle;
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw (screen) coordinates, because the handle's own coordinates move with it.
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downTranslationX = v.getTranslationX();
                    downTranslationY = v.getTranslationY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(downTranslationX + event.getRawX() - downRawX);
                    if (allowVerticalDrag) {
                        v.setTranslationY(downTranslationY + event.getRawY() - downRawY);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    drop();
                    return true;
                }
                return false;
            }
        });
    }

    public void setAllowVerticalDrag(boolean allowVerticalDrag) {
        this.allowVerticalDrag = allowVerticalDrag;
    }

    public void addDropTarget(Point target) {
        dropTargets.add(target);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /**
     * Moves the handle onto target index without reporting a drop.
     */
    public void setDragTarget(int index) {
        Point target = dropTargets.get(index);
        dragHandle.setTranslationX(target.x + targetWidth / 2f - (dragHandle.getLeft() + dragHandle.getWidth() / 2f));
        if (allowVerticalDrag) {
            dragHandle.setTranslationY(target.y + targetHeight / 2f - (dragHandle.getTop() + dragHandle.getHeight() / 2f));
        }
    }

    private void drop() {
        float centerX = dragHandle.getLeft() + dragHandle.getTranslationX() + dragHandle.getWidth() / 2f;
        float centerY = dragHandle.getTop() + dragHandle.getTranslationY() + dragHandle.getHeight() / 2f;
        int nearest = 0;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < dropTargets.size(); i++) {
            Point target = dropTargets.get(i);
            float dx = target.x + targetWidth / 2f - centerX;
            float dy = allowVerticalDrag ? target.y + targetHeight / 2f - centerY : 0;
            float distance = dx * dx + dy * dy;
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        setDragTarget(nearest);
        if (dropListener != null) {
            dropListener.onDrop(nearest, dropTargets.get(nearest));
        }
    }
}
