/*
 * A RelativeLayout that keeps a checked flag and paints a StateListDrawable over its whole canvas,
 * so the drawable reflects the checked state. setChecked stores the flag and calls
 * refreshDrawableState. That leads to onCreateDrawableState, which adds state_checked, and then to
 * drawableStateChanged, which pushes the state into the drawable and invalidates. onDraw then
 * paints the drawable. The one-argument constructor leaves stateDrawable null, so that view draws
 * nothing extra.
 */
package com.dorvatec.footballfan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.StyleableAttrs;

public class CheckableImageView extends RelativeLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked;
    private StateListDrawable stateDrawable;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomViewStyleables.CheckableImageView,
                R.attr.checkableImageViewStyle, R.style.MultiChoiceAdapter_DefaultCheckableImageViewStyle);
        // Takes index 0 of the styleable array. The cast throws ClassCastException if the styled
        // drawable is not a StateListDrawable.
        stateDrawable = (StateListDrawable) a.getDrawable(0);
        a.recycle();
        // A layout without a background skips onDraw, which paints the drawable.
        setWillNotDraw(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (stateDrawable != null) {
            int[] drawableState = getDrawableState();
            stateDrawable.setState(drawableState);
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable is painted after the layout's own drawing, so it sits on top of it. Its
        // bounds are reset to the canvas size on every draw.
        super.onDraw(canvas);
        if (stateDrawable != null) {
            stateDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            stateDrawable.draw(canvas);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value skips the drawable-state refresh and the redraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
