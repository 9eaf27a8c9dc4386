package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvatec.footballfan.R;

/**
 * Grid with a progress footer. It asks OnLoadMoreListener for more items once per scroll to the
 * end, until finishLoadMore clears the loading flag.
 */
public class LoadMoreGridView extends FooterGridView implements AbsListView.OnScrollListener {

    /**
     ** Log tag
     */
    private static final String TAG = "LoadMoreGridView";
    private AbsListView.OnScrollListener externalScrollListener;
    private boolean loadingMore = false;
    /** Listener for implemented methods when load more data */
    private LoadMoreGridView.OnLoadMoreListener loadMoreListener;
    private RelativeLayout footerView;
    private ProgressBar progressBar;
    private int scrollState;

    private LayoutInflater inflater;

    /**
     * Create instance of LoadMoreGridView
     *
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public LoadMoreGridView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Create instance of LoadMoreGridView
     *
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Create instance of LoadMoreGridView
     *
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            The default style to apply to this view. If 0, no style will
     *            be applied (beyond what is included in the theme). This may
     *            either be an attribute resource, whose value will be retrieved
     *            from the current theme, or an explicit style resource.
     */
    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this grid as parent but not attached, so the footer gets the grid's layout
        // params before addFooterView adds it.
        this.footerView = (RelativeLayout) inflater.inflate(
                R.layout.load_more_footer, this, false);
        this.progressBar = (ProgressBar) footerView
                .findViewById(R.id.load_more_progressBar);
        this.addFooterView(footerView);
        // Registered through super because setOnScrollListener below only stores a caller's
        // listener. That listener still receives both callbacks, so callers cannot replace the
        // load-more hook.
        super.setOnScrollListener(this);
    }

    /**
     * Execute listener LoadMoreGridView
     */
    public void triggerLoadMore() {
        // Calls the listener directly, without setting loadingMore or showing the spinner.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Complete load more data
     */
    public void finishLoadMore() {
        // Clears the flag so the next scroll to the end can trigger again.
        this.loadingMore = false;
        this.removeFooterView(this.footerView);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * This method is called when the list or grid is being scrolled
     * @see    android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }

        if (this.loadMoreListener != null) {

            // When every item fits on screen there is nothing to scroll to, so no load is
            // triggered.
            if (visibleItemCount == totalItemCount) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            // True once the last visible position reaches the end of the items.
            boolean lastItem = firstVisibleItem + visibleItemCount >= totalItemCount;

            // 0 is SCROLL_STATE_IDLE, so onScroll calls made with no scroll in progress, such as
            // after a layout or adapter change, never trigger. loadingMore blocks repeats until
            // finishLoadMore.
            if (!loadingMore && lastItem && scrollState != 0) {
                // finishLoadMore removes the footer, so it is put back before each load.
                this.removeFooterView(this.footerView);
                this.addFooterView(this.footerView);
                progressBar.setVisibility(View.VISIBLE);
                loadingMore = true;
                triggerLoadMore();
            }
        }
    }

    /**
     * This method is called when the list or grid scroll state changes
     * @see    android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Redraws all child views once scrolling stops.
            view.invalidateViews();
        }
        // Stored before forwarding so the next onScroll sees the current state.
        this.scrollState = scrollState;
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Set adapter for the grid
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Set listener element interface implemented method
     * @param 	loadMoreListerner
     * 			A objecr implement the interface
     */
    public void setOnLoadMoreListener(final LoadMoreGridView.OnLoadMoreListener loadMoreListerner) {
        this.loadMoreListener = loadMoreListerner;
    }

    /**
     * Set external scroll listener for the grid
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    /**
     * Event listener
     */
    public interface OnLoadMoreListener {
        /**
         * Handle load more data
         */
        void onLoadMore();
    }
}
