/*
 * Shows the users who liked either a news item or a fan update, fetched from the server one page
 * at a time. The intent's "type" extra picks the request: "NewsFeed" sends "getnewslikes" with the
 * news id and username, and any other type sends "getupdatelikes" with fanUpdateId. onCreate and
 * onRefresh go through loadLikes, whose reply comes back to this activity's onSuccess or
 * onFailure, and onSuccess rebuilds the adapter from the shared likes list. onLoadMore advances
 * lastIndex and uses its own anonymous callbacks, which append to the same list and only notify
 * the adapter that onSuccess already built.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.LikesAdapter;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.views.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ViewLikesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, TaskResult.TaskCallback, LoadMoreListView.OnLoadMoreListener {

    public static final String TAG = "ViewLikesActivity";
    Context context;
    LoadMoreListView listView;
    SwipeRefreshLayout refreshLayout;
    LikesAdapter adapter;
    /**
     * Rows gathered from every page loaded so far; the adapter is built on this list, so rows
     * appended here appear after notifyDataSetChanged, and onRefresh empties it.
     */
    ArrayList<org.json.JSONObject> likes = new ArrayList<>();
    /**
     * Page number sent as "lastindex": 0 for the first page, incremented by onLoadMore,
     * decremented again when a load-more fails, and reset to 0 by onRefresh.
     */
    int lastIndex = 0;
    /**
     * Stays 0 unless the type extra is exactly "FanUpdate", so any other non-"NewsFeed" type sends
     * fanupdateid 0.
     */
    int fanUpdateId = 0;

    /**
     * Builds the request JSON for the current type and runs a SendJsonTask that reports back to
     * this activity; showProgress decides whether the task shows progress with the load_likes
     * text. A JSON error or a missing type extra is caught below, and then no request is sent.
     */
    private void loadLikes(int lastIndex, int fanUpdateId, boolean showProgress) {
        try {
            SendJsonTask sendJsonTask;
            org.json.JSONObject jsonObject = new org.json.JSONObject();

            if (getIntent().getStringExtra("type").equals("NewsFeed")) {
                jsonObject.put("lastindex", lastIndex);
                // The news id falls back to 1 when the extra is absent, while the fan update id
                // falls back to 0.
                jsonObject.put("newsid", getIntent().getIntExtra("id", 1));
                jsonObject.put("username", AppPreferences.getUsername(context));
                sendJsonTask = new SendJsonTask(this, context, "getnewslikes", jsonObject, getString(R.string.load_likes), showProgress);
                sendJsonTask.execute();
            } else {
                jsonObject.put("lastindex", lastIndex);
                jsonObject.put("fanupdateid", fanUpdateId);
                sendJsonTask = new SendJsonTask(this, context, "getupdatelikes", jsonObject, getString(R.string.load_likes), showProgress);
                sendJsonTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_likes);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        // The title extra arrives Base64-encoded and is decoded before it is shown.
        getSupportActionBar().setTitle(AppUtils.decodeBase64(getIntent().getStringExtra("title")));
        listView = (LoadMoreListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.black));
        refreshLayout.setOnRefreshListener(this);
        likes.clear();
        if (getIntent().getStringExtra("type").equals("FanUpdate"))
            fanUpdateId = getIntent().getIntExtra("id", 0);
        // The first page is requested with visible progress, and the load-more listener is
        // attached only after that request starts.
        loadLikes(lastIndex, fanUpdateId, true);
        listView.setOnLoadMoreListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.hideKeyboard(this);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFailure(Exception e) {
        // Only stops the swipe spinner; rows already shown stay, and the empty message is not
        // changed.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(Object status, Object response) {
        try {
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            if (response != null) {
                org.json.JSONObject jsonObject = (org.json.JSONObject) response;
                if (jsonObject != null) {
                    if (jsonObject.optBoolean("success")) {
                        findViewById(R.id.empty).setVisibility(View.GONE);
                        JSONArray responseArray = jsonObject.optJSONArray("responseData");
                        // Appends this page to likes, then replaces the adapter; after a refresh
                        // likes is empty, so a 10-row reply gives exactly 10 rows.
                        for (int i = 0; i < responseArray.length(); i++) {
                            likes.add(responseArray.optJSONObject(i));
                        }
                        adapter = new LikesAdapter(context, likes);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // When success is false, the empty text is chosen by type: a literal
                        // message for news and a string resource otherwise.
                        if (getIntent().getStringExtra("type").equals("NewsFeed"))
                            ((TextView) findViewById(R.id.empty)).setText("There are no Likes\u00A0for this News yet.");
                        else
                            ((TextView) findViewById(R.id.empty)).setText(getString(R.string.no_likes_found));
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Resets to page 0 and detaches the adapter so the old rows disappear before the reply;
        // progress is off because the swipe spinner already shows loading.
        lastIndex = 0;
        listView.setAdapter(null);
        likes.clear();
        loadLikes(lastIndex, fanUpdateId, false);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so it asks for the next page; both onFailure handlers
        // undo this so a retry asks for the same page.
        lastIndex++;
        SendJsonTask sendJsonTask;
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            if (getIntent().getStringExtra("type").equals("NewsFeed")) {
                jsonObject.put("lastindex", lastIndex);
                jsonObject.put("newsid", getIntent().getIntExtra("id", 1));
                jsonObject.put("username", AppPreferences.getUsername(context));

                sendJsonTask = new SendJsonTask(new TaskResult.TaskCallback<Boolean, org.json.JSONObject>() {
                    @Override
                    public void onSuccess(Boolean aBoolean, org.json.JSONObject response) {
                        // The footer loader is finished first, whatever the reply contains.
                        listView.finishLoadMore();
                        if (response != null) {
                            try {
                                if (response.optBoolean("success")) {
                                    findViewById(R.id.empty).setVisibility(View.GONE);
                                    JSONArray responseArray = response.optJSONArray("responseData");
                                    // Starts at the number of rows already held, so only reply
                                    // entries past that index are added: holding 10 rows, a
                                    // 15-entry reply adds entries 10 to 14, and a reply of 10 or
                                    // fewer adds nothing.
                                    for (int i = likes.size(); i < responseArray.length(); i++) {
                                        likes.add(responseArray.optJSONObject(i));
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        listView.finishLoadMore();
                        lastIndex--;
                    }
                }, context, "getnewslikes", jsonObject, null, false);
                sendJsonTask.execute();
            } else {
                jsonObject.put("lastindex", lastIndex);
                jsonObject.put("fanupdateid", fanUpdateId);
                // Same paging flow as the news branch, but it uses the "getupdatelikes" action and
                // fanupdateid.
                sendJsonTask = new SendJsonTask(new TaskResult.TaskCallback<Boolean, org.json.JSONObject>() {
                    @Override
                    public void onSuccess(Boolean aBoolean, org.json.JSONObject response) {
                        listView.finishLoadMore();
                        if (response != null) {
                            try {
                                if (response.optBoolean("success")) {
                                    findViewById(R.id.empty).setVisibility(View.GONE);
                                    JSONArray responseArray = response.optJSONArray("responseData");

                                    // Same size-based start as the news branch: only entries at
                                    // indexes at or beyond likes.size() are appended.
                                    for (int i = likes.size(); i < responseArray.length(); i++) {
                                        likes.add(responseArray.optJSONObject(i));
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        listView.finishLoadMore();
                        lastIndex--;
                    }
                }, context, "getupdatelikes", jsonObject, null, false);
                sendJsonTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
