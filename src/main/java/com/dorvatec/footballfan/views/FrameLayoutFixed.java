/*
 * Measures children the way a FrameLayout does. Each non-gone child is measured with its margins.
 * The largest child plus padding, the suggested minimum and the foreground's minimum are resolved
 * against the parent specs together with the children's measured-state bits. MATCH_PARENT children
 * are measured a second time with exact specs when the frame itself was not given exact sizes. Any
 * exception during this falls back to FrameLayout's own onMeasure. matchParentChildren is reused
 * between passes and cleared at the start of each one.
 */
package com.dorvatec.footballfan.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * FrameLayout which "fixes" possible FC and can resolve incorrect measure spec
 * (when measure spec has child state): compute child state to height spec: the
 * same "bit-shift left" like do {@link View#measure(int, int)}.
 */
public class FrameLayoutFixed extends FrameLayout {
	private final ArrayList<View> matchParentChildren = new ArrayList<>(1);

	public FrameLayoutFixed(Context context) {
		super(context);
	}

	public FrameLayoutFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayoutFixed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Picks a size from the spec and ORs in the child state bits, kept to MEASURED_STATE_MASK.
	 * Example: defaultSize 300 with AT_MOST 200 gives 200 with MEASURED_STATE_TOO_SMALL set, while
	 * AT_MOST 400 gives 300. For height the caller passes the state already shifted into the
	 * mask's position.
	 */
	public static int resolveMeasure(int defaultSize, int measureSpec,
			int childMeasuredState) {
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int size;
		switch (specMode) {
		case View.MeasureSpec.EXACTLY:
			size = specSize;
			break;
		case View.MeasureSpec.AT_MOST:
			if (specSize < defaultSize) {
				size = specSize | MEASURED_STATE_TOO_SMALL;
			} else {
				size = defaultSize;
			}
			break;
		case View.MeasureSpec.UNSPECIFIED:
		default:
			size = defaultSize;
			break;
		}
		return size | (childMeasuredState & MEASURED_STATE_MASK);
	}

	public final int measuredStateOf(View child) {
		// Because & binds tighter than |, this equals the width state bits ORed with the height
		// state bits shifted down by MEASURED_HEIGHT_STATE_SHIFT. Both child states are packed
		// into one int.
		return child.getMeasuredWidthAndState() & MEASURED_STATE_MASK
				| (child.getMeasuredHeightAndState() >> MEASURED_HEIGHT_STATE_SHIFT)
				& (MEASURED_STATE_MASK >> MEASURED_HEIGHT_STATE_SHIFT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int count = getChildCount();
			// With both specs exact, the frame's size does not depend on its children, so the
			// first measurement of match_parent children needs no second pass.
			final boolean measureMatchParentChildren = !(View.MeasureSpec
					.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY && View.MeasureSpec
					.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY);
			matchParentChildren.clear();

			int maxWidth = 0;
			int maxHeight = 0;
			int childState = 0;

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					measureChildWithMargins(child, widthMeasureSpec, 0,
							heightMeasureSpec, 0);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
					maxWidth = Math.max(maxWidth, child.getMeasuredWidth()
							+ lp.leftMargin + lp.rightMargin);
					maxHeight = Math.max(maxHeight, child.getMeasuredHeight()
							+ lp.topMargin + lp.bottomMargin);
					// ORing keeps any TOO_SMALL flag reported by any child.
					childState = measuredStateOf(child) | childState;
					if (measureMatchParentChildren) {
						if (lp.width == LayoutParams.MATCH_PARENT
								|| lp.height == LayoutParams.MATCH_PARENT) {
							matchParentChildren.add(child);
						}
					}
				}
			}

			// Account for padding too
			maxWidth += getPaddingLeft() + getPaddingRight();
			maxHeight += getPaddingTop() + getPaddingBottom();

			// Check against our minimum height and width
			maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
			maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

			// Check against our foreground's minimum height and width
			final Drawable drawable = getForeground();

			if (drawable != null) {
				maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
				maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
			}

			// The height state is shifted back up so that its bits line up with
			// MEASURED_STATE_MASK inside resolveMeasure.
			setMeasuredDimension(
					resolveMeasure(maxWidth, widthMeasureSpec, childState),
					resolveMeasure(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT)
			);

			count = this.matchParentChildren.size();
			// The second pass runs only when more than one child matches the parent; a single such
			// child keeps its first measurement.
			if (count > 1) {
				for (int i = 0; i < count; i++) {
					final View child = this.matchParentChildren.get(i);
					final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
							.getLayoutParams();
					final int childWidthMeasureSpec;
					if (lp.width == LayoutParams.MATCH_PARENT) {
						// The child gets the frame's final width minus padding and margins, as an
						// exact spec. Example: frame 400, padding 8+8 and margins 4+4 give 376.
						final int width = getMeasuredWidth() - getPaddingLeft()
								- getPaddingRight() - lp.leftMargin
								- lp.rightMargin;
						childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
								width, View.MeasureSpec.EXACTLY);
					} else {
						// A dimension that is not MATCH_PARENT is measured again from the parent's
						// original spec.
						childWidthMeasureSpec = getChildMeasureSpec(
								widthMeasureSpec, getPaddingLeft()
										+ getPaddingRight() + lp.leftMargin
										+ lp.rightMargin, lp.width);
					}
					final int childHeightMeasureSpec;
					if (lp.height == LayoutParams.MATCH_PARENT) {
						final int height = getMeasuredHeight()
								- getPaddingTop() - getPaddingBottom()
								- lp.topMargin - lp.bottomMargin;
						childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
								height, View.MeasureSpec.EXACTLY);
					} else {
						childHeightMeasureSpec = getChildMeasureSpec(
								heightMeasureSpec, getPaddingTop()
										+ getPaddingBottom() + lp.topMargin
										+ lp.bottomMargin, lp.height);
					}
					child.measure(childWidthMeasureSpec,
							childHeightMeasureSpec);
				}
			}
		} catch (Exception ex) {
			// Any failure in the custom pass, including a child whose layout params are not
			// FrameLayout.LayoutParams, is measured by the stock FrameLayout logic instead.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
