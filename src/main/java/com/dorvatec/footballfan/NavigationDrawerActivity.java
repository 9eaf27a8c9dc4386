/*
 * Hosts the main screen: a toolbar, a navigation drawer and a body container that shows one of six
 * fragments chosen by position. onCreate wires the drawer so that item taps call showFragment,
 * picks the starting position from the launching intent, and fills the header with the nickname,
 * avatar and status. It then may jump straight to a stored pending fan update. currentFragment is
 * the shared state: showFragment replaces it, and onActivityResult forwards results to it.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.dorvatec.footballfan.adapters.NavigationAdapter;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.fragments.BanterListFragment;
import com.dorvatec.footballfan.fragments.ContactsFragment;
import com.dorvatec.footballfan.fragments.ConversationFragment;
import com.dorvatec.footballfan.fragments.FanUpdateFragment;
import com.dorvatec.footballfan.fragments.FindAFanFragment;
import com.dorvatec.footballfan.fragments.FragmentDrawer;
import com.dorvatec.footballfan.fragments.NewsFeedFragment;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;

import org.json.JSONObject;

public class NavigationDrawerActivity extends AppCompatActivity {

	private static String TAG = NavigationDrawerActivity.class.getSimpleName();

	private Toolbar toolbar;
	private FragmentDrawer fragmentDrawer;
	private DrawerLayout drawerLayout;
	Fragment currentFragment;
	Context context;
	/**
	 * Obtained during field initialization, before onCreate runs, so it is created with the
	 * activity instance rather than the context field.
	 */
	XmppManager userSession = XmppManager.getInstance(this);
	/**
	 * Holds the drawer's adapter once the drawer reports it through onAdapterReady.
	 */
	NavigationAdapter selectedUser;

	EmojiTextView userNameLabel, statusLabel;
	CircularImageView avatarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_drawer);

		context = this;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		fragmentDrawer = (FragmentDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		fragmentDrawer.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
		fragmentDrawer.setDrawerListener(new FragmentDrawer.DrawerCallback() {
			@Override
			public void onItemSelected(View view, int position) {

				showFragment(position);

			}

			@Override
			public void onAdapterReady(NavigationAdapter adapter) {

				// A null adapter is ignored, so an earlier non-null adapter is kept.
				if (adapter != null) {

					selectedUser = adapter;

				}

			}
		});

		userNameLabel = (EmojiTextView) findViewById(R.id.label_user_name);
		statusLabel = (EmojiTextView) findViewById(R.id.label_user_status);
		avatarView = (CircularImageView) findViewById(R.id.avatar);

		// The "id" extra is a drawer position as a string, for example "3" opens the news feed; a
		// missing or empty extra falls back to position 1, the fan updates list.
		if (getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals("")) {

			showFragment(Integer.parseInt(getIntent().getStringExtra("id")));
		}else {

			showFragment(1);
		}

		// A stored nickname takes priority over the session's user name.
		if (AppPreferences.getNickname(context) != null) {
			userNameLabel.setText(AppPreferences.getNickname(context));

		} else {
			try {
				userNameLabel.setText(userSession.getUserName());
			} catch (SaslAuthException e) {
				e.printStackTrace();
			}
		}

		// The avatar is only loaded when a local profile picture file exists; otherwise the view
		// keeps its layout default.
		File profilePictureFile = ProfileImageUtils.getProfilePictureFile(this);
		if (profilePictureFile.exists()) {
			// The memory cache is skipped and the signature changes on every load, so a rewritten
			// picture file at the same path is read again instead of served from cache.
			Glide.with(this).load(profilePictureFile.getAbsolutePath())
					.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).signature(new StringSignature(Long.toString(System.currentTimeMillis()))).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					// Returning false from both callbacks lets Glide handle the result in its
					// usual way, setting the image or failure state on the view.
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					return false;
				}
			}).into(avatarView);
		}

		// The status is fetched on the main thread 200 ms after onCreate; any failure is only
		// logged, leaving the label unchanged.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {

					statusLabel.setText(userSession.fetchStatus());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200);

		// Runs last, so the fragment and header are already set up before this activity may be
		// finished in favour of a details screen.
		openPendingFanUpdate();
	}

	private void showFragment(int position){

		String title = getString(R.string.app_name);
		// The outgoing fragment is marked as not visible to the user before a new one takes its
		// place.
		if (currentFragment != null) {

			currentFragment.setUserVisibleHint(false);
		}
		switch (position) {
			case 0:
				currentFragment = new BanterListFragment();
				title = getString(R.string.banter);
				break;
			case 1:
				currentFragment = new FanUpdateFragment();
				title = getString(R.string.fanupdates);
				break;
			case 2:
				currentFragment = new FindAFanFragment();
				title = getString(R.string.fannear);
				break;
			case 3:
				currentFragment = new NewsFeedFragment();
				title = getString(R.string.news);
				break;
			case 4:
				currentFragment = new ContactsFragment();
				title = getString(R.string.contacts);
				break;
			case 5:
				currentFragment = new ConversationFragment();
				title = getString(R.string.chats);
				break;

			// An unknown position leaves currentFragment as it was, so the previous fragment is
			// committed again with the app name as title; on the first call nothing is shown.
			default:
				break;
		}

		if (currentFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.container_body, currentFragment);
			fragmentTransaction.commit();

			// set the toolbar title
			getSupportActionBar().setTitle(title);
		}

	}

	private void openPendingFanUpdate() {
		// The stored value is a JSON string; only an object whose "type" is "fanupdate" opens the
		// details screen, with optInt giving 0 when "id" is absent.
		if (AppPreferences.getFanUpdateObject(context) != null && !AppPreferences.getFanUpdateObject(context).equals("")) {
			try {
				JSONObject object = new JSONObject(AppPreferences.getFanUpdateObject(context));
				if (object.has("type") && object.optString("type").equals("fanupdate")) {
					startActivity(new Intent(this, FanUpdateDetailsActivity.class).putExtra("id", object.optInt("id")));
					// Finishing removes this screen from the back stack, so back from the details
					// screen does not return here.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (currentFragment != null) {
			// Results are passed on so the visible fragment can handle requests it started through
			// the activity.
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
			case R.id.action_settings:
				startActivity(new Intent(context, SettingActivity.class));

				return true;

			case R.id.action_set_status:

				// Consumed without any action.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {

		// close navigation drawer before closing activity
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);

		} else {
			super.onBackPressed();
		}

	}

}
