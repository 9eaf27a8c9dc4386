package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dorvatec.footballfan.adapters.CommentsAdapter;
import com.dorvatec.footballfan.emojinew.input.CountingInputController;
import com.dorvatec.footballfan.emojinew.input.OnSendListener;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.views.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the comments for one news story, paged by the server. Pull-to-refresh starts over,
 * reaching the end fetches the next page, and the send bar posts a new comment. Own comments can
 * be deleted from the list (CommentsAdapter).
 */
public class NewsCommentActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, TaskResult.TaskCallback, OnSendListener, LoadMoreListView.OnLoadMoreListener {

    Context context;
    LoadMoreListView commentList;
    SwipeRefreshLayout refreshLayout;
    CountingInputController emojiEditor;
    CommentsAdapter commentAdapter;
    ArrayList<JSONObject> comments = new ArrayList<JSONObject>();
    /**
     * Page index sent as "lastindex": 0 for the first page, one more on each load-more, reset by a
     * refresh.
     */
    int offset = 0;
    /**
     * The story's row in the caller's list, returned unchanged under "position".
     */
    int position = 0;
    int newsId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_comments);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        // News titles travel Base64 encoded.
        getSupportActionBar().setTitle(AppUtils.decodeBase64(getIntent().getStringExtra("title")));

        emojiEditor = new CountingInputController(this, this, R.color.sub_text_color);
        commentList = (LoadMoreListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.black));
        refreshLayout.setOnRefreshListener(this);
        newsId = getIntent().getIntExtra("id", 0);
        position = getIntent().getIntExtra("position", 0);
        loadComments(offset, true);
        commentList.setOnLoadMoreListener(this);
    }

    private void loadComments(int offset, boolean progressRequired) {
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("lastindex", offset);
            sendObj.put("newsid", newsId);
            SendJsonTask task = new SendJsonTask(this, context, "getnewscomments", sendObj, getString(R.string.load_comments), progressRequired);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both commands answer here and are told apart by the "cmd" the server echoes.
     */
    @Override
    public void onSuccess(Object arg0, Object arg1) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        JSONObject jsonObject = (JSONObject) arg1;
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.optBoolean("success")) {
            if (jsonObject.optString("cmd").equals("getnewscomments")) {
                findViewById(R.id.empty).setVisibility(View.GONE);
                JSONArray commentArray = jsonObject.optJSONArray("responseData");
                for (int i = 0; i < commentArray.length(); i++) {
                    comments.add(commentArray.optJSONObject(i));
                }
                commentAdapter = new CommentsAdapter(context, comments);
                commentList.setAdapter(commentAdapter);
            } else if (jsonObject.optString("cmd").equals("savenewscomment")) {
                AppUtils.hideKeyboard(this);
                emojiEditor.getInputField().getText().clear();
                // Reloads from the first page so the posted comment appears.
                onRefresh();
            }
        } else {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(Exception arg0) {
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        offset = 0;
        commentList.setAdapter(null);
        comments.clear();
        loadComments(offset, false);
    }

    /**
     * Blank input is refused. The comment is trimmed and Base64 encoded; the time is in
     * milliseconds.
     */
    @Override
    public void onSendClick() {
        if (emojiEditor.getInputField().getText().toString().trim().isEmpty()) {
            AppUtils.showToast(context, getString(R.string.comment_empty));
        } else {
            try {
                JSONObject sendObj = new JSONObject();
                sendObj.put("username", AppPreferences.getUsername(context));
                sendObj.put("newsid", newsId);
                sendObj.put("time", System.currentTimeMillis());
                sendObj.put("comment", AppUtils.encodeBase64(emojiEditor.getInputField().getText().toString().trim()));
                new SendJsonTask(this, context, "savenewscomment", sendObj, getString(R.string.pleasewait), true).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The next page goes through its own callback, so the adapter is kept and only grows.
     */
    @Override
    public void onLoadMore() {
        offset++;
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("lastindex", offset);
            sendObj.put("newsid", newsId);
            new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                @Override
                public void onSuccess(Boolean helper, JSONObject response) {
                    commentList.finishLoadMore();
                    if (response != null && response.optBoolean("success")) {
                        JSONArray commentArray = response.optJSONArray("responseData");
                        for (int i = 0; i < commentArray.length(); i++) {
                            comments.add(commentArray.optJSONObject(i));
                        }
                        commentAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    commentList.finishLoadMore();
                }
            }, context, "getnewscomments", sendObj, null, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller gets the number of comments shown under "id" and its row under "position".
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("id", comments.size());
        returnIntent.putExtra("position", position);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
