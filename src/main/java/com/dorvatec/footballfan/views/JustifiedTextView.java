/*
 * A TextView that hands itself to TextJustifier.justify, along with three reusable 512-entry
 * buffers. This happens after text changes once a layout exists, and during measure when the font
 * settings and the width have both changed. The justifying flag makes any onMeasure reached while
 * justify runs skip justification. A LinkMovementMethod is installed so that links in the text
 * respond to taps.
 */
package com.dorvatec.footballfan.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class JustifiedTextView extends TextView implements TextJustifier.JustifiableTextView {

	private boolean justifying = false;
	private Typeface lastTypeface = null;
	private float lastTextSize = 0.0F;
	private float lastScaleX = 0.0F;
	private boolean lastFakeBold = false;
	private int lastWidth = 0;
	private int[] widthBuffer = new int[512];
	private int[] spacingBuffer = new int[512];
	private TextJustifier.TextScaleSpan[] runBuffer = new TextJustifier.TextScaleSpan[512];

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These two constructors keep a movement method that is already set; the one-argument
		// constructor always replaces it.
		if(getMovementMethod() == null) {
			super.setMovementMethod(new LinkMovementMethod());
		}
	}

	public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(getMovementMethod() == null) {
			super.setMovementMethod(new LinkMovementMethod());
		}
	}

	public JustifiedTextView(Context context) {
		super(context);

		super.setMovementMethod(new LinkMovementMethod());
	}

	@Override
	public float getMaxProportion() {
		// Supplied to TextJustifier through the JustifiableTextView interface.
		return 10.0F;
	}

	@Override
	public TextView getTextView() {
		return this;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(!this.justifying) {
			Typeface typeface = this.getTypeface();
			float textSize = this.getTextSize();
			float scaleX = this.getTextScaleX();
			boolean fakeBold = this.getPaint().isFakeBoldText();
			// Justifies only if the typeface, size, X scale or fake-bold setting differs from the
			// last justified pass, and the width is positive and new. A width change with
			// unchanged font settings does not re-justify, and the cached values are updated only
			// when justify runs.
			if(this.lastTypeface != typeface || this.lastTextSize != textSize || this.lastScaleX != scaleX || this.lastFakeBold != fakeBold) {
				int width = View.MeasureSpec.getSize(widthMeasureSpec);
				if(width > 0 && width != this.lastWidth) {
					this.lastTypeface = typeface;
					this.lastTextSize = textSize;
					this.lastScaleX = scaleX;
					this.lastFakeBold = fakeBold;
					this.lastWidth = width;
					this.justifying = true;

					try {
						TextJustifier.justify(this, this.widthBuffer, this.spacingBuffer, this.runBuffer);
					} finally {
						this.justifying = false;
					}

				}
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Before the first layout getLayout() is null and there is nothing to justify.
		if(this.getLayout() != null) {
			TextJustifier.justify(this, this.widthBuffer, this.spacingBuffer, this.runBuffer);
		}

	}
}
