/*
 * Contacts come from a CursorLoader with id 0 that feeds a BanterUserAdapter, and search text
 * refilters them through applyQuery and onCreateLoader. The floating button works on the checked
 * contacts and on the message ids given in the intent. For each contact and message it re-reads
 * the message row from the message provider and picks a send task by type. Modal checks and plain
 * taps both drive the button's slide animations. The button's handler calls finish at its end on
 * every path.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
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

import com.dorvatec.footballfan.adapters.BanterUserAdapter;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.AudioMessageTask;
import com.dorvatec.footballfan.task.ImageMessageTask;
import com.dorvatec.footballfan.task.MediaMessageTask;
import com.dorvatec.footballfan.task.DocumentMessageTask;
import com.dorvatec.footballfan.task.LocationMessageTask;
import com.dorvatec.footballfan.task.SendTextTask;
import com.dorvatec.footballfan.xmpp.LocationData;

/**
 * Lets the user pick contacts of contacttype 1 and forwards the stored messages whose ids arrive
 * in the "ids" extra. With several contacts it sends directly; with one it opens that chat.
 */
public class ForwardMessageActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks,
		MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, View.OnClickListener,
		ApiResult.Callback<Boolean> {

	private TextView emptyText;
	private View emptyLayout;
	private ListView listView;
	private BanterUserAdapter adapter;
	private String query;

	/**
	 * Hides or shows the empty-state text and layout together.
	 */
	private void setEmptyVisibility(int visibility) {
		emptyText.setVisibility(visibility);
		emptyLayout.setVisibility(visibility);
	}

	/**
	 * Stores the query first, because restartLoader triggers onCreateLoader, which reads the field
	 * to build the selection.
	 */
	private void applyQuery(String query) {
		this.query = query;
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Null and "" are both treated as no filter.
	 */
	private boolean hasQuery() {
		return query != null && !query.equals("");
	}

	/**
	 * Called from onLoadFinished, so the adapter always shows the latest query's rows.
	 */
	public void onContactsLoaded(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	/**
	 * Send tasks report here; both outcomes are ignored, so the user gets no per-message feedback
	 * from this screen.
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
		// Each change to the text restarts the loader, refiltering the list as the user types.
		applyQuery(newText);
		return true;
	}

	/**
	 * Collapsing resets the filter only if one is set, which spares a reload when the search was
	 * empty.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		setEmptyVisibility(View.GONE);
		if (hasQuery()) {
			applyQuery(null);
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		if (v == emptyText) {

		}
	}

	/**
	 * Read from the "ids" extra in onCreate. When it is null, the multi-contact branch sends
	 * nothing and the single-contact branch passes null on to the chat screen.
	 */
	long[] messageIds;
	/**
	 * Passed as the location argument of every SendTextTask; this class keeps it at null.
	 */
	LocationData forwardLocation = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_conversation);
		listView = (ListView) findViewById(R.id.list);
		View emptyView = findViewById(R.id.empty);
		emptyView.setVisibility(View.VISIBLE);
		listView.setEmptyView(emptyView);
		TextView emptyTextView = (TextView) emptyView;
		emptyTextView.setText(R.string.no_contacts_found);
		// Ids of message rows, each looked up later by _id in the message provider.
		messageIds = getIntent().getLongArrayExtra("ids");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids of the checked rows, matched against the contact table's _id column.
				long[] checkedId = listView.getCheckedItemIds();

				if (checkedId != null) {
					try {
						// More than one checked contact sends directly from here; with exactly
						// one, the else branch opens that contact's chat instead.
						if (checkedId.length > 1) {
							// Several contacts: send every message to each of them
							for (long id : checkedId) {
								// Reads the contact fields each send task needs: jid, nickname,
								// contacttype and share_info.
								Cursor cursor = getContentResolver().query(ProviderContract.Contact.CONTENT_URI, null,
										"_id=?", new String[] { String.valueOf(id) }, null);

								if (cursor.moveToFirst()) {
									String jid = cursor.getString(cursor.getColumnIndex("jid"));
									String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
									int chatType = cursor.getInt(cursor.getColumnIndex("contacttype"));
									int shareInfo = cursor.getInt(cursor.getColumnIndex("share_info"));

									if (messageIds != null) {
										for (long msgId : messageIds) {
											// Each message is re-read by _id, so the send uses its
											// stored column values rather than anything held in
											// memory.
											Cursor cr = getContentResolver().query(
													ProviderContract.Message.CONTENT_URI, null,
													"_id=?", new String[] { String.valueOf(msgId) }, null);

											if (cr.moveToFirst()) {
												// Here the MessageTable checks take the cursor and
												// classify its current row; a row matching none of
												// them is skipped.
												if (MessageTable.isTypeOneOrTwo(cr)) {

													// Text is forwarded from the stored "message"
													// column.
													new SendTextTask(ForwardMessageActivity.this, ForwardMessageActivity.this, jid, nickname,
															cr.getString(cr.getColumnIndex("message")), chatType, shareInfo, null, 0,
															null, null, null, forwardLocation, 0).execute();
												} else if (MessageTable.isTypeThreeOrFour(cr)) {
													// For location messages, the LocationData is built
													// straight from the message row.
													new LocationMessageTask(ForwardMessageActivity.this, ForwardMessageActivity.this, jid, nickname,
															new LocationData(cr), chatType, shareInfo, 0).execute();
												} else if (MessageTable.isTypeFiveOrSix(cr)) {
													// Image, video and document tasks reuse the stored
													// live URL and media URL columns, and image and
													// video also reuse the stored thumbnail URL.
													new ImageMessageTask(ForwardMessageActivity.this, ForwardMessageActivity.this, jid, nickname,
															getString(R.string.image_message_body), null, true,
															cr.getString(cr.getColumnIndex("message_live_url")),
															cr.getString(cr.getColumnIndex("media_url")), "", chatType,
															shareInfo, cr.getString(cr.getColumnIndex("message_thumb_live_url")),
															0, 1).execute();
												} else if (MessageTable.isTypeSevenOrEight(cr)) {
													new MediaMessageTask(ForwardMessageActivity.this, ForwardMessageActivity.this, jid, nickname,
															getString(R.string.video_message_body), null, true,
															cr.getString(cr.getColumnIndex("message_live_url")),
															cr.getString(cr.getColumnIndex("media_url")), "", false, chatType,
															shareInfo, cr.getString(cr.getColumnIndex("message_thumb_live_url")),
															0, 1).execute();
												} else if (MessageTable.isTypeNineOrTen(cr)) {
													new AudioMessageTask(ForwardMessageActivity.this, ForwardMessageActivity.this, jid, nickname,
															getString(R.string.audio_message_body),
															cr.getString(cr.getColumnIndex("media_url")), true,
															cr.getString(cr.getColumnIndex("message_live_url")), "", chatType,
															shareInfo, 0, 1).execute();
												} else if (MessageTable.isTypeElevenOrTwelve(cr)) {
													new DocumentMessageTask(ForwardMessageActivity.this, ForwardMessageActivity.this, jid, nickname,
															getString(R.string.document_message_body), null, true,
															cr.getString(cr.getColumnIndex("message_live_url")),
															cr.getString(cr.getColumnIndex("media_url")), "", chatType,
															shareInfo, 0, 1).execute();
												}

											}
											// Each message cursor is closed before the next id is
											// queried, so at most one message cursor is open at a
											// time.
											cr.close();
										}
									}
								}
								// The contact cursor is closed only after all messages have been
								// sent to that contact.
								cursor.close();

							}

						} else {
							// Single contact: open its chat with the messages to forward
							Cursor cursor = getContentResolver().query(ProviderContract.Contact.CONTENT_URI, null,
									"_id=?", new String[] { String.valueOf(checkedId[0]) }, null);

							// A missing contact row, or one whose hasapp is not 1, opens nothing;
							// the handler still finishes below.
							if (cursor.moveToFirst()) {
								if (cursor.getInt(cursor.getColumnIndex("hasapp")) == 1) {
									Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
									// If a ChatActivity is already in the task, the activities
									// above it are cleared and it receives this intent.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("com.dorvatec.footballfan.To",
											cursor.getString(cursor.getColumnIndex("jid")));
									// Hands the same message ids to ChatActivity under the same
									// "ids" key, along with the contact's jid, chat type and share
									// setting.
									intent.putExtra("ids", messageIds);
									intent.putExtra("com.dorvatec.footballfan.chattype",
											cursor.getInt(cursor.getColumnIndex("contacttype")));
									intent.putExtra("com.dorvatec.footballfan.shareinfo",
											cursor.getInt(cursor.getColumnIndex("share_info")));
									startActivity(intent);
									finish();
								}
							}
							cursor.close();
						}
					} catch (Exception e) {
						// An exception skips whatever sends remain, and the handler still reaches
						// finish.
						e.printStackTrace();
					}
				}
				// Closes this screen on every path out of the handler, including after the chat
				// has been opened.
				finish();
			}
		});
		// The hide animation slides out to the right, and the show animation slides in from the
		// right.
		hideAnimation = AnimationUtils.makeOutAnimation(getBaseContext(), true);
		showAnimation = AnimationUtils.makeInAnimation(getBaseContext(), false);

		// Visibility is set at the start of the slide-in so the button is drawn while it moves.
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

		// The button becomes invisible only after the slide-out ends, so the motion stays visible.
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

		// Long-pressing a row starts the action mode in which contacts are checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Ending the action mode clears the checks, so the button is hidden with it.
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
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// The subtitle shows how many contacts are checked, for example "2".
				mode.setSubtitle(String.valueOf(listView.getCheckedItemCount()));
				if (listView.getCheckedItemCount() > 0) {
					// Skips the slide-in when the button is already showing, so extra checks don't
					// restart it.
					if (!fab.isShown()) {
						fab.startAnimation(showAnimation);
					}
				} else {
					fab.startAnimation(hideAnimation);
				}

			}
		});
		// A plain tap also checks the row, and that starts the action mode if it is not already
		// running.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows give a negative adjusted position and are ignored.
				position -= listView.getHeaderViewsCount();
				if (position < 0) {
					return;
				}

				listView.setItemChecked(position, true);
			}
		});
		// The adapter starts empty; initLoader creates loader 0 or reuses it, and onLoadFinished
		// supplies the cursor.
		adapter = new BanterUserAdapter(this, null);
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	FloatingActionButton fab;

	Animation showAnimation;
	Animation hideAnimation;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow is handled as Back.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Unlike the other forward screen, this projection adds the supportteam and opponentteam
		// columns for the adapter.
		String[] projection = new String[] { "_id", "jid", "nickname", "status",
				"hasapp", "contacttype", "share_info", "readreceipt", "profilephoto",
				"profilestatus", "lastseen", "avatar", "contactno", "email",
				"supportteam", "opponentteam" };
		String selection;
		String[] selectionArgs;

		if (hasQuery()) {
			// Unlike the other forward screen, only contacttype 1 is listed here. A trailing %
			// makes this a prefix match, so "Jo" matches "John".
			selection = "nickname like ?  AND hasapp = ? AND ischatavailable = ? AND contacttype = ?";
			selectionArgs = new String[] {
					query + "%",
					String.valueOf(1), String.valueOf(1),
					String.valueOf(1) };
		} else {
			// Without a search the filter keeps the same three conditions, with no nickname match.
			selection = "hasapp = ? AND ischatavailable = ? AND contacttype = ?";
			selectionArgs = new String[] { String.valueOf(1),
					String.valueOf(1), String.valueOf(1) };
		}

		// Contacts are sorted with hasapp first, then by nickname A to Z.
		return new CursorLoader(this, ProviderContract.Contact.CONTENT_URI, projection, selection, selectionArgs,
				"hasapp DESC, nickname ASC");
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		onContactsLoaded(loader, (Cursor) result);
	}

	@Override
	public void onLoaderReset(android.content.Loader arg0) {
		// Clearing the cursor on reset leaves the adapter with no rows until the next load.
		adapter.swapCursor(null);
	}

}
