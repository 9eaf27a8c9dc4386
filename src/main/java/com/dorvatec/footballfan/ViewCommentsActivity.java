/*
 * Shows the comments on one fan update, fetched from the server in pages, and lets the user post a
 * comment, refresh and load more. Each request is a SendJsonTask carrying a command, the update id
 * under idKey and a page index as lastindex. Initial and refresh replies come back through
 * onSuccess, which branches on the echoed cmd, while load-more uses its own callback. comments is
 * the shared list the adapter shows: refresh clears it, loads append to it, and its size is
 * returned to the caller on back.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.dorvatec.footballfan.adapters.CommentsAdapter2;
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

public class ViewCommentsActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, TaskResult.TaskCallback, OnSendListener, LoadMoreListView.OnLoadMoreListener {

    public static final String TAG = "ViewCommentsActivity";
    Context context;
    LoadMoreListView commentList;
    SwipeRefreshLayout refreshLayout;
    CountingInputController emojiEditor;
    BaseAdapter commentAdapter;
    /**
     * Comment objects in display order; each adapter is built over this same list.
     */
    ArrayList<JSONObject> comments = new ArrayList<JSONObject>();
    /**
     * Page index sent as lastindex, starting at 0; refresh resets it and load-more adds 1.
     */
    int offset = 0;
    int position = 0;
    /**
     * Both this id and position come from the intent; position is only handed back in the result.
     */
    int fanUpdateId = 0;
    /**
     * What NewsCommentActivity sets for news comments: the key the id goes under, the two commands
     * and the posting message (null: SendJsonTask's own please-wait text).
     */
    String idKey = "fanupdateid";
    String loadCommand = "getupdatecomments";
    String saveCommand = "savecomment";
    String saveMessage = "Posting comment, please wait.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_comments);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        emojiEditor = new CountingInputController(this,
                this, R.color.sub_text_color);
        commentList = (LoadMoreListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.black));
        refreshLayout.setOnRefreshListener(this);
        comments.clear();
        fanUpdateId = getIntent().getIntExtra("id", 0);
        position = getIntent().getIntExtra("position", 0);
        // The first load shows a progress dialog; refreshes and load-more do not.
        loadComments(offset, true);
        commentList.setOnLoadMoreListener(this);
    }

    private void loadComments(int offset, boolean progressRequired) {
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("lastindex", offset);
            sendObj.put(idKey, fanUpdateId);
            // The reply arrives in this activity's onSuccess or onFailure.
            SendJsonTask task = new SendJsonTask(this, context, loadCommand, sendObj, getString(R.string.load_comments), progressRequired);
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

    @Override
    public void onSuccess(Object arg0, Object arg1) {
        try {
            if (arg1 != null) {
                JSONObject jsonObject = (JSONObject) arg1;
                // The refresh spinner stops on any non-null reply.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (jsonObject != null) {
                    if (jsonObject.optBoolean("success")) {
                        // The reply's cmd tells a page load apart from a post.
                        if (jsonObject.optString("cmd").equals(loadCommand)) {
                            findViewById(R.id.empty).setVisibility(View.GONE);
                            JSONArray commentArray = jsonObject.optJSONArray("responseData");
                            for (int i = 0; i < commentArray.length(); i++) {
                                comments.add(commentArray.optJSONObject(i));
                            }
                            // A new adapter is set on every page load, over the same comments
                            // list.
                            commentAdapter = newAdapter();
                            commentList.setAdapter(commentAdapter);
                            commentAdapter.notifyDataSetChanged();
                        } else if (jsonObject.optString("cmd").equals(saveCommand)) {
                            AppUtils.hideKeyboard(this);
                            findViewById(R.id.empty).setVisibility(View.GONE);
                            emojiEditor.getInputField().getText().clear();
                            // After a post the list reloads from page 0, so the new comment
                            // appears.
                            onRefresh();
                        }
                    } else {
                        // Any reply with success false, for either command, shows the empty view.
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Exception arg0) {
        // A failure only stops the spinner; the list is left as it was.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        offset = 0;
        // The adapter is detached before the list is cleared, and a new one is set when the reply
        // arrives.
        commentList.setAdapter(null);
        comments.clear();
        loadComments(offset, false);
    }

    @Override
    public void onSendClick() {
        // Blank or whitespace-only input is refused with a toast and nothing is sent.
        if (emojiEditor.getInputField().getText().toString().trim().isEmpty()) {
            AppUtils.showToast(context, getString(R.string.comment_empty));
        } else {
            try {
                JSONObject sendObj = new JSONObject();
                sendObj.put("username", AppPreferences.getUsername(context));
                sendObj.put(idKey, fanUpdateId);
                sendObj.put("time", System.currentTimeMillis());
                // The trimmed text is sent Base64-encoded, with time given as epoch milliseconds.
                sendObj.put("comment", AppUtils.encodeBase64(emojiEditor.getInputField().getText().toString().trim()));
                SendJsonTask task = new SendJsonTask(this, context, saveCommand, sendObj, saveMessage, true);
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onLoadMore() {
        // The page index moves forward before the request, and onFailure moves it back so the next
        // attempt asks for the same page.
        offset++;
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("lastindex", offset);
            sendObj.put(idKey, fanUpdateId);
            SendJsonTask task = new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                @Override
                public void onSuccess(Boolean helper, JSONObject response) {
                    commentList.finishLoadMore();
                    if (response != null) {
                        try {
                            if (response.optBoolean("success")) {
                                findViewById(R.id.empty).setVisibility(View.GONE);
                                JSONArray commentArray = response.optJSONArray("responseData");
                                // Skips the entries already held. Example: with 10 comments shown,
                                // a reply of 20 appends indices 10 to 19.
                                for (int i = firstNewComment(); i < commentArray.length(); i++) {
                                    comments.add(commentArray.optJSONObject(i));
                                }
                                // Relies on commentAdapter having been created by an earlier
                                // successful page load.
                                commentAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    offset--;
                    commentList.finishLoadMore();
                }
            }, context, loadCommand, sendObj, null, false);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list's adapter; its rows delete fan-update comments.
     */
    BaseAdapter newAdapter() {
        return new CommentsAdapter2(context, comments);
    }

    /**
     * Where the new entries of a load-more reply start: getupdatecomments sends every page up to
     * the one asked for.
     */
    int firstNewComment() {
        return comments.size();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Returns the loaded comment count under type and the intent's position under id, always
        // with RESULT_OK. The toolbar up arrow ends up here too.
        returnIntent.putExtra("type", comments.size());
        returnIntent.putExtra("id", position);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
