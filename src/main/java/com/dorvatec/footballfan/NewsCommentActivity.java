package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.dorvatec.footballfan.adapters.CommentsAdapter;
import com.dorvatec.footballfan.utils.AppUtils;

/**
 * Shows the comments for one news story: ViewCommentsActivity's list, paging and send bar with the
 * news commands. Own comments can be deleted from the list (CommentsAdapter).
 */
public class NewsCommentActivity extends ViewCommentsActivity {

    public NewsCommentActivity() {
        idKey = "newsid";
        loadCommand = "getnewscomments";
        saveCommand = "savenewscomment";
        saveMessage = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // News titles travel Base64 encoded.
        getSupportActionBar().setTitle(AppUtils.decodeBase64(getIntent().getStringExtra("title")));
    }

    /**
     * No reply at all (no connection) stops the refresh spinner as well.
     */
    @Override
    public void onSuccess(Object arg0, Object arg1) {
        if (arg1 == null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        super.onSuccess(arg0, arg1);
    }

    @Override
    BaseAdapter newAdapter() {
        return new CommentsAdapter(context, comments);
    }

    /**
     * getnewscomments sends just the page asked for.
     */
    @Override
    int firstNewComment() {
        return 0;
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
