package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.fragments.NewsFeedFragment;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
        ServerAccounts.reset();
    }

    @Test
    public void anArticleOpensFromTheGridOrByItsIdAloneAndItsLinksGoOut() throws Exception {
        ServerAccounts.register(context);
        MainActivity main = openNewsTab();

        NewsTab.card(NewsTab.fragment(main), 0).findViewById(R.id.layout).performClick();
        NewsFeedDetailActivity article = start(NewsFeedDetailActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Northbridge United top the table after a late winner", article.getSupportActionBar().getTitle());
        WebView page = article.findViewById(R.id.webview);
        String address = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://sportsnews.example/news/newsdetail.php?id=101", address);
        // The page at that address links to the full story, which a tap sends out to a browser.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(address));
        assertTrue(link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(link.group(1)));
        Intent out = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://site.example/news/101", out.getDataString());

        // Opened by its id alone, the article comes from the server; back leads to the news tab,
        // which shows the first page once (a second load would add the page again).
        NewsFeedDetailActivity byId = start(NewsFeedDetailActivity.class,
                new Intent(context, NewsFeedDetailActivity.class).putExtra("id", 302));
        assertTrue(ServerAccounts.waitFor(() -> "Eastfield Rovers 0-0 Real Solana".equals(String.valueOf(byId.getSupportActionBar().getTitle()))));
        assertEquals("http://sportsnews.example/news/newsdetail.php?id=302", shadowOf((WebView) byId.findViewById(R.id.webview)).getLastLoadedUrl());
        byId.onBackPressed();
        start(MainActivity.class, shadowOf(byId).getNextStartedActivity());
        assertTrue(ServerAccounts.waitFor(() -> NewsFeedFragment.newsItems.size() == 10));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, NewsFeedFragment.newsItems.size());

        // A link to an article the server no longer has: like and comment do nothing.
        NewsFeedDetailActivity gone = start(NewsFeedDetailActivity.class,
                new Intent(context, NewsFeedDetailActivity.class).putExtra("id", 999));
        assertTrue(ServerAccounts.waitFor(() -> gone.findViewById(R.id.progress_view).getVisibility() == View.GONE));
        gone.findViewById(R.id.like_layout).performClick();
        gone.findViewById(R.id.comment_layout).performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    @Test
    public void twoFansLikeCommentAndShareAnArticle() throws Exception {
        // The first fan likes the first article on the grid, comments on it and shares it.
        String first = ServerAccounts.register(context);
        MainActivity main = openNewsTab();
        View card = NewsTab.card(NewsTab.fragment(main), 0);
        int likes = Integer.parseInt(text(card, R.id.btn_like));
        card.findViewById(R.id.image_like).performClick();
        assertTrue(ServerAccounts.waitFor(() -> text(card, R.id.btn_like).equals(String.valueOf(likes + 1))));
        card.findViewById(R.id.comment_layout).performClick();
        NewsCommentActivity comments = start(NewsCommentActivity.class, shadowOf(main).getNextStartedActivity());
        String comment = "Great header " + first;
        send(comments, comment);
        assertTrue(ServerAccounts.waitFor(() -> rows(comments).contains("You: " + comment + " (delete)")));
        card.findViewById(R.id.share_layout).performClick();
        String shared = shadowOf(main).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        Matcher invite = Pattern.compile("http://invite\\.example/invite\\.php\\?q=(\\S+)").matcher(shared);
        assertTrue(shared, invite.find());
        JSONObject link = new JSONObject(new String(Base64.getDecoder().decode(invite.group(1)), StandardCharsets.UTF_8));
        assertEquals(101, link.getInt("id"));
        assertEquals("news", link.getString("type"));
        closeScreens();

        // The second fan opens the shared article by its id, sees that like and likes it too.
        XmppManager.getInstance(context).disconnect();
        ServerAccounts.register(context);
        NewsFeedDetailActivity article = start(NewsFeedDetailActivity.class,
                new Intent(context, NewsFeedDetailActivity.class).putExtra("id", link.getInt("id")));
        TextView likeCount = article.findViewById(R.id.label_liked_count);
        assertTrue(ServerAccounts.waitFor(() -> likeCount.getText().toString().equals(likeLabel(likes + 1))));
        article.findViewById(R.id.like_layout).performClick();
        assertTrue(ServerAccounts.waitFor(() -> likeCount.getText().toString().equals(likeLabel(likes + 2))));

        likeCount.performClick();
        ViewLikesActivity likers = start(ViewLikesActivity.class, shadowOf(article).getNextStartedActivity());
        ListView likeList = likers.findViewById(R.id.listView);
        assertTrue(ServerAccounts.waitFor(() -> rowCount(likeList) > 1));
        assertEquals("You", text(row(likeList, 0), R.id.label_name));
        assertEquals(first, text(row(likeList, 1), R.id.label_name));

        // A like again takes it back.
        article.findViewById(R.id.like_layout).performClick();
        assertTrue(ServerAccounts.waitFor(() -> likeCount.getText().toString().equals(likeLabel(likes + 1))));

        // The first fan's comment shows by name and only its author may delete it; the second
        // fan's own comment is deleted by its author.
        article.findViewById(R.id.comment_layout).performClick();
        NewsCommentActivity thread = start(NewsCommentActivity.class, shadowOf(article).getNextStartedActivity());
        ListView commentList = thread.findViewById(R.id.listView);
        assertTrue(ServerAccounts.waitFor(() -> rows(thread).contains(first + ": " + comment)));
        row(commentList, rows(thread).indexOf(first + ": " + comment)).findViewById(R.id.label_delete).performClick();
        String reply = "What a finish";
        send(thread, reply);
        assertTrue(ServerAccounts.waitFor(() -> rows(thread).indexOf("You: " + reply + " (delete)") == 0));
        row(commentList, 0).findViewById(R.id.label_delete).performClick();
        assertTrue(ServerAccounts.waitFor(() -> !rows(thread).contains("You: " + reply + " (delete)")));
        thread.onRefresh();
        assertTrue(ServerAccounts.waitFor(() -> rows(thread).contains(first + ": " + comment)));
        assertFalse(rows(thread).contains("You: " + reply + " (delete)"));
    }

    private MainActivity openNewsTab() throws Exception {
        ActivityController<MainActivity> main = NewsTab.open();
        screens.add(main);
        assertTrue(ServerAccounts.waitFor(() -> NewsFeedFragment.newsItems.size() == 10));
        return main.get();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    private static void send(NewsCommentActivity screen, String comment) {
        ((TextView) screen.findViewById(R.id.input)).setText(comment);
        screen.findViewById(R.id.send).performClick();
    }

    /**
     * The comment rows as shown: "name: comment", with " (delete)" where the delete label shows.
     */
    private static List<String> rows(NewsCommentActivity screen) {
        List<String> rows = new ArrayList<>();
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < rowCount(list); i++) {
            View row = row(list, i);
            rows.add(text(row, R.id.label_name) + ": " + text(row, R.id.label_comment)
                    + (row.findViewById(R.id.label_delete).getVisibility() == View.VISIBLE ? " (delete)" : ""));
        }
        return rows;
    }

    /**
     * The rows of the screen's own adapter, without the list's load-more footer.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int rowCount(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    private static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    /**
     * The like count as the detail screen words it.
     */
    private static String likeLabel(int count) {
        return count + (count > 1 ? " Likes" : " Like");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String fetch(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A tap on a link, as the web view hands it to its client.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
