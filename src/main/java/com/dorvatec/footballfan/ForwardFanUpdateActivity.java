/*
 * Shows a searchable, multi-select list of chat-capable contacts and forwards a list of
 * ForwardItem objects, taken from the "Data" parcelable extra, to every contact the user checks. A
 * CursorLoader with id 0 fills the ContactCursorAdapter. Each change to the search text stores the
 * query and restarts that loader, so onCreateLoader rebuilds its selection from the new text.
 * Checking rows slides the floating button in, and unchecking the last one slides it out. Tapping
 * the button reads each checked contact row, starts one send task per item per contact, then
 * finishes the activity.
 */
package com.dorvatec.footballfan;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.adapters.ContactCursorAdapter;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.model.ForwardItem;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.AudioMessageTask;
import com.dorvatec.footballfan.task.ImageMessageTask;
import com.dorvatec.footballfan.task.MediaMessageTask;
import com.dorvatec.footballfan.task.DocumentMessageTask;
import com.dorvatec.footballfan.task.LocationMessageTask;
import com.dorvatec.footballfan.task.SendTextTask;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.xmpp.LocationData;

import java.util.ArrayList;

public class ForwardFanUpdateActivity extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener,
		ApiResult.Callback<Boolean> {

	private TextView emptyText;
	private View emptyLayout;
	private ListView listView;
	private ContactCursorAdapter adapter;
	private String query;
	/**
	 * Assigned in onCreate, so other code can reach the most recently created instance of this
	 * screen.
	 */
	public static Activity instance;

	private void setEmptyVisibility(int visibility) {
		emptyText.setVisibility(visibility);
		emptyLayout.setVisibility(visibility);
	}

	/**
	 * The field must be set before the restart, because restartLoader makes the LoaderManager call
	 * onCreateLoader again, and that method reads query to build its selection.
	 */
	private void applyQuery(String query) {
		this.query = query;
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Null and "" both count as no filter, so clearing the search box lists all matching contacts
	 * again.
	 */
	private boolean hasQuery() {
		return query != null && !query.equals("");
	}

	/**
	 * Called from onLoadFinished with each fresh cursor, which replaces the rows shown by the
	 * list.
	 */
	public void onContactsLoaded(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	/**
	 * Result callback shared by every send task started below; both success and failure are
	 * discarded here.
	 */
	public void onSuccess(Boolean result) {
	}

	@Override
	public void onFailure(Exception ex) {
	}

	/**
	 * Call back callback for queryListener
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		applyQuery(query);
		return true;
	}

	/**
	 * Callback for MenuItemActionExpand
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		setEmptyVisibility(View.GONE);
		return true;
	}

	/**
	 * Call back callback for queryListener
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Every keystroke restarts the loader, so the list refilters while the user types.
		applyQuery(newText);
		return true;
	}

	/**
	 * Only an active filter is cleared on collapse, which avoids reloading the list when nothing
	 * was typed.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		setEmptyVisibility(View.GONE);
		if (hasQuery()) {
			applyQuery(null);
		}
		return true;
	}

	/**
	 * Items to forward, read once in onCreate from the launching intent; the same list is sent to
	 * each checked contact.
	 */
	ArrayList<ForwardItem> forwardItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forwardItems = getIntent().getParcelableArrayListExtra("Data");
		
		setContentView(R.layout.fragment_conversation);
		listView = (ListView) findViewById(R.id.list);
		View emptyView = findViewById(R.id.empty);
		emptyView.setVisibility(View.VISIBLE);
		// The list shows this view in place of its rows whenever the adapter has no contacts.
		listView.setEmptyView(emptyView);
		TextView emptyTextView = (TextView) emptyView;
		emptyTextView.setText(R.string.no_contacts_found);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
		instance = this;
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids of the checked rows; each one is matched against the contact table's _id
				// column below.
				long[] checkedId = listView.getCheckedItemIds();

				if (checkedId != null) {
					try {
						// Forward every item to each selected contact
						for (long id : checkedId) {
							// One provider query per checked contact, to read the jid, nickname,
							// contacttype and share_info that every send task takes.
							Cursor cursor = getContentResolver().query(
									ProviderContract.Contact.CONTENT_URI,
									null, "_id=?",
									new String[] { String.valueOf(id) }, null);

							try {
							// If no contact row matches the id, that contact is skipped and the
							// loop moves on to the next one.
							if (cursor.moveToFirst()) {
								String jid = cursor.getString(cursor.getColumnIndex("jid"));
								String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
								int chatType = cursor.getInt(cursor.getColumnIndex("contacttype"));
								int shareInfo = cursor.getInt(cursor.getColumnIndex("share_info"));
								// Each item is routed by its type through the MessageTable checks;
								// an item whose type matches none of them is not sent.
								for (int i = 0; i < forwardItems.size(); i++) {
									ForwardItem forwardItem = forwardItems.get(i);
									if (MessageTable.isTypeOneOrTwo(forwardItem.getType())) {
										// Text items also carry a LocationData built from the
										// item's message, coordinates and address.
										new SendTextTask(
												ForwardFanUpdateActivity.this,
												ForwardFanUpdateActivity.this,
												jid,
												nickname,
												forwardItem.getMessage(),
												chatType, shareInfo, null, 0,
												null, null, null,
												new LocationData(forwardItem.getMessage(),
														forwardItem.getLatitude(),
														forwardItem.getLongitude(),
														forwardItem.getAddress()), 0)
												.execute();

									} else if (MessageTable.isTypeThreeOrFour(forwardItem.getType())) {
										new LocationMessageTask(
												ForwardFanUpdateActivity.this,
												ForwardFanUpdateActivity.this,
												jid,
												nickname,
												new LocationData(forwardItem.getMessage(),
														forwardItem.getLatitude(),
														forwardItem.getLongitude(),
														forwardItem.getAddress()),
												chatType, shareInfo, 0).execute();
									} else if (MessageTable.isTypeFiveOrSix(forwardItem.getType())) {
										// Image, video, audio and document items pass the item's
										// existing live and media URLs along with a fixed body
										// string from resources.
										new ImageMessageTask(
												ForwardFanUpdateActivity.this,
												ForwardFanUpdateActivity.this,
												jid,
												nickname,
												getString(R.string.image_message_body),
												null, true, forwardItem.getLiveUrl(),
												forwardItem.getMediaUrl(), "", chatType,
												shareInfo, forwardItem.getThumbLiveUrl(), 0,
												0).execute();
										
									} else if (MessageTable.isTypeSevenOrEight(forwardItem.getType())) {
										new MediaMessageTask(
												ForwardFanUpdateActivity.this,
												ForwardFanUpdateActivity.this,
												jid,
												nickname,
												getString(R.string.video_message_body),
												null, true, forwardItem.getLiveUrl(),
												forwardItem.getMediaUrl(), "", false,
												chatType, shareInfo, forwardItem.getThumbLiveUrl(),
												0, 0).execute();

									} else if (MessageTable.isTypeNineOrTen(forwardItem.getType())) {
										new AudioMessageTask(
												ForwardFanUpdateActivity.this,
												ForwardFanUpdateActivity.this,
												jid,
												nickname,
												getString(R.string.audio_message_body),
												forwardItem.getMediaUrl(), true,
												forwardItem.getLiveUrl(), "", chatType,
												shareInfo, 0, 0).execute();

									} else if (MessageTable.isTypeElevenOrTwelve(forwardItem.getType())) {
										new DocumentMessageTask(
												ForwardFanUpdateActivity.this,
												ForwardFanUpdateActivity.this,
												jid,
												nickname,
												getString(R.string.document_message_body),
												null, true, forwardItem.getLiveUrl(),
												forwardItem.getMediaUrl(), "", chatType,
												shareInfo, 0, 0).execute();

									}
								}
							}
							} finally {
								// Closing in finally releases the cursor even if building or
								// starting a task throws.
								cursor.close();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs whatever happened above, including when nothing was checked or sent.
				finish();
			}
		});
		// The hide animation slides out to the right, and the show animation slides in from the
		// right.
		hideAnimation = AnimationUtils.makeOutAnimation(getBaseContext(), true);
		showAnimation = AnimationUtils.makeInAnimation(getBaseContext(), false);
		// The button is made visible when the slide-in starts so it is drawn while moving; the
		// hide listener makes it invisible only when the slide-out ends.
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				fab.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fab.setVisibility(View.INVISIBLE);
			}
		});

		// Modal multiple choice lets a long press start an action mode in which rows can be
		// checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Leaving the action mode clears the checks, so the button slides out with it.
				fab.startAnimation(hideAnimation);
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater();
				mode.setTitle(R.string.forward);
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				item.getItemId();

				return false;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode,
					int position, long id, boolean checked) {
				// The subtitle shows the checked count, for example "3" after three contacts are
				// ticked.
				mode.setSubtitle(String.valueOf(listView
						.getCheckedItemCount()));
				if (listView.getCheckedItemCount() > 0) {
					// The isShown guard keeps the slide-in from restarting on every extra check
					// after the first.
					if (!fab.isShown()) {
						fab.startAnimation(showAnimation);
					}
				} else {
					fab.startAnimation(hideAnimation);
				}

			}
		});
		// A plain tap also checks the row; in modal mode, checking a row starts the action mode if
		// it is not running.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on a header row gives a negative adjusted position and is ignored.
				position -= listView.getHeaderViewsCount();
				if (position < 0) {
					return;
				}

				listView.setItemChecked(position, true);
			}
		});
		// The adapter starts with no cursor; initLoader then creates loader 0, or reuses it if it
		// already exists.
		adapter = new ContactCursorAdapter(this, null);
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	FloatingActionButton fab;
	Animation showAnimation;
	Animation hideAnimation;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow behaves exactly like Back.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = new String[] { "_id", "jid",
				"nickname", "status", "hasapp",
				"contacttype", "share_info",
				"readreceipt", "profilephoto",
				"profilestatus", "lastseen", "avatar",
				"contactno", "email" };
		String selection;
		String[] selectionArgs;

		// Both branches require hasapp = 1 and ischatavailable = 1 and exclude contacttype 3; a
		// search adds a prefix match, so "Jo" becomes "Jo%" and matches "John".
		if (hasQuery()) {
			selection = "nickname like ?  AND hasapp = ? AND ischatavailable = ? AND contacttype <> ?";
			selectionArgs = new String[] {
					query + "%",
					String.valueOf(1),
					String.valueOf(1),
					String.valueOf(3) };
		} else {
			selection = "hasapp = ? AND ischatavailable = ? AND contacttype <> ?";
			selectionArgs = new String[] {
					String.valueOf(1),
					String.valueOf(1),
					String.valueOf(3) };
		}

		// Contacts are sorted by hasapp first, then alphabetically by nickname.
		return new CursorLoader(this, ProviderContract.Contact.CONTENT_URI, projection,
				selection, selectionArgs, "hasapp DESC, nickname ASC");
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		onContactsLoaded(loader, (Cursor) result);
	}

	@Override
	public void onLoaderReset(android.content.Loader arg0) {
		// On reset the adapter drops its cursor, so it keeps no reference to data the loader is
		// releasing.
		adapter.swapCursor(null);
	}

}
