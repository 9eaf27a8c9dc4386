package com.dorvatec.footballfan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.NewsTab;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.xmpp.XmppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ServerAccounts.reset();
    }

    @Test
    public void eachCategoryOfFfconfigShowsItsNewsPagedAndRefreshedAndAnEmptyOneSaysSo() throws Exception {
        ServerAccounts.register(context);
        main = NewsTab.open();
        NewsFeedFragment news = NewsTab.fragment(main.get());

        assertEquals(Arrays.asList("Top Stories", "Transfers", "Match Reports", "Interviews"), labels(news.categoryList));
        assertTrue(ServerAccounts.waitFor(() -> NewsFeedFragment.newsItems.size() == 10));
        assertEquals("Northbridge United top the table after a late winner", NewsTab.titles(news).get(0));
        // The end of the grid asks for the next page.
        news.gridView.triggerLoadMore();
        assertTrue(ServerAccounts.waitFor(() -> NewsFeedFragment.newsItems.size() == 12));
        assertEquals("Eastfield Rovers unveil their new kit", NewsTab.titles(news).get(11));

        category(news.categoryList, 1).findViewById(R.id.click_layout).performClick();
        assertTrue(ServerAccounts.waitFor(() -> NewsFeedFragment.newsItems.size() == 3));
        assertEquals(Arrays.asList("Striker joins Real Solana on a four-year deal", "Harbour Town sign a defender on loan",
                "Winger extends his stay at Atletico Marina"), NewsTab.titles(news));

        // Liked meanwhile on another device: pulling to refresh shows it.
        int likes = Integer.parseInt(likeCount(news, 1));
        XmppManager.getInstance(context).sendApiRequest("savenewslike", new JSONObject().put("newsid", 202));
        news.onRefresh();
        assertTrue(ServerAccounts.waitFor(() -> !news.refreshing));
        assertEquals(3, NewsFeedFragment.newsItems.size());
        assertEquals(String.valueOf(likes + 1), likeCount(news, 1));

        category(news.categoryList, 3).findViewById(R.id.click_layout).performClick();
        View empty = news.getView().findViewById(R.id.empty);
        assertTrue(ServerAccounts.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(0, NewsFeedFragment.newsItems.size());
        // and no card of the category before stays on the grid.
        assertEquals(0, news.gridView.getCount());
    }

    private static String likeCount(NewsFeedFragment news, int position) {
        return ((TextView) NewsTab.card(news, position).findViewById(R.id.btn_like)).getText().toString();
    }

    private static View category(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) category(list, i).findViewById(R.id.label_title)).getText().toString());
        }
        return labels;
    }
}
