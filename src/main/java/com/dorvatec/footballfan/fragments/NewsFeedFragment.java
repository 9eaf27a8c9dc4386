/*
 * Shows a paged news feed filtered by a horizontal row of categories. The categories are read from
 * a JSON string kept in AppPreferences. A category tap, a swipe refresh, becoming visible, and
 * resuming each clear the static newsItems list, reset lastIndex to 0 and call loadNews. loadNews
 * sends a "getnews" request carrying lastindex, catid and username through SendJsonTask with this
 * fragment as the callback. onSuccess appends the parsed items and updateFeedAdapter binds or
 * refreshes the grid. Reaching the end of the grid calls onLoadMore, which has its own callback
 * and drops responses that are no longer current. The refreshing flag carries a swipe refresh from
 * onRefresh into onSuccess.
 */
package com.dorvatec.footballfan.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.SettingActivity;
import com.dorvatec.footballfan.adapters.NewsFeedAdapter;
import com.dorvatec.footballfan.model.NewsCategory;
import com.dorvatec.footballfan.model.NewsItem;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.views.LoadMoreGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFeedFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener, TaskResult.TaskCallback, LoadMoreGridView.OnLoadMoreListener {
    private static final String TAG = "f";
    /**
     * Static, so it is shared by every instance of this fragment and outlives any one of them.
     * Every NewsFeedAdapter built here is given this same list, and both success paths append to
     * it.
     */
    public static ArrayList<NewsItem> newsItems = new ArrayList<>();
    CategoryAdapter categoryAdapter;
    LinearLayout progressView;
    JSONArray categoriesJson;
    LoadMoreGridView gridView;
    View rootView;
    Context context;
    NewsFeedAdapter feedAdapter;
    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;
    RecyclerView categoryList;
    /**
     * Set by onRefresh. It is cleared in onSuccess after a non-null result and in the offline
     * branch of loadNews; onFailure leaves it as it is.
     */
    boolean refreshing = false;
    ArrayList<NewsCategory> categories = new ArrayList<>();
    /**
     * Sent as catid. It is set from the first category by loadCategories and from the tapped
     * category by selectCategory.
     */
    int selectedCategoryId = 0;
    /**
     * Page index sent as lastindex, where 0 is the first page. Only onLoadMore advances it, and
     * every first-page load resets it to 0.
     */
    private int lastIndex = 0;

    /**
     * Requests one page for selectedCategoryId. The overlay appears only when showLoader is true.
     * Without a connection a toast is shown and no request is made, so no callback runs; the swipe
     * spinner is stopped and the adapter is told about the current list.
     */
    private void loadNews(final int lastIndex, boolean showLoader) {
        try {
            if (TrafficStatsHelper.isNetworkConnected(context)) {
                JSONObject jsonMain;
                if (showLoader)
                    progressView.setVisibility(View.VISIBLE);
                jsonMain = new JSONObject();
                // Sends the parameter, which shadows the field; every caller in this class passes
                // 0.
                jsonMain.put("lastindex", lastIndex);
                jsonMain.put("catid", selectedCategoryId);
                jsonMain.put("username", AppPreferences.getUsername(context));
                // The fragment itself is the callback, so the result arrives in this class's
                // onSuccess or onFailure rather than in onLoadMore's handler.
                new SendJsonTask(this, getActivity(), "getnews", jsonMain, null, false).execute();
            } else {
                Resources resources = context.getResources();
                String message = resources.getString(R.string.internetconnection);
                AppUtils.showToast(context, message);
                refreshing = false;
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                if (feedAdapter != null)
                    feedAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside a refresh, a new adapter over newsItems is always built and set on the grid. During
     * a refresh the existing adapter is only notified, and a new one is built only if none exists
     * yet.
     */
    private void updateFeedAdapter() {
        if (!refreshing) {
            feedAdapter = new NewsFeedAdapter(this, getActivity(), newsItems);
        } else if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
            return;
        } else {
            feedAdapter = new NewsFeedAdapter(this, getActivity(), newsItems);
        }
        gridView.setAdapter(feedAdapter);
    }

    /**
     * Rebuilds categories from the stored JSON string and marks the first entry selected (1) and
     * all others 0. If the string cannot be parsed, categories stays empty, the previous adapter
     * stays on the list and selectedCategoryId keeps its old value.
     */
    private void loadCategories() {
        try {
            categories.clear();
            String json = AppPreferences.getNewsCategory(context);
            categoriesJson = new JSONArray(json);
            for (int i = 0; i < categoriesJson.length(); i++) {
                if (i == 0)
                    categories.add(new NewsCategory(categoriesJson.optJSONObject(i).optInt("id"),
                            categoriesJson.optJSONObject(i).optString("name"), 1));
                else
                    categories.add(new NewsCategory(categoriesJson.optJSONObject(i).optInt("id"),
                            categoriesJson.optJSONObject(i).optString("name"), 0));
            }
            // The request category follows the first entry on every reload, or 1 if there is none.
            selectedCategoryId = categories.isEmpty() ? 1 : categories.get(0).getId();
            // clickable is true here, so taps on a category reach selectCategory.
            categoryAdapter = new CategoryAdapter(context, this, categories, true);
            categoryList.setAdapter(categoryAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_feed, container, false);
        progressView = rootView.findViewById(R.id.progress_view);
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to block click events
            }
        });
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // context was set in onCreate, which runs before onCreateView.
        refreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.black));
        refreshLayout.setOnRefreshListener(this);

        gridView = rootView.findViewById(R.id.gridView);
        gridView.setOnLoadMoreListener(this);
        categoryList = (RecyclerView) rootView.findViewById(R.id.horizontal_list);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(horizontalLayoutManager);
        categoryList.setHasFixedSize(true);
        // Hidden at first and shown by onFailure, or by onSuccess when an unsuccessful response
        // comes for the first page.
        rootView.findViewById(R.id.empty).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras id and position come back with request code 2002. The id value is stored as
        // the comment count of the item at position, so newsItems must still hold that index when
        // the result arrives.
        if (resultCode == Activity.RESULT_OK && requestCode == 2002) {
            int id = data.getIntExtra("id", 0);
            int position = data.getIntExtra("position", 0);
            newsItems.get(position).setCommentCount(id);
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView and onResume, which both read it.
        context = getActivity();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fan_update, menu);
        menu.findItem(R.id.action_filters).setVisible(false);
    }

    @Override
    public void onFailure(Exception e) {
        // Handles failures only for requests from loadNews; load-more failures go to the anonymous
        // callback in onLoadMore.
        progressView.setVisibility(View.GONE);
        rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(Object taskType, Object result) {
        try {
            // A null result only hides the overlay; the list and the refreshing flag stay
            // unchanged.
            if (result != null) {
                // A result that is not a JSONObject throws here, and the catch below only prints
                // the exception.
                JSONObject jsonData = (JSONObject) result;
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                if (jsonData != null) {
                    if (jsonData.optBoolean("success")) {
                        JSONArray data = jsonData.optJSONArray("responseData");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject feedObj = data.optJSONObject(i);
                            NewsItem newsModel = new NewsItem(feedObj.optInt("commentcount"),
                                    feedObj.optInt("likecount"), feedObj.optInt("catid"), feedObj.optInt("feedid"),
                                    feedObj.optInt("id"), feedObj.optLong("time"), feedObj.optString("description"),
                                    feedObj.optString("title"), feedObj.optString("type"), feedObj.optString("source"),
                                    feedObj.optString("urls"), feedObj.optString("credit"), feedObj.optBoolean("liked"));
                            // Items are added after whatever is already in the list. Every
                            // first-page caller clears the list before requesting, so a new first
                            // page never follows old items.
                            newsItems.add(newsModel);
                        }
                        rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                        if (progressView.getVisibility() == View.VISIBLE)
                            progressView.setVisibility(View.GONE);
                        updateFeedAdapter();
                    } else {
                        // Reads the field, not the request's index. With lastIndex at 0, an
                        // unsuccessful first page shows the empty view.
                        if (lastIndex == 0) {
                            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        } else
                            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                        if (progressView.getVisibility() == View.VISIBLE)
                            progressView.setVisibility(View.GONE);
                        updateFeedAdapter();
                    }
                } else {
                    rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                // Cleared only after updateFeedAdapter has run with the flag still set. A swipe
                // refresh therefore notifies the existing adapter instead of replacing it.
                refreshing = false;
            } else {
                rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                if (progressView.getVisibility() == View.VISIBLE)
                    progressView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings)
            startActivity(new Intent(context, SettingActivity.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadMore() {
        try {
            // Advanced before the request and rolled back when it fails, so the next load-more
            // asks for the same page again.
            lastIndex++;
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("lastindex", lastIndex);
            jsonMain.put("catid", selectedCategoryId);
            jsonMain.put("username", AppPreferences.getUsername(context));
            // The page and category of this request are captured, so the callbacks can compare
            // them with the fields as they are when the response arrives.
            final int requestIndex = lastIndex;
            final int requestCategoryId = selectedCategoryId;
            // A separate callback keeps load-more results out of the fragment's onSuccess, so the
            // overlay, the refreshing flag and updateFeedAdapter are not involved on success.
            new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                @Override
                public void onSuccess(Boolean aBoolean, JSONObject jsonData) {
                    // Called before the staleness check so the grid can ask for more again even
                    // when the response is dropped.
                    gridView.finishLoadMore();
                    // A response for a page or category that is no longer current is ignored.
                    if (requestIndex != lastIndex || requestCategoryId != selectedCategoryId)
                        return;
                    if (jsonData.optBoolean("success")) {
                        JSONArray data = jsonData.optJSONArray("responseData");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject feedObj = data.optJSONObject(i);
                            NewsItem newsModel = new NewsItem(feedObj.optInt("commentcount"),
                                    feedObj.optInt("likecount"), feedObj.optInt("catid"), feedObj.optInt("feedid"),
                                    feedObj.optInt("id"), feedObj.optLong("time"), feedObj.optString("description"),
                                    feedObj.optString("title"), feedObj.optString("type"), feedObj.optString("source"),
                                    feedObj.optString("urls"), feedObj.optString("credit"), feedObj.optBoolean("liked"));
                            // Appended after the earlier pages. For example, after pages 0 and 1,
                            // lastIndex is 1, and the next call sends 2 and adds those items after
                            // page 1's.
                            newsItems.add(newsModel);
                        }
                        rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                        if (feedAdapter != null)
                            feedAdapter.notifyDataSetChanged();
                        else {
                            feedAdapter = new NewsFeedAdapter(NewsFeedFragment.this, getActivity(), newsItems);
                            gridView.setAdapter(feedAdapter);
                        }
                    } else {
                        // Nothing is added and lastIndex stays advanced, so the next load-more
                        // asks for the following page.
                        rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    gridView.finishLoadMore();
                    // Rolled back only if no newer request has moved the index since. For example,
                    // with pages 1 and 2 both pending and page 1 failing, lastIndex stays at 2.
                    if (requestIndex == lastIndex)
                        lastIndex--;
                    if (progressView.getVisibility() == View.VISIBLE)
                        progressView.setVisibility(View.GONE);
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                }
            }, getActivity(), "getnews", jsonMain, null, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the category at position as selected (1) and all others as 0, stores its id, and
     * reloads the first page. A position outside the list selects nothing and keeps the old id,
     * but still reloads.
     */
    public void selectCategory(int position) {
        for (int i = 0; i < categories.size(); i++) {
            NewsCategory category = categories.get(i);
            if (i == position) {
                category.setSelected(1);
                selectedCategoryId = category.getId();
            } else {
                category.setSelected(0);
            }
            // Removing and re-adding at the same index keeps the order; only the selected flags
            // change.
            categories.remove(i);
            categories.add(i, category);
        }
        categoryAdapter.notifyDataSetChanged();
        // Ends any pending load-more on the grid. Its late response is then dropped by the check
        // in onLoadMore: a pending page 3 compares 3 with the reset index 0 and is ignored.
        gridView.finishLoadMore();
        newsItems.clear();
        lastIndex = 0;
        loadNews(lastIndex, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment is not resumed, nothing loads here; onResume later loads if
        // getUserVisibleHint() is true.
        super.setUserVisibleHint(isVisibleToUser);
        // Each time this runs with true and isResumed() holds, categories reload and the first page is
        // fetched again. The selection and the category id return to the first entry.
        if (isVisibleToUser && isResumed()) {
            loadCategories();
            newsItems.clear();
            lastIndex = 0;
            loadNews(0, true);
        }
    }

    @Override
    public void onRefresh() {
        lastIndex = 0;
        // Set before loadNews, so showLoader is !true, which is false. Only the swipe spinner
        // shows, and onSuccess then notifies the existing adapter rather than building a new one.
        refreshing = true;
        newsItems.clear();
        loadNews(lastIndex, !refreshing);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the fragment is the visible page; otherwise setUserVisibleHint does the
        // loading later.
        if (getUserVisibleHint()) {
            // While this static flag is true, categories reload, the flag is cleared and the list
            // is emptied, so the check below always leads to a fresh first page.
            if (ProfileImageUtils.selectionEnabled) {
                loadCategories();
                ProfileImageUtils.selectionEnabled = false;
                lastIndex = 0;
                newsItems.clear();
            }
            // An existing list with an adapter is only redrawn, for example after returning from
            // another screen. Otherwise the first page is requested.
            if (newsItems != null && newsItems.size() > 0 && feedAdapter != null) {
                feedAdapter.notifyDataSetChanged();
            } else {
                lastIndex = 0;
                loadNews(lastIndex, true);
            }
        }
    }

    /**
     * As an inner class, the selectCategory call made from CategoryClickListener runs on the
     * enclosing fragment instance.
     */
    class CategoryAdapter extends RecyclerView.Adapter {
        Context context;
        NewsFeedFragment fragment;
        private ArrayList<NewsCategory> categories;
        private boolean clickable;

        CategoryAdapter(Context context, NewsFeedFragment fragment, ArrayList<NewsCategory> categories, boolean clickable) {
            this.context = context;
            this.fragment = fragment;
            // This is the fragment's own categories list, so the notifyDataSetChanged call after
            // selectCategory shows the new flags.
            this.categories = categories;
            this.clickable = clickable;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategoryView((CategoryViewHolder) holder, position);
        }

        public void bindCategoryView(CategoryViewHolder holder, int pos) {
            try {
                NewsCategory category = categories.get(pos);
                holder.titleView.setText(category.getName());
                // A selected category gets a divider in the primary color; all others get a white
                // one.
                if (category.getSelected() == 1) {
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                // The listener keeps the position it was bound with, and rebinding a recycled
                // holder gives it a new listener.
                holder.clickLayout.setOnClickListener(new CategoryClickListener(pos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.news_category_item, null);
            CategoryViewHolder holder = new CategoryViewHolder(rootView);
            return holder;
        }

        private class CategoryClickListener implements View.OnClickListener {
            int position;

            CategoryClickListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View view) {
                // When clickable is false, taps are ignored; this class always creates the adapter
                // with true.
                if (clickable) {
                    selectCategory(position);
                }
            }
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            View divider;
            TextView titleView;
            RelativeLayout clickLayout;

            CategoryViewHolder(View itemView) {
                super(itemView);
                divider = itemView.findViewById(R.id.view);
                titleView = itemView.findViewById(R.id.label_title);
                clickLayout = itemView.findViewById(R.id.click_layout);
            }
        }

    }
}
