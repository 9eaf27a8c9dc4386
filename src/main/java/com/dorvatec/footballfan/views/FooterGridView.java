package com.dorvatec.footballfan.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that can hold footer views below its items, as ListView does. The caller's adapter is
 * wrapped: the last row of items is filled up with empty cells, then each footer takes a whole
 * row, its first cell stretched to the grid's width and the others kept empty at its height.
 */
public class FooterGridView extends GridView {

    private final List<View> footerViews = new ArrayList<>();
    private FooterAdapter footerAdapter;

    public FooterGridView(Context context) {
        super(context);
    }

    public FooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a footer below the items. It may be added before or after the adapter is set.
     */
    public void addFooterView(View view) {
        footerViews.add(view);
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @return true if the view was a footer of this grid
     */
    public boolean removeFooterView(View view) {
        if (!footerViews.remove(view)) {
            return false;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        footerAdapter = adapter != null ? new FooterAdapter(adapter) : null;
        super.setAdapter(footerAdapter);
    }

    /**
     * Columns as laid out; before the first layout an auto-fit grid has none yet, so one is
     * assumed.
     */
    private int getColumnCount() {
        return Math.max(getNumColumns(), 1);
    }

    /**
     * Cell that measures itself as wide as the grid, so the footer in a row's first cell spans
     * the whole row.
     */
    private class FullWidthCell extends FrameLayout {

        FullWidthCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = FooterGridView.this.getMeasuredWidth()
                    - FooterGridView.this.getPaddingLeft() - FooterGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell beside a footer, as tall as the footer so the row keeps one height.
     */
    private static class FooterFillerCell extends View {
        private final View footer;

        FooterFillerCell(Context context, View footer) {
            super(context);
            this.footer = footer;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), footer.getMeasuredHeight());
        }
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /** Item cells plus the empty cells that complete the last row of items. */
        private int getItemCells() {
            int columns = getColumnCount();
            return (adapter.getCount() + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            return getItemCells() + footerViews.size() * getColumnCount();
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        // Filler and footer cells are never recycled, so a footer stays in its own cell.
        @Override
        public int getItemViewType(int position) {
            return position < adapter.getCount()
                    ? adapter.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            int itemCells = getItemCells();
            if (position < itemCells) {
                View filler = new View(parent.getContext());
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            int columns = getColumnCount();
            View footer = footerViews.get((position - itemCells) / columns);
            if ((position - itemCells) % columns != 0) {
                return new FooterFillerCell(parent.getContext(), footer);
            }
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            FullWidthCell cell = new FullWidthCell(parent.getContext());
            cell.addView(footer);
            return cell;
        }

        // Observers also watch the wrapped adapter, so its changes reach the grid directly.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
