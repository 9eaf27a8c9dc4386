package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvatec.footballfan.badge.BadgeUtils;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.fragments.BanterListFragment;
import com.dorvatec.footballfan.fragments.ContactsFragment;
import com.dorvatec.footballfan.fragments.ConversationFragment;
import com.dorvatec.footballfan.fragments.FanUpdateFragment;
import com.dorvatec.footballfan.fragments.FindAFanFragment;
import com.dorvatec.footballfan.fragments.NewsFeedFragment;
import com.dorvatec.footballfan.fragments.ProfileSettingFragment;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.views.BadgeTabLayout;

import org.json.JSONObject;

/**
 * Seven-tab main screen. Indices must match across tabTitles, tabIcons, setupTabs and
 * TabPagerAdapter: 0 banter, 1 fan updates, 2 nearby, 3 news, 4 chats, 5 contacts, 6 settings.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    String[] tabTitles;
    private int[] tabIcons;

    /**
     * Points at whichever fragment the adapter created last, which need not be the visible tab.
     * onActivityResult forwards results to it.
     */
    public static Fragment currentFragment;
    BadgeTabLayout tabLayout;
    ViewPager viewPager;
    private Context context;
    private TabLayout.Tab selectedTab = null;
    int initialTab = 1;


    private void hideKeyboard(View currentFocus) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * The pending update is a JSON string in preferences. Only type "fanupdate" opens the details
     * screen, with optInt giving id 0 when the key is absent. Parse errors are printed and
     * ignored.
     */
    private void handlePendingFanUpdate() {
        if (AppPreferences.getFanUpdateObject(context) != null) {
            if (!AppPreferences.getFanUpdateObject(context).equals("")) {
                try {
                    JSONObject obj = new JSONObject(AppPreferences.getFanUpdateObject(context));
                    if (obj.has("type")) {
                        if (obj.optString("type").equals("fanupdate")) {
                            Intent i = new Intent(MainActivity.this, FanUpdateDetailsActivity.class);
                            i.putExtra("id", obj.optInt("id"));
                            startActivity(i);
                            // This activity finishes here, but onCreate still runs to its end
                            // after this call.
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        // The maintenance service is started on every creation of this screen.
        startService(new Intent(context, UpdateMaintenance.class));

        tabTitles = new String[]{getResources().getString(R.string.banter), getResources().getString(R.string.fanupdates), getResources().getString(R.string.fannear), getResources().getString(R.string.news), getResources().getString(R.string.chats), getResources().getString(R.string.contacts), getResources().getString(R.string.settings)};
        tabIcons = new int[]{R.drawable.tab_banter, R.drawable.tab_fan_update, R.drawable.tab_nearby, R.drawable.tab_news_new, R.drawable.tab_chat, R.drawable.tab_contact, R.drawable.tab_settings_new};

        initialTab = 0;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 6 with seven tabs keeps every tab's fragment alive whichever tab is selected.
        viewPager.setOffscreenPageLimit(6);
        // tabCount is read from tabTitles when the adapter is built, so tabTitles must be assigned
        // before this line.
        MainActivity.TabPagerAdapter adapter = new MainActivity.TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);


        tabLayout = (BadgeTabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // All three listener callbacks hide the soft keyboard if some view has focus.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = MainActivity.this.getCurrentFocus();
                if (view != null) {
                    hideKeyboard(view);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = MainActivity.this.getCurrentFocus();
                if (view != null) {
                    hideKeyboard(view);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View view = MainActivity.this.getCurrentFocus();
                if (view != null) {
                    hideKeyboard(view);
                }
            }
        });

        setupTabs();
        // The "id" extra is a tab index in string form and takes precedence over "roomtype".
        // Non-numeric text makes parseInt throw NumberFormatException.
        String id = getIntent().getStringExtra("id");
        if (id != null && !id.equals("")) {
            initialTab = Integer.parseInt(getIntent().getStringExtra("id"));
        } else {
            String roomType = getIntent().getStringExtra("roomtype");
            if (roomType != null && !roomType.equals("")) {
                // "group" and "chat" open the chats tab (4). Any other non-empty room type opens
                // tab 0.
                switch (roomType) {
                    case "group":
                    case "chat":
                        initialTab = 4;
                        break;
                    default:
                        initialTab = 0;
                        break;
                }
            }
        }
        selectedTab = tabLayout.getTabAt(initialTab);
        if (selectedTab != null) {
            selectedTab.select();
        }


        handlePendingFanUpdate();

        // Any non-empty room type also opens ChatActivity on top, forwarding To, Nickname and
        // chattype (0 when absent).
        String rty = getIntent().getStringExtra("roomtype");
        if (rty != null && !rty.equals("")) {
            Intent i_chat = new Intent(context, ChatActivity.class);
            i_chat.putExtra("com.dorvatec.footballfan.To", getIntent().getStringExtra("com.dorvatec.footballfan.To"));
            i_chat.putExtra("com.dorvatec.footballfan.Nickname", getIntent().getStringExtra("com.dorvatec.footballfan.Nickname"));
            i_chat.putExtra("com.dorvatec.footballfan.chattype", getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 0));
            startActivity(i_chat);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                Intent i_settings = new Intent(context, SettingActivity.class);
                startActivity(i_settings);
                return true;
            case R.id.action_set_status:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed on every resume, not just at creation.
        BadgeUtils.updateBadge(context);
    }

    /**
     * Banter (0) and chats (4) show a count only when the unread total is above 0. Contacts and
     * settings get a badge without a count.
     */
    private void setupTabs() {
        if (DatabaseHelper.getInstance(context).getUnreadGroupCount() > 0) {
            tabLayout.getBadge(0)
                    .setTitle(tabTitles[0])
                    .setIconRes(tabIcons[0])
                    .show().setBadgeCount(DatabaseHelper.getInstance(context).getUnreadGroupCount())
                    .refresh();
        } else {
            tabLayout.getBadge(0)
                    .setTitle(tabTitles[0])
                    .setIconRes(tabIcons[0])
                    .show()
                    .refresh();
        }
        tabLayout.getBadge(1)
                .setTitle(tabTitles[1])
                .setIconRes(tabIcons[1])
                .hide()
                .refresh();
        tabLayout.getBadge(2)
                .setTitle(tabTitles[2])
                .setIconRes(tabIcons[2])
                .hide()
                .refresh();
        tabLayout.getBadge(3)
                .setTitle(tabTitles[3])
                .setIconRes(tabIcons[3])
                .hide()
                .refresh();
        tabLayout.getBadge(5)
                .setTitle(tabTitles[5])
                .setIconRes(tabIcons[5])
                .show()
                .refresh();
        if (DatabaseHelper.getInstance(context).getUnreadCountFiltered() > 0) {
            tabLayout.getBadge(4)
                    .setTitle(tabTitles[4])
                    .setIconRes(tabIcons[4])
                    .show().setBadgeCount(DatabaseHelper.getInstance(context).getUnreadCountFiltered())
                    .refresh();
        } else {
            tabLayout.getBadge(4)
                    .setTitle(tabTitles[4])
                    .setIconRes(tabIcons[4])
                    .show()
                    .refresh();
        }
        tabLayout.getBadge(6)
                .setTitle(tabTitles[6])
                .setIconRes(tabIcons[6])
                .show()
                .refresh();

    }

    public void updateBanterBadge() {
        tabLayout.getBadge(0)
                .setTitle(tabTitles[0])
                .setIconRes(tabIcons[0])
                .setCount(DatabaseHelper.getInstance(context).getUnreadGroupCount())
                .refresh();
    }

    public void updateChatBadge() {
        tabLayout.getBadge(4)
                .setTitle(tabTitles[4])
                .setIconRes(tabIcons[4])
                .setCount(DatabaseHelper.getInstance(context).getUnreadCountFiltered())
                .refresh();
    }


    /**
     * getItem() builds a new fragment on every call and records it in currentFragment. Positions outside
     * 0–6 throw. getCount() returns the tabTitles length, so the switch must cover every title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final int tabCount = tabTitles.length;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new BanterListFragment();
                    break;
                case 1:
                    fragment = new FanUpdateFragment();
                    break;
                case 2:
                    fragment = new FindAFanFragment();
                    break;
                case 3:
                    fragment = new NewsFeedFragment();
                    break;
                case 4:
                    fragment = new ConversationFragment();
                    break;
                case 5:
                    fragment = new ContactsFragment();
                    break;
                case 6:
                    fragment = new ProfileSettingFragment();
                    break;
                default:
                    throw new IllegalArgumentException("invalid position");
            }
            currentFragment = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }


    }

}
