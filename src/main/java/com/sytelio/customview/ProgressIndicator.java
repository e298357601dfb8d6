package com.sytelio.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a 0..1 value. In pie style it draws a full circle in the background colour and, on top,
 * a wedge in the foreground colour that starts at 12 o'clock and grows clockwise (0.25 fills a
 * quarter). Otherwise it draws a bar filled from the left. setValue may be called from any thread.
 */
public class ProgressIndicator extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean pieStyle;
    private volatile float value;

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPieStyle(boolean pieStyle) {
        this.pieStyle = pieStyle;
        invalidate();
    }

    /**
     * Colours the unfilled part of the indicator instead of the whole view rectangle, so in pie
     * style the corners outside the circle stay transparent.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setForegroundColor(int color) {
        foregroundPaint.setColor(color);
        invalidate();
    }

    /**
     * @param value fraction done, 0 to 1
     */
    public void setValue(float value) {
        this.value = value;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float fraction = value;
        if (pieStyle) {
            // The circle is as wide as the smaller side and centred in the view.
            float size = Math.min(width, height);
            float left = getPaddingLeft() + (width - size) / 2;
            float top = getPaddingTop() + (height - size) / 2;
            bounds.set(left, top, left + size, top + size);
            canvas.drawOval(bounds, backgroundPaint);
            canvas.drawArc(bounds, -90, 360 * fraction, true, foregroundPaint);
        } else {
            bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
            canvas.drawRect(bounds, backgroundPaint);
            bounds.right = bounds.left + width * fraction;
            canvas.drawRect(bounds, foregroundPaint);
        }
    }
}
