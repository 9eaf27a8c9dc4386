/*
 * Shows one news item as a web page inside a WebView, with a bottom bar for liking, commenting on
 * and sharing it. The item comes either as a serialized extra with its list position, or as an
 * "id" extra that triggers a "getnewsbyid" request whose result is inserted at the front of
 * NewsFeedFragment.newsItems. Like toggles and comment counts returned from NewsCommentActivity
 * are written back into that shared list at index position and then mirrored in the labels. The
 * progress view is shown and hidden both by the server request and by the WebView client's page
 * callbacks.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.fragments.NewsFeedFragment;
import com.dorvatec.footballfan.model.NewsItem;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedDetailActivity extends AppCompatActivity implements View.OnClickListener,
        TaskResult.TaskCallback<Boolean, JSONObject> {
    public static final String TAG = "NewsFeedDetailActivity";
    /**
     * likeButton and likedButton are alternatives: exactly one is visible, chosen from the item's
     * liked flag.
     */
    TextView likeButton, likedButton, likedCountLabel, commentCountLabel, emptyView;
    WebView webView;
    ImageView newsImage, likeIcon;
    NewsItem newsItem;
    Context context;
    /**
     * position is the index of the shown item in NewsFeedFragment.newsItems; newsId stays 0 unless
     * the activity was opened with an "id" extra, and onBackPressed branches on that.
     */
    int position, newsId;
    LinearLayout likeLayout, commentLayout, shareLayout, progressView, bottomView;

    /**
     * Sets the title, starts loading the detail page for the item's id and fills the count labels
     * and like state from the item.
     */
    private void showNewsDetail(NewsItem item) {
        getSupportActionBar().setTitle(AppUtils.decodeBase64(item.getTitle()));
        webView.loadUrl("http://sportsnews.example/news/newsdetail.php?id="+item.getId());
        commentCountLabel.setText(AppUtils.formatCompactNumber(item.getCommentCount())+" Comment");
        likedCountLabel.setText(AppUtils.formatCompactNumber(item.getLikeCount())+" Like");
        // Like labels are pluralised by count: 0 gives "0 Like", 1 gives "1 Like", and 2 or more
        // give the compact number plus " Likes", for example 1500 formatted by formatCompactNumber
        // followed by " Likes".
        if(item.getLikeCount() != 0)
            if(item.getLikeCount() == 1)
                likedCountLabel.setText(item.getLikeCount()+" Like");
            else
                likedCountLabel.setText(AppUtils.formatCompactNumber(item.getLikeCount())+" Likes");
        else
            likedCountLabel.setText("0 Like");
        if(item.getCommentCount() != 0)
            if(item.getCommentCount() == 1)
                commentCountLabel.setText(item.getCommentCount()+" Comment");
            else
                commentCountLabel.setText(AppUtils.formatCompactNumber(item.getCommentCount())+" Comments");
        else
            commentCountLabel.setText("0 Comment");
        // The liked state picks the icon and which of the two like buttons is visible, so the bar
        // matches what onSuccess later toggles.
        if(item.isLiked()) {
            likeIcon.setImageResource(R.drawable.ic_action_liked);
            likeButton.setVisibility(View.GONE);
            likedButton.setVisibility(View.VISIBLE);
        } else {
            likeIcon.setImageResource(R.drawable.ic_action_thumb_up);
            likeButton.setVisibility(View.VISIBLE);
            likedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views, configures the WebView, wires click handling and then loads the item by one of
     * two paths; it must run after setContentView and after context is assigned, because both
     * paths use context.
     */
    private void initViews() {
        emptyView = (TextView) findViewById(R.id.empty);
        likeButton = (TextView) findViewById(R.id.btn_like);
        likedButton = (TextView) findViewById(R.id.btn_liked);
        likedCountLabel = (TextView) findViewById(R.id.label_liked_count);
        commentCountLabel = (TextView) findViewById(R.id.label_comment_count);
        newsImage = (ImageView) findViewById(R.id.news_image);
        likeIcon = (ImageView) findViewById(R.id.image_like);
        likeLayout = (LinearLayout) findViewById(R.id.like_layout);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        progressView = (LinearLayout) findViewById(R.id.progress_view);
        webView = (WebView) findViewById(R.id.webview);
        bottomView = (LinearLayout) findViewById(R.id.bottom_view);

        // Passing true also removes the WebView's disk-cached files, not only the in-memory cache.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new NewsWebViewClient());

        // All clickable parts of the bar route to this activity's onClick, which dispatches on the
        // view id.
        likedCountLabel.setOnClickListener(this);
        commentCountLabel.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        progressView.setOnClickListener(this);

        // Opened with a news id only: load the item from the server
        if(getIntent().getIntExtra("id",0) != 0) {
            startService(new Intent(context, UpdateMaintenance.class));
            newsId = getIntent().getIntExtra("id",0);
            // The progress view stays up until the server callback below hides it, whether the
            // request succeeds or fails.
            progressView.setVisibility(View.VISIBLE);
            try {
                // The request body holds the news id and the stored username, sent to the
                // "getnewsbyid" action.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",newsId);
                jsonObject.put("username",AppPreferences.getUsername(context));
                new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                    @Override
                    public void onSuccess(Boolean flag, JSONObject jsonObject) {
                        if(jsonObject != null)
                            if(jsonObject.optBoolean("success")) {
                                AppPreferences.setFanUpdateObject(context, null);
                                JSONArray array = jsonObject.optJSONArray("responseData");
                                // Only the first element of responseData is read and mapped field
                                // by field into a NewsItem.
                                JSONObject object = array.optJSONObject(0);
                                position = 0;
                                newsItem = new NewsItem(object.optInt("commentcount"),object.optInt("likecount"),
                                        object.optInt("catid"),object.optInt("feedid"),object.optInt("id"),
                                        object.optLong("time"),object.optString("description"),object.optString("title"),
                                        object.optString("type"),object.optString("source"),object.optString("urls"),
                                        object.optString("credit"),object.optBoolean("liked"));
                                // Inserting at index 0 shifts the existing entries, and position 0
                                // then refers to this item for the like and comment updates that
                                // index the shared list.
                                NewsFeedFragment.newsItems.add(position, newsItem);
                                showNewsDetail(newsItem);
                            }
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        progressView.setVisibility(View.GONE);
                    }
                },context,"getnewsbyid",jsonObject,null,false).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without an id, the caller supplies both the item and its index in
            // NewsFeedFragment.newsItems; the index defaults to 0 when absent.
            position = getIntent().getIntExtra("position",0);
            newsItem = (NewsItem) getIntent().getSerializableExtra("object");
            showNewsDetail(newsItem);
        }
    }

    /**
     * Builds a share text whose link carries the Base64-encoded JSON {"id":<news
     * id>,"type":"news"}, for example id 42 encodes {"id":42,"type":"news"}, and offers it through
     * the system chooser.
     */
    private void shareNews() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",newsItem.getId());
            jsonObject.put("type","news");
            String ShareBody = "Interesting News shared via Football Fan app.\nPlease follow the link:\nhttp://sportsnews.example/invite.php?q="+
                    AppUtils.encodeBase64(jsonObject.toString());
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
            context.startActivity(Intent.createChooser(sharingIntent,"Share Post"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same request serves both like and unlike; the result arrives in this activity's
     * onSuccess, which decides the direction from the item's current liked flag.
     */
    private void saveLike() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("newsid", newsItem.getId());
            jsonObject.put("username", AppPreferences.getUsername(context));
            // time is the client clock in epoch milliseconds.
            jsonObject.put("time", System.currentTimeMillis());
            new SendJsonTask(this, context, "savenewslike", jsonObject, null, false).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the "savenewslike" response by flipping the liked flag of the list item at position,
     * adjusting its count by one and refreshing the icon, buttons and label.
     */
    @Override
    public void onSuccess(Boolean flag, JSONObject jsonObject) {
        try {
            if(jsonObject != null)
                if(jsonObject.optBoolean("success")) {
                    if(NewsFeedFragment.newsItems.get(position).isLiked()) {
                        NewsFeedFragment.newsItems.get(position).setLiked(false);
                        // Unliking never drops the count below zero: a count of 0 stays 0, while 1
                        // becomes 0 and the label reads "0 Like".
                        if(NewsFeedFragment.newsItems.get(position).getLikeCount() > 0)
                            NewsFeedFragment.newsItems.get(position).setLikeCount(NewsFeedFragment.newsItems.get(position)
                                    .getLikeCount() - 1);
                        else
                            NewsFeedFragment.newsItems.get(position).setLikeCount(0);
                        if(NewsFeedFragment.newsItems.get(position).getLikeCount() != 0)
                            if(NewsFeedFragment.newsItems.get(position).getLikeCount() == 1)
                                likedCountLabel.setText(NewsFeedFragment.newsItems.get(position).getLikeCount()+" Like");
                            else
                                likedCountLabel.setText(AppUtils.formatCompactNumber(NewsFeedFragment.newsItems
                                        .get(position).getLikeCount())+" Likes");
                        else
                            likedCountLabel.setText("0 Like");
                        likeIcon.setImageResource(R.drawable.ic_action_thumb_up);
                        likeButton.setVisibility(View.VISIBLE);
                        likedButton.setVisibility(View.GONE);
                    } else {
                        NewsFeedFragment.newsItems.get(position).setLiked(true);
                        // Liking adds one, so 1 becomes 2 and the label reads the compact form of
                        // 2 plus " Likes".
                        NewsFeedFragment.newsItems.get(position).setLikeCount(NewsFeedFragment.newsItems.get(position).getLikeCount() + 1);
                        if(NewsFeedFragment.newsItems.get(position).getLikeCount() != 0)
                            if(NewsFeedFragment.newsItems.get(position).getLikeCount() == 1)
                                likedCountLabel.setText(NewsFeedFragment.newsItems.get(position).getLikeCount()+" Like");
                            else
                                likedCountLabel.setText(AppUtils.formatCompactNumber(NewsFeedFragment.newsItems
                                        .get(position).getLikeCount())+" Likes");
                        else
                            likedCountLabel.setText("0 Like");
                        likeIcon.setImageResource(R.drawable.ic_action_liked);
                        likeButton.setVisibility(View.GONE);
                        likedButton.setVisibility(View.VISIBLE);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2005 matches the one used when NewsCommentActivity is started from onClick.
        if((resultCode == RESULT_OK) && (requestCode == 2005)) {
            // The "id" extra carries the updated comment count
            int count = data.getIntExtra("id",0), position = data.getIntExtra("position",0);
            // The count is written to both the shared list entry and the local newsItem, and the
            // label is then rebuilt from the list entry with the same singular and plural rules as
            // for likes.
            NewsFeedFragment.newsItems.get(position).setCommentCount(count);
            newsItem.setCommentCount(count);
            if(NewsFeedFragment.newsItems.get(position).getCommentCount() != 0)
                if(NewsFeedFragment.newsItems.get(position).getCommentCount() == 1)
                    commentCountLabel.setText(NewsFeedFragment.newsItems.get(position).getCommentCount()+" Comment");
                else
                    commentCountLabel.setText(AppUtils.formatCompactNumber(NewsFeedFragment.newsItems
                        .get(position).getCommentCount())+" Comments");
            else
                commentCountLabel.setText("0 Comment");
        }
    }

    @Override
    public void onBackPressed() {
        // When opened by id, going back starts MainActivity with extra "id" = "3" in a fresh task
        // that clears the current one, instead of just finishing.
        if(newsId != 0) {
            ProfileImageUtils.selectionEnabled = true;
            startActivity(new Intent(context, MainActivity.class).putExtra("id","3")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else
            finish();
    }

    @Override
    public void onClick(View v) {
        // newsItem is null while the by-id request is pending or after it failed, and every action
        // needs its id.
        if(newsItem == null)
            return;
        switch (v.getId()) {
            case R.id.like_layout:
                saveLike();
                break;
            case R.id.comment_layout:
            case R.id.label_comment_count:
                // Opening comments passes id, title and position and waits for a result with
                // request code 2005 so the comment count can be refreshed.
                startActivityForResult(new Intent(context, NewsCommentActivity.class)
                        .putExtra("id", newsItem.getId()).putExtra("title",newsItem.getTitle())
                        .putExtra("position", position), 2005);
                break;
            case R.id.share_layout:
                shareNews();
                break;
            case R.id.label_liked_count:
                // The likes list is started without a result, so the like count here does not
                // change after it returns.
                startActivity(new Intent(context, ViewLikesActivity.class)
                        .putExtra("id", newsItem.getId())
                        .putExtra("title", newsItem.getTitle()).putExtra("type","NewsFeed"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed_detail);

        // context must be set before initViews, which uses it for the service, the preferences and
        // the request task.
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any menu action, including the home arrow that routes to
        // onBackPressed.
        AppUtils.hideKeyboard(this);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Drives the progress view from page load events and replaces the page with the empty view
     * when the detail page itself fails.
     */
    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressView.setVisibility(View.GONE);
            if(failingUrl.contains("http://sportsnews.example/news/newsdetail.php?id=")) {
                webView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            progressView.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                if(request.getUrl().toString().contains("http://sportsnews.example/news/newsdetail.php?id=")) {
                    webView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
        }

        // Links outside the news page are opened in an external viewer
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true in every case means the WebView never navigates by itself: links to
            // the detail page are dropped, and other links open through ACTION_VIEW.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                if(!request.getUrl().toString().contains("http://sportsnews.example/news/newsdetail.php?id=")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // String-URL variant with the same rule: any URL not containing the detail page
            // address is handed to ACTION_VIEW, and true is returned so the WebView stays on its
            // current page.
            if(!url.contains("http://sportsnews.example/news/newsdetail.php?id=")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }
    }
}
