package com.dorvatec.footballfan.views;

import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextJustifier justifies the lines of a TextView's layout by stretching the whitespace between words with
 * text-scale spans and collapsing trailing whitespace with ScaleXSpans.
 */
class TextJustifier {
	interface JustifiableTextView {
		/**
		 * Returns the underlying TextView that the Justifiable View wraps
		 */
		public TextView getTextView();
		
		/**
		 * Returns the largest factor by which the whitespace of a line may be stretched.
		 */
		public float getMaxProportion();
	}
	
	/**
	 * Matches a single whitespace character, so a run of spaces is found as separate one-character
	 * gaps and each gets its own span.
	 */
	private static final Pattern WHITESPACE = Pattern.compile("\\s");
	
	/**
	 * Justifies a text view with the other helper views.
	 */
	static void justify(final JustifiableTextView justifier, int[] tempStart, int[] tempEnd,
			TextScaleSpan[] tempScale) {
		final TextView textView = justifier.getTextView();
		final CharSequence text = textView.getText();
		
		final float minProportion;
		if(textView.isInEditMode()) {
			// In edit mode trailing whitespace is shrunk to a tiny scale instead of zero
			minProportion = 0.0001f;
		} else {
			minProportion = 0.0f;
		}
		
		if(!(text instanceof Spannable)) {
			// Justification only applies to Spannables
			return;
		}
		
		final Spannable spannable = (Spannable) text;
		final int spannableLen = spannable.length();
		
		if(spannableLen == 0) {
			// Ignore text views with no content
			return;
		}
		
		// Clean up spans left over from previous justification
		final TextScaleSpan[] oldSpans = spannable.getSpans(0, spannable.length(), TextScaleSpan.class);
		if(oldSpans != null) {
			for(TextScaleSpan x : oldSpans)
				spannable.removeSpan(x);
		}
		// The collapsed trailing whitespace goes too, as the lines may now break elsewhere.
		for(ScaleXSpan x : spannable.getSpans(0, spannable.length(), ScaleXSpan.class))
			spannable.removeSpan(x);
		
		final Layout layout = textView.getLayout();
		assert layout != null;
		final int numLines = layout.getLineCount();
		if(numLines < 2) {
			/*
			 * If the layout is empty (numLines == 0) or contains only one line (numLines == 1), then there doesn't
			 * need to be any justification.
			 */
			return;
		}
		final int maxWidth = textView.getMeasuredWidth() - textView.getCompoundPaddingLeft() -
				textView.getCompoundPaddingRight();
		final float maxProportion;
		// The max proportion is the justifier's own, also where it wraps a plain TextView.
		maxProportion = justifier.getMaxProportion();
		
		for(int i = 0; i < numLines; i++) {
			int start = layout.getLineStart(i);
			int end = i == (numLines - 1) ? spannableLen : layout.getLineEnd(i);
			
			/*
			 * Skip empty lines, the last line, and lines that end with a line break.
			 */
			if(end == start || end == spannableLen || spannable.charAt(end - 1) == '\n')
				continue;
			
			// End of the visible text of the line, before its trailing whitespace
			final int endWhitespace = layout.getLineVisibleEnd(i);
			if(endWhitespace == start)
				continue;
			
			int leftover = (int) (Math.floor(maxWidth - Layout.getDesiredWidth(spannable, start, end, layout
					.getPaint())));
			
			if(leftover <= 0)
				continue;
			
			// Collapse the trailing whitespace
			if(endWhitespace < end) {
				// With scale 0 the trailing whitespace takes no width, so the justified line ends
				// flush at the right edge.
				spannable.setSpan(new ScaleXSpan(minProportion), endWhitespace, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			
			int numWhitespace = 0;
			float whitespaceLen = 0.f;
			/*
			 * Find whitespace in the visible view to expand; non-breaking spaces won't get expanded
			 */
			{
				final CharSequence word = spannable.subSequence(start, endWhitespace);
				
				// Whitespace at the very start of the line is ignored
				final Matcher matcher = WHITESPACE.matcher(word);
				while(matcher.find()) {
					int wsStart = matcher.start();
					int wsEnd = matcher.end();
					
					// A gap at offset 0 is leading whitespace and keeps its width.
					if(wsStart == 0)
						continue;
					
					if((wsEnd - wsStart) == 1) {
						final char whitespace = word.charAt(wsStart);
						if(whitespace == /* THIN SPACE */'\u2009' || whitespace == /* HAIR SPACE */'\u200A'
								|| whitespace == /* NO BREAK SPACE */'\u00A0')
							// Avoid gap-filling spaces (thin spaces, hair spaces, non-breaking spaces)
							continue;
					}
					
					assert layout.getPaint() != null;
					final float wsLen = layout.getPaint().measureText(spannable, (start + wsStart), (start + wsEnd));
					whitespaceLen += wsLen;
					// tempStart and tempEnd need room for every gap on a line; the offsets are
					// relative to start.
					tempStart[numWhitespace] = wsStart;
					tempEnd[numWhitespace] = wsEnd;
					numWhitespace++;
				}
			}
			
			// Do not use more scale spans than are available
			if(numWhitespace > tempScale.length) {
				numWhitespace = tempScale.length;
			}
			// set initial scale (stretch whitespaces to fill line)
			float scale = (leftover + whitespaceLen) / whitespaceLen;
			if(scale > maxProportion) {
				// only stretch text to a maximum
				continue;
			}
			
			for(int j = 0; j < numWhitespace; j++) {
				// A new span per gap is needed because setting the same span object again moves it
				// instead of adding a second range.
				tempScale[j] = new TextScaleSpan(scale);
				spannable.setSpan(tempScale[j], (start + tempStart[j]), (start + tempEnd[j]),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			
			// Shrink the scale until the line fits into the available width
			{
				int neededScale = (int) Math.ceil(Layout.getDesiredWidth(spannable, start, end, layout.getPaint()))
						- maxWidth;
				int depth = 0;
				/*
				 * The spans are removed and added again with a smaller scale on each pass.
				 */
				while(neededScale > 0) {
					depth++;
					for(int j = 0; j < numWhitespace; j++) {
						// TextScaleSpan multiplies the paint's scale, so the old spans must go
						// first or the old and new scales would compound.
						spannable.removeSpan(tempScale[j]);
					}
					
					// Each pass removes the overshoot plus depth squared, so the cut grows every
					// round: an overshoot of 3 on pass 2 removes 7 px. The loop ends once the line
					// measures no wider than maxWidth.
					leftover -= (neededScale + depth * depth);
					scale = (leftover + whitespaceLen) / whitespaceLen;
					for(int j = 0; j < numWhitespace; j++) {
						tempScale[j] = new TextScaleSpan(scale);
						spannable.setSpan(tempScale[j], (start + tempStart[j]),
								(start + tempEnd[j]), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					neededScale = (int) Math.ceil(Layout.getDesiredWidth(spannable, start, end, layout.getPaint()))
							- maxWidth;
				}
			}
		}
	}
	
	
	/**
	 * Helper class for affecting text paint's X-scale
	 */
	static class TextScaleSpan extends MetricAffectingSpan {
		private final float scale;
		
		public TextScaleSpan(float proportion) {
			scale = proportion;
		}
		
		@Override
		public void updateDrawState(TextPaint tp) {
			// Multiplying instead of setting lets nested scale spans combine.
			tp.setTextScaleX(tp.getTextScaleX() * scale);
		}
		
		@Override
		public void updateMeasureState(TextPaint tp) {
			// Measuring must use the same scale as drawing, or the measured line width would not
			// match what is drawn.
			tp.setTextScaleX(tp.getTextScaleX() * scale);
		}
	}
}
