package com.dorvatec.footballfan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.adapters.NavigationAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.model.Standing;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's list of sections, in the positions NavigationDrawerActivity shows them: 0 banter,
 * 1 fan updates, 2 find a fan, 3 news, 4 contacts, 5 chats. Banter and chats carry their unread
 * counts. A tapped entry is reported to the listener and closes the drawer.
 */
public class FragmentDrawer extends Fragment {

    private RecyclerView drawerList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerCallback drawerListener;
    private NavigationAdapter adapter;

    /**
     * Receives the tapped entry, and the adapter once the list is built.
     */
    public interface DrawerCallback {
        void onItemSelected(View view, int position);

        void onAdapterReady(NavigationAdapter adapter);
    }

    /**
     * The host sets the listener after setUp, so the adapter built there is reported here.
     */
    public void setDrawerListener(DrawerCallback listener) {
        this.drawerListener = listener;
        if (adapter != null) {
            listener.onAdapterReady(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = (RecyclerView) layout.findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        final GestureDetector tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        drawerList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && tapDetector.onTouchEvent(e)) {
                    if (drawerListener != null) {
                        drawerListener.onItemSelected(child, recyclerView.getChildAdapterPosition(child));
                    }
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        return layout;
    }

    /**
     * Joins the drawer to the toolbar's home button and builds the list. The fragment sits in the
     * start drawer of drawerLayout under fragmentId.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        List<Standing> items = new ArrayList<>();
        items.add(new Standing(getString(R.string.banter), R.drawable.tab_banter));
        items.add(new Standing(getString(R.string.fanupdates), R.drawable.tab_fan_update));
        items.add(new Standing(getString(R.string.fannear), R.drawable.tab_nearby));
        items.add(new Standing(getString(R.string.news), R.drawable.tab_news_new));
        items.add(new Standing(getString(R.string.contacts), R.drawable.tab_contact));
        items.add(new Standing(getString(R.string.chats), R.drawable.tab_chat));
        List<Integer> badgeCounts = new ArrayList<>();
        badgeCounts.add(DatabaseHelper.getInstance(getActivity()).getUnreadGroupCount());
        badgeCounts.add(0);
        badgeCounts.add(0);
        badgeCounts.add(0);
        badgeCounts.add(0);
        badgeCounts.add(DatabaseHelper.getInstance(getActivity()).getUnreadCountFiltered());

        adapter = new NavigationAdapter(getActivity(), items, badgeCounts);
        drawerList.setAdapter(adapter);
    }
}
