/*
 * An auto-complete text field that shows a clear icon at its right end while it holds text.
 * Releasing a touch over that icon calls the clear listener, which by default empties the text.
 * Each constructor loads the icon and installs the default listener before initView wires up the
 * touch listener and the text watcher that toggles the icon. setImgClearButton only replaces the
 * field, so a new icon appears at the next showClearIcon.
 */
package com.dorvatec.footballfan.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvatec.footballfan.R;

public class ClearAutoCompleteTextView extends android.support.v7.widget.AppCompatAutoCompleteTextView {
	public Drawable clearIcon;
	/**
	 * Set to true after a touch clears the field; nothing in this class reads or resets it.
	 */
	boolean clearedByTouch = false;
	private OnClearListener clearListener;
	private OnClearListener defaultClearListener = new OnClearListener() {

		@Override
		public void onClear() {
			ClearAutoCompleteTextView.this.setText("");
		}
	};

	public ClearAutoCompleteTextView(Context context) {
		super(context);
		clearIcon = getResources().getDrawable(R.drawable.ic_search_cross);
		clearListener = defaultClearListener;
		initView();
	}

	public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = getResources().getDrawable(R.drawable.ic_search_cross);
		clearListener = defaultClearListener;
		initView();
	}

	public ClearAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		clearIcon = getResources().getDrawable(R.drawable.ic_search_cross);
		clearListener = defaultClearListener;
		initView();
	}

	void initView() {
		setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ClearAutoCompleteTextView et = ClearAutoCompleteTextView.this;

				// Index 2 is the right compound drawable. While it is hidden (empty text), touches
				// are not treated as clear taps.
				if (et.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// A tap counts as hitting the icon when x lies in the rightmost icon-width strip
				// inside the right padding. Example: width 300, right padding 10 and icon width 24
				// accept x > 266.
				if (event.getX() > et.getWidth() - et.getPaddingRight()
						- clearIcon.getIntrinsicWidth()) {
					clearListener.onClear();
					clearedByTouch = true;
				}
				// Returns false even after clearing, so the text view still handles the event
				// itself.
				return false;
			}
		});
		// Hides the icon right after initView added it, so an empty field starts without one; the
		// watcher below shows it once text exists.
		hideClearIcon();
		// Kiem tra neu do dai search string > 0 thi hien thi icon delete
		// Con bi rong thi an
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0.length() > 0)
					showClearIcon();
				else
					hideClearIcon();
			}

		});
	}

	public void hideClearIcon() {
		// Removes all four compound drawables, not only the right one.
		setCompoundDrawables(null, null, null, null);
	}

	public void showClearIcon() {
		setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
	}

	public void setImgClearButton(final Drawable img) {
		clearIcon = img;
	}

	public void setOnClearListener(final OnClearListener ocl) {
		clearListener = ocl;
	}

	public interface OnClearListener {
		void onClear();
	}

}
