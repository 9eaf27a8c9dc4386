package com.dorvatec.footballfan.views.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dorvatec.footballfan.R;

/**
 * A row of dots, one per slide, with the dot of the shown slide filled in the primary colour and
 * the others faded.
 */
public class PagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotSize;
    private final int dotGap;
    private final int selectedColor;
    private final int unselectedColor;
    private int pageCount;
    private int selectedPage;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize = Math.round(8 * density);
        dotGap = Math.round(8 * density);
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        // The same colour at 30% opacity.
        unselectedColor = (selectedColor & 0x00FFFFFF) | 0x4D000000;
    }

    public void selectPage(int position) {
        selectedPage = position;
        invalidate();
    }

    /**
     * Follows the slider's pager: a dot for each of its pages, and the dot of the page it
     * selects.
     */
    void setViewPager(SliderListeners pager) {
        final SliderPager adapter = (SliderPager) pager.getAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setPageCount(adapter.getCount());
            }
        });
        pager.addOnPageChangeListener(new SliderPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setPageCount(adapter.getCount());
        selectPage(pager.getCurrentItem());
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
        int rowWidth = pageCount * dotSize + (pageCount - 1) * dotGap;
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = dotSize / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == selectedPage ? selectedColor : unselectedColor);
            canvas.drawCircle(left + i * (dotSize + dotGap) + radius, centerY, radius, paint);
        }
    }
}
