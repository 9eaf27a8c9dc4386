/*
 * Lets the user check several contacts and return them for blocking. A CursorLoader queries the
 * contact provider for rows with hasapp, contacttype and share_info equal to 1 and blocked equal
 * to 0, optionally narrowed by a nickname prefix set through the query-text callbacks, and feeds a
 * ContactCursorAdapter. Rows are checked in a multi-choice modal list; the floating button slides
 * in while at least one row is checked. After a confirmation dialog, the button returns the
 * checked row ids as the "ids" long array of a RESULT_OK result. When contacts are not synced, a
 * link restarts MainActivity in a fresh task.
 */
package com.dorvatec.footballfan;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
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
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.utils.AppPreferences;

public class BlockAddUserActivity extends android.support.v7.app.AppCompatActivity implements LoaderManager.LoaderCallbacks, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, ApiResult.Callback<Boolean> {

	/**
	 * Visible only while rows are checked; the two animations below toggle its visibility.
	 */
	FloatingActionButton fab;
	Animation hideAnimation, showAnimation;
	private TextView emptyMessage, goToContactText;
	private View emptyLayout;
	private ContactCursorAdapter adapter;
	/**
	 * Null or empty means no filter; hasSearchQuery treats both alike.
	 */
	private String searchQuery;
	private ListView contactList;
	private EmojiTextView noContactText;

	/**
	 * Hides or shows the message and its layout together.
	 */
	private void setEmptyViewsVisibility(int visibility) {
		emptyMessage.setVisibility(visibility);
		emptyLayout.setVisibility(visibility);
	}

