package com.dorvatec.footballfan.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dorvatec.footballfan.R;

/**
 * Dots for a ViewPager: one faded dot per page, and a filled "ink" dot that slides from dot to dot
 * as the pages scroll.
 */
public class InkPageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotSize;
    private final int dotGap;
    private final int selectedColor;
    private final int unselectedColor;
    private int pageCount;
    /** Page under the ink dot; a fraction while a scroll is between two pages. */
    private float inkPosition;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize = Math.round(8 * density);
        dotGap = Math.round(12 * density);
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        // The same colour at 30% opacity.
        unselectedColor = (selectedColor & 0x00FFFFFF) | 0x4D000000;
    }

    /**
     * Follows the pager's pages and scrolling; the pager must have its adapter set.
     */
    public void setViewPager(final ViewPager viewPager) {
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setPageCount(viewPager.getAdapter().getCount());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                inkPosition = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Pages set without scrolling report no offsets, only the selection.
                inkPosition = position;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        inkPosition = viewPager.getCurrentItem();
        setPageCount(viewPager.getAdapter().getCount());
    }

    private void setPageCount(int count) {
        pageCount = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + Math.max(pageCount * dotSize + (pageCount - 1) * dotGap, 0);
        int height = getPaddingTop() + getPaddingBottom() + dotSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        int rowWidth = pageCount * dotSize + (pageCount - 1) * dotGap;
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = dotSize / 2f;
        paint.setColor(unselectedColor);
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(left + i * (dotSize + dotGap) + radius, centerY, radius, paint);
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(left + inkPosition * (dotSize + dotGap) + radius, centerY, radius, paint);
    }
}
