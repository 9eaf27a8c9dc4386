/*
 * A ListView that registers itself as its own scroll listener, forwards every event to an outside
 * listener, and asks the load-more listener for data when the last row is reached during an active
 * scroll. onScroll sets loadingMore, shows the footer progress bar and calls onLoadMore. The
 * caller must then call finishLoadMore to clear the flag and remove the footer; until then no
 * further load is started.
 */
package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvatec.footballfan.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Holds the listener passed to the overridden setOnScrollListener; the list's real scroll
     * listener stays this view.
     */
    private AbsListView.OnScrollListener externalScrollListener;
    private boolean loadingMore = false;
    private OnLoadMoreListener loadMoreListener;

    /**
     * Inflated once in initView, then removed by finishLoadMore and re-added for each load.
     */
    private RelativeLayout footerView;
    private ProgressBar progressBar;
    private int scrollState;

    private LayoutInflater inflater;

    public LoadMoreListView(Context context) {
		super(context);
        initView(context);
	}

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.footerView = (RelativeLayout) inflater.inflate(
                R.layout.load_more_footer, this, false);
        this.progressBar = (ProgressBar) footerView
                .findViewById(R.id.load_more_progressBar);
        this.addFooterView(footerView);
        // The super call skips the override below, which would only store the listener instead of
        // registering it.
        super.setOnScrollListener(this);
    }

    public void triggerLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void finishLoadMore() {
        this.loadingMore = false;
        this.removeFooterView(this.footerView);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }

        if (this.loadMoreListener != null) {

            // When every item is visible there is nothing further to scroll to, so the spinner is
            // hidden and no load starts.
            if (visibleItemCount == totalItemCount) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            // Example: firstVisibleItem 10, visibleItemCount 6 and totalItemCount 16 give 16 >=
            // 16, which counts as the last item.
            boolean lastItem = firstVisibleItem + visibleItemCount >= totalItemCount;

            // scrollState 0 is SCROLL_STATE_IDLE, so a layout-only onScroll while idle never
            // starts a load; a touch scroll or fling must be in progress.
            if (!loadingMore && lastItem && scrollState != 0) {
                // getFooterViewsCount counts every footer, so this one is re-added only when the
                // list has no footers at all, as after finishLoadMore.
                if (getFooterViewsCount() == 0) {
                    addFooterView(footerView);
                }
                progressBar.setVisibility(View.VISIBLE);
                loadingMore = true;
                triggerLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On reaching idle, the visible rows are rebuilt and redrawn.
        if (scrollState == SCROLL_STATE_IDLE) {
            view.invalidateViews();
        }
        // Stored for onScroll, which uses it to require an active scroll before loading.
        this.scrollState = scrollState;
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * With a null listener, onScroll neither loads nor changes the spinner.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListerner) {
        this.loadMoreListener = loadMoreListerner;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