	/**
	 * Stores the query and restarts loader 0, so onCreateLoader builds a new selection from it and
	 * the result arrives in onLoadFinished.
	 */
	private void applySearchQuery(String s) {
		searchQuery = s;
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Both null and "" count as no query, so the unfiltered selection is used.
	 */
	private boolean hasSearchQuery() {
		return searchQuery != null && !searchQuery.equals("");
	}

	/**
	 * Reached from onLoadFinished; the loader argument is not used. With sync on and no unblocked
	 * app contacts left, the empty text switches to the all-blocked message before the new cursor
	 * is swapped into the adapter.
	 */
	public void showContacts(Loader<Cursor> loader, Cursor data) {
    /* Set empty text */

		if (AppPreferences.isContactSync(this)) {
			DatabaseHelper db = DatabaseHelper.getInstance(this);
			if (!db.hasAppContactsNotBlocked()) {
				noContactText.setText(getResources().getString(R.string.user_list_select_block_empty));
			}
		}

		adapter.swapCursor(data);

	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		applySearchQuery(s);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Each change to the text restarts the loader, so the list filters as the user types.
		applySearchQuery(s);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		// Both expanding and collapsing hide the empty views.
		setEmptyViewsVisibility(View.GONE);
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		setEmptyViewsVisibility(View.GONE);
		// The loader is restarted only if a filter was active, avoiding a requery that would give
		// the same rows.
		if (hasSearchQuery()) {
			applySearchQuery(null);
		}
		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_conversation);
    /*enable back button*/
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

		noContactText = (EmojiTextView) findViewById(R.id.empty2);
		noContactText.setText(getString(R.string.no_contact_found));
		noContactText.setVisibility(View.VISIBLE);

		contactList = (ListView) findViewById(R.id.list);
		contactList.setEmptyView(noContactText);

		// The link exists only when contact sync is off; otherwise goToContactText stays null,
		// which onResume checks.
		if (!AppPreferences.isContactSync(this)) {
			goToContactText = (TextView) findViewById(R.id.empty);
			goToContactText.setText(getString(R.string.go_to_contact));
			goToContactText.setTextColor(getResources().getColor(R.color.hyperlink));
			goToContactText.setVisibility(View.VISIBLE);

			goToContactText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(BlockAddUserActivity.this, MainActivity.class);
					i.putExtra("id", "5");
					// NEW_TASK with CLEAR_TASK removes the current task's activities so
					// MainActivity starts alone, and finish closes this screen too.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
				}
			});
		}

		/*--------- FAB ---------------------------------*/

		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new android.support.v7.app.AlertDialog.Builder(BlockAddUserActivity.this).setTitle("Block")
						.setMessage("Do you really want to block these fans?")
						.setCancelable(false)
						.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ListView fills this array only when the adapter reports stable
								// ids.
								long[] ids = contactList.getCheckedItemIds();
								// BlockContactActivity is named but not started; the intent just
								// carries the ids back to the caller through setResult.
								Intent in = new Intent(BlockAddUserActivity.this, BlockContactActivity.class);
								in.putExtra("ids", ids);
								setResult(Activity.RESULT_OK, in);
								finish();
							}
						})
						.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						}).show();


			}
		});
		// The hide animation slides out to the right; the show animation slides in from the right.
		hideAnimation = AnimationUtils.makeOutAnimation(getBaseContext(), true);
		showAnimation = AnimationUtils.makeInAnimation(getBaseContext(), false);
		/*Listener for view Animation*/
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start so the slide-in can be seen.
				fab.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
     /*Hide listener*/
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Set INVISIBLE at the end so the button stays hidden after sliding out, and
				// fab.isShown() then reports false.
				fab.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

    /*ListView listener*/

		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		contactList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				android.view.MenuInflater inflater = mode.getMenuInflater();
				mode.setTitle(R.string.selected_contacts);
				return true;
			}

			// Ending action mode, for example with back, starts the slide-out of the button.
			@Override
			public void onDestroyActionMode(ActionMode actionMode) {
				// here you can do something when ActionMode is cancelled/finished
				fab.startAnimation(hideAnimation);
			}

			@Override
			public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
				// False tells the framework the action-mode menu needs no update.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				item.getItemId();
				return false;
			}

			@Override
			public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
				// Shows a count such as "3 selected " under the action-mode title.
				mode.setSubtitle(String.valueOf(contactList.getCheckedItemCount()) + " selected ");

				/*------selection fab------*/
				if (contactList.getCheckedItemCount() > 0) {
					// If the button is already shown, checking another row does not replay the
					// slide-in.
					if (fab.isShown())
						return;
					fab.startAnimation(showAnimation);
				} else {
					// A count of 0 means the last row was unchecked, so the button slides out.
					fab.startAnimation(hideAnimation);

				}
			}

		});

		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Subtracts header rows from the tapped position; a tap on a header gives a
				// negative value and is ignored.
				position = position - contactList.getHeaderViewsCount();
				if (position < 0) {
					return;
				}
				// In CHOICE_MODE_MULTIPLE_MODAL, checking a row starts the action mode if none is
				// active, so a plain tap begins selection without a long press.
				contactList.setItemChecked(position, true);

			}
		});
		// No cursor until the first load finishes.
		adapter = new ContactCursorAdapter(this, null);
		contactList.setAdapter(adapter);
		// initLoader reuses an existing loader 0 if one is already running.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] columns = new String[]{
				"_id",
				"jid",
				"nickname",
				"status",
				"hasapp",
				"contacttype",
				"share_info",
				"readreceipt",
				"profilephoto",
				"profilestatus",
				"lastseen",
				"blocked",
				"avatar",
				"contactno",
				"email"
		};
		String selection;
		String[] selectionArgs;

		if (hasSearchQuery()) {
			// The query plus "%" makes a prefix match: "Jo" matches nicknames starting with Jo. A
			// % or _ typed by the user also acts as a wildcard.
			selection = "nickname like ?  AND hasapp = ? AND contacttype = ? AND share_info = ? AND blocked = ?";

			selectionArgs = new String[]{
					searchQuery + "%", String.valueOf(1), String.valueOf(1), String.valueOf(1), String.valueOf(0)
			};
		} else {
			selection = "hasapp = ? AND contacttype = ?  AND share_info = ? AND blocked = ?";


			selectionArgs = new String[]{
					String.valueOf(1), String.valueOf(1), String.valueOf(1), String.valueOf(0)
			};
		}
		// Nicknames sort without regard to letter case.
		String sortOrder = "hasapp DESC, nickname COLLATE NOCASE ASC";
		return new CursorLoader(this, ProviderContract.Contact.CONTENT_URI,
				columns, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The cast is needed because the class implements the raw LoaderCallbacks type.
		showContacts(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor when the loader is reset, so the list no longer reads from
		// it.
		adapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void onSuccess(Boolean result) {

	}

	@Override
	public void onFailure(Exception ex) {

	}


	@Override
	protected void onResume() {
		super.onResume();
		DatabaseHelper db = DatabaseHelper.getInstance(this);
		// Rechecked on every resume, so the sync link hides once app contacts exist; the null
		// check covers the sync-on case where the link was never bound.
		if (db.hasAppContactsNotBlocked()) {
			if (goToContactText != null) {
				goToContactText.setVisibility(View.GONE);
			}

		}
	}
}
