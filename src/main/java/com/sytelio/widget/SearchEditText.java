/*
 * EditText that treats the Enter key as a submit: releasing Enter hands the current text to the
 * registered OnEditDoneListener.
 */
package com.sytelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchEditText extends EditText {

    private OnEditDoneListener mOnEditDoneListener;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key release is handled here; the matching press still reaches EditText's
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnEditDoneListener != null) {
                mOnEditDoneListener.OnEditDone(getText().toString());
            }
            // Consumed even when no listener is set, so the release never reaches EditText.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditDoneListener(OnEditDoneListener listener) {
        mOnEditDoneListener = listener;
    }

    public interface OnEditDoneListener {

        void OnEditDone(CharSequence text);
    }
}
