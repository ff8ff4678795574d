/*
 * The touch override checks each lift against the right drawable's area. A hit is reported to the
 * listener and the event is consumed; anything else gets normal EditText handling.
 */
package cn.sylato.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when its right-hand drawable is touched.
 */
public class EditTextDrawable extends EditText {

    public interface DrawableListener {
        void onRightDrawableClick(EditTextDrawable view);
    }

    /**
     * Null until set; with no listener, every touch goes to EditText.
     */
    private DrawableListener mDrawableListener;

    public EditTextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableListener(DrawableListener listener) {
        mDrawableListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable; null means the field has no right
        // icon.
        Drawable right = getCompoundDrawables()[2];
        // The hit zone is the drawable's width in from the right padding, at any height: in a
        // 300-pixel view with 10 padding and a 40-wide icon, x of 250 or more counts.
        if (mDrawableListener != null && right != null
            && event.getAction() == MotionEvent.ACTION_UP
            && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            mDrawableListener.onRightDrawableClick(this);
            // Returning true keeps this lift from reaching EditText's own handling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
