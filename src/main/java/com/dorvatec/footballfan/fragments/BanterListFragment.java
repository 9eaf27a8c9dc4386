/*
 * Shows the user's conversations of chattype 2 as a list, newest first, through a CursorLoader on
 * the conversation content URI, filtered by a nickname prefix while a search query is set. Tapping
 * a row looks the row up asynchronously and opens ChatActivity for it. Long-press selection opens
 * a contextual action bar whose delete and leave actions gather the checked rooms, confirm them in
 * a dialog and pass each one to XmppManager. The searchQuery field is the state shared by the
 * search callbacks and the loader: restartQuery sets it and restarts loader 2, and onCreateLoader
 * reads it to build the selection.
 */
package com.dorvatec.footballfan.fragments;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.HelpBanterActivity;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.adapters.BanterAdapter;
import com.dorvatec.footballfan.adapters.BanterAdapter2;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.database.ProviderContract.Contact;
import com.dorvatec.footballfan.database.ProviderContract.Conversation;
import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Banter Rooms.
 */
public class BanterListFragment extends android.support.v4.app.Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>,
										android.support.v4.view.MenuItemCompat.OnActionExpandListener,SearchView.OnQueryTextListener {

	/**
	 * Built in onCreate and attached to the list in onCreateView.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Created with no cursor in onActivityCreated; gets each loaded cursor in onLoadFinished and
	 * null in onLoaderReset.
	 */
	private BanterAdapter chatAdapter;
	private ListView listView;
	private static final String TAG = "a";
	LinearLayout progressView;
	/**
	 * Set when the action mode menu is inflated, then shown or hidden as rows are checked.
	 */
	private MenuItem leaveItem;
	/**
	 * Its text switches between the icon prompt and the no-match message in onQueryTextChange.
	 */
	private TextView emptyView;
	/**
	 * Null and the empty string both mean no filter, as hasSearchQuery checks.
	 */
	private String searchQuery ;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation
	 * changes).
	 */
	public BanterListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		
		IntentFilter filter = new IntentFilter("com.dorvatec.footballfan.BanterRoom");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment instance.
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.banterReceiver, filter);
		
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row id from the adapter is used as the conversation _id; onQueryComplete
				// reads only the first row and ignores the token and cookie.
				new ChatOpenHandler(getActivity()).startQuery(3, null, Conversation.CONTENT_URI, new String[] { "name", "nickname", "chattype" }, "_id = ?", new String[] { String.valueOf(id)}, null);
				
			}
		};

		// Loader id 2 is the same id restartQuery uses, so a search replaces this loader instead
		// of adding a second one.
		getLoaderManager().initLoader(2, null, this);
		
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		String selection;
		String[] selectionArgs;
		
		String[] projection = new String[]{"_id",
				"name",
				"nickname",
				"time",
				"latestmessage",
				"unread",
				"message_status",
				"type",
				"chattype",
				"supportteam",
				"opponentteam"
				
				};

		// Example: with searchQuery "ar" the arguments become {"ar%", "2"}, matching nicknames
		// that start with "ar" among chattype 2 rows.
		if (hasSearchQuery()) {

			selection = "nickname like ? AND chattype = ?" ;
			selectionArgs = new String[]{searchQuery + '%',String.valueOf(2)} ;

		} else {
			selectionArgs = new String[]{String.valueOf(2)} ;
			selection = "chattype = ?" ;
		}
		
		// Sorted by time descending so the most recent conversation is listed first.
		return new android.support.v4.content.CursorLoader(getActivity(), Conversation.CONTENT_URI, projection, selection, selectionArgs, "time DESC");
	}

	private boolean hasSearchQuery() {
		// An empty query counts as no query, so clearing the search text reloads the unfiltered
		// list.
		return this.searchQuery != null && !this.searchQuery.equals("");
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// Drops the adapter's reference to the old cursor so it is not read after the loader
		// releases it.
		chatAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, final Cursor data) {		
		// Only MainActivity has the tab badge; the drawer host (NavigationDrawerActivity) has none.
		chatAdapter.swapCursor(data);
		if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).updateBanterBadge();
	}

	/**
	 * Runs the row lookup for a tapped item off the main thread and starts ChatActivity from the
	 * result.
	 */
	private final class ChatOpenHandler extends AsyncQueryHandler {

		private Activity activity;

		public ChatOpenHandler(Activity activity) {
			super(activity.getContentResolver());
			this.activity = activity;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				// The cursor is closed on both branches; when no row matches, nothing is opened.
				if (cursor.moveToFirst()) {

					String contactJid = cursor.getString(cursor.getColumnIndex("name"));
					int chattype = cursor.getInt(cursor.getColumnIndex("chattype"));
					String nickname = cursor.getString(cursor.getColumnIndex("nickname"));

					cursor.close();
					
					// The name column goes into the "To" extra and the chattype goes in with it,
					// so ChatActivity receives both.
					Intent intent = new Intent(this.activity, ChatActivity.class);
					intent.putExtra("com.dorvatec.footballfan.To", contactJid);
					intent.putExtra("com.dorvatec.footballfan.chattype", chattype);
					this.activity.startActivity(intent);
				} else {
					cursor.close();
				}

			
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_banter, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		progressView = (LinearLayout) view.findViewById(R.id.progress_view);
		
		// The empty listener makes the progress view clickable, so it absorbs taps instead of
		// letting them reach the views under it.
		progressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// The blank header adds space above the first row; it shifts positions by one, but the
		// click handler uses the row id, which is unaffected.
		View header = new View(getActivity());
		header.setMinimumHeight(10);
		listView.addHeaderView(header);
		
		emptyView = (TextView) view.findViewById(R.id.empty);
		
		Spannable wordtoSpan = new SpannableString(this.getActivity().getResources().getString(R.string.no_banter_room_found));         
		  
		Drawable image = getContext().getDrawable(R.drawable.ic_action_add_person);
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		ImageSpan span1 = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);         
		// Replaces the single character at index 38 of the string with the icon, so the string
		// resource must be at least 39 characters long or setSpan throws.
		wordtoSpan.setSpan(span1, 38, 39, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 	
		
		emptyView.setText(wordtoSpan);
		
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(itemClickListener);
		// Long-pressing a row starts the action mode defined by the listener below.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Inflate the menu for the CAB
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.chat_select_context, menu);
				
				// The menu is shared with chat selection, so the actions that do not apply here
				// are hidden and delete and leave remain.
				menu.findItem(R.id.action_reply).setVisible(false);
				menu.findItem(R.id.action_info).setVisible(false);
				menu.findItem(R.id.action_forward).setVisible(false);
				leaveItem = menu.findItem(R.id.action_leave);
				leaveItem.setVisible(true);
				
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Shows again the action bar that onItemCheckedStateChanged hid.
				if (((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
					((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
				}
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Respond to clicks on the actions in the CAB
				switch (item.getItemId()) {			
					case R.id.action_delete:
						deleteSelectedBanters();
						mode.finish(); // Action picked, so close the CAB
						return true;
					case R.id.action_leave:
						leaveSelectedBanters();
						mode.finish(); // Action picked, so close the CAB
						return true;	
					default:
						return false;
				}
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu was not changed.
				return false;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {
				// The title shows the number of checked rows.
				mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
				if (((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
					((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
				}
				
				// Every checked room is checked each time any row changes, so the leave item
				// reflects the whole selection.
				long[] items = listView.getCheckedItemIds();
				
				// The leave action is hidden as soon as one selected room has availability state 2
				if(items.length > 0){					
					for (long ids :  items) {
						// Each id is looked up again to get its name column for the availability
						// check.
						Cursor cursor = getActivity().getContentResolver().query(ProviderContract.Conversation.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(ids)}, null);	
						if(cursor.moveToNext()){
	
							// Returns on the first room with availability 2, leaving the item
							// hidden; otherwise the item stays visible.
							if(DatabaseHelper.getInstance(getActivity()).getChatAvailable(cursor.getString(cursor.getColumnIndex("name"))) == 2 ){
								leaveItem.setVisible(false);
								cursor.close();
								return;
							}
							else
							leaveItem.setVisible(true);
						}
						cursor.close();
					}
				}

			}
		});
		
		FloatingActionButton helpBtn = (FloatingActionButton)view.findViewById(R.id.newbanter);
		helpBtn.setVisibility(View.VISIBLE);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BanterListFragment.this.startActivity(new Intent(getActivity(),HelpBanterActivity.class));
			}
		});
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.main_menu, menu);

		// main_menu is shared, so items that do not belong to this list are hidden.
		menu.findItem(R.id.action_newbanterroom).setVisible(false);
		  MenuItem searchItem = menu.findItem(R.id.action_search);           
        	SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchItem) ;
        
        searchView.setOnQueryTextListener(this);
		// The fragment itself handles collapse of the search item, which clears the filter.
		android.support.v4.view.MenuItemCompat.setOnActionExpandListener(searchItem, (android.support.v4.view.MenuItemCompat.OnActionExpandListener) this);
		
		  ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn); 
		  closeButton.setImageResource(R.drawable.ic_search_cross);
		  
		  AutoCompleteTextView hintView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
			try {
			    // Writes a private TextView field by reflection; any failure is ignored, and
			    // because the color setters are in the same try they are skipped too.
			    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			    mCursorDrawableRes.setAccessible(true);
			   mCursorDrawableRes.set(hintView, R.drawable.cursor_draw_white);  // Sets a custom cursor drawable on the search field
			    hintView.setTextColor(Color.BLACK);
			    hintView.setHintTextColor(Color.BLACK);
			} catch (Exception e) {}

		MenuItem refresh = menu.findItem(R.id.mail_refresh);
		refresh.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		// These items are consumed without any action.
		case R.id.action_join:
			
			return true;
			
		case R.id.action_subject:
			return true;
			
		case R.id.action_newbanterroom:
			BanterListFragment.this.startActivity(new Intent(getActivity(),HelpBanterActivity.class));
			return true;
			
		case R.id.action_invite:
			
			return true;
			
		case R.id.action_sendmsg:
			
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// The check trims the text, but restartQuery below receives the text as typed, so spaces
		// still become part of the filter.
		if(newText.trim().length() <= 0){
			Spannable wordtoSpan = new SpannableString(this.getActivity().getResources().getString(R.string.no_banter_room_found));         
			  
			Drawable image = getContext().getDrawable(R.drawable.ic_action_add_person);
			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
			ImageSpan span1 = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);         
			wordtoSpan.setSpan(span1, 38, 39, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 	
			emptyView.setText(wordtoSpan);
		}
		else{
			emptyView.setText(getString(R.string.wrong_banter_search));
		}
		// Each change of text restarts the loader, so the list filters as the user types.
		restartQuery(newText);
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		restartQuery(query);
		return true;
	}
	

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// The loader is restarted only when a filter was active, so collapsing an unused search
		// does not reload.
		if (hasSearchQuery()) {
			restartQuery((String) null);
		}
		
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		
		return true;
	}
	
	private void restartQuery(String query) {
		
		// Must be set before restartLoader, because the loader is recreated through
		// onCreateLoader, which reads this field.
		this.searchQuery = query;		
		getLoaderManager().restartLoader(2, null, this);
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with no cursor; onLoadFinished swaps in the loaded one.
		chatAdapter = new BanterAdapter(getActivity(), null);
		listView.setAdapter(chatAdapter);
	}

	private BroadcastReceiver banterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The only effect of the broadcast is clearing this shared flag.
			ProfileImageUtils.imageChanged = false;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears any search and reloads each time the fragment resumes, so the full list is shown
		// on return.
		restartQuery(null);
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.banterReceiver);
		super.onDestroy();
	}
	
	/**
	 * For each checked chattype 2 row, adds every room from getRoomsForUser when the availability
	 * is 1, otherwise one entry built from its nickname and name. A dialog lists the entries; on
	 * yes, entries whose isSelected is true are passed to deleteRoom and the rest to leaveRoom,
	 * with the fourth argument true when the availability is 2. Any exception in that loop is
	 * caught and ignored, ending it early.
	 */
	public void leaveSelectedBanters() {
		long[] items = listView.getCheckedItemIds();	
		
		final List<CountryInfo> selected = new ArrayList<CountryInfo>();

		for (long ids :  items) {
			Cursor cursor = getActivity().getContentResolver().query(ProviderContract.Conversation.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(ids)}, null);	
			// Rows with any other chattype, or ids with no row, add nothing.
			if(cursor.moveToNext() && cursor.getInt(cursor.getColumnIndex("chattype")) == 2){	

					if(DatabaseHelper.getInstance(getActivity()).getChatAvailable(cursor.getString(cursor.getColumnIndex("name"))) == 1){
						selected.addAll(DatabaseHelper.getInstance(getActivity()).getRoomsForUser(cursor.getString(cursor.getColumnIndex("name")),
									AppPreferences.getUsername(getActivity())+"@chat.service.example"));
					}else{
						selected.add(new CountryInfo(DatabaseHelper.getInstance(getActivity()).getNickname(cursor.getString(cursor.getColumnIndex("name"))), 
								cursor.getString(cursor.getColumnIndex("name")), false));
					}
			}
			cursor.close();
		}
				
		// When nothing was gathered no dialog is shown and nothing happens.
		if (selected.size() > 0) {
			android.support.v7.app.AlertDialog.Builder builder2 = new  android.support.v7.app.AlertDialog.Builder(getActivity());		
			builder2.setTitle(R.string.leave_banter_msg);		
			BanterAdapter2 adapter = new BanterAdapter2(getActivity(),selected);
			// No click listener is set; each entry's choice is read from isSelected when yes is
			// pressed.
			builder2.setAdapter(adapter,null);
		
			builder2.setPositiveButton(R.string.yes_label,new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {		
					try {
						for(int i = 0; i < selected.size(); i++){
							if(selected.get(i).isSelected()){//delete
								// The third argument is false here and true in
								// deleteSelectedBanters.
								XmppManager.getInstance(getActivity()).deleteRoom(selected.get(i).getJid(),2, false, 
										(DatabaseHelper.getInstance(getActivity()).getChatAvailable(selected.get(i).getJid()) == 2)?true:false);
							}else{
								XmppManager.getInstance(getActivity()).leaveRoom(selected.get(i).getJid(), 2, false, 
										(DatabaseHelper.getInstance(getActivity()).getChatAvailable(selected.get(i).getJid()) == 2)?true:false);
							}
						}		
					} catch (Exception e) {
					}
				}
			});
		
			// No does nothing beyond closing the dialog.
			builder2.setNegativeButton(R.string.no_label,new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder2.create().show();
		}
	}
	
	/**
	 * Builds provider delete operations for the checked rows: the contact row by name for chattype
	 * 2, the messages by name for any row found, and the conversation row by _id for every checked
	 * id. Chattype 2 rooms are gathered as in leaveSelectedBanters and confirmed in a dialog, and
	 * the deletes run only on yes. With no such rooms, the deletes run at once without asking.
	 */
	public void deleteSelectedBanters() {
		long[] items = listView.getCheckedItemIds();	
		
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		final List<ContentProviderOperation> deleteMessage = new ArrayList<ContentProviderOperation>();
		
		final List<CountryInfo> selected = new ArrayList<CountryInfo>();

		for (long ids :  items) {
			Cursor cursor = getActivity().getContentResolver().query(ProviderContract.Conversation.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(ids)}, null);	
			if(cursor.moveToNext()){	
				if(cursor.getInt(cursor.getColumnIndex("chattype")) == 2 ){					

					if(DatabaseHelper.getInstance(getActivity()).getChatAvailable(cursor.getString(cursor.getColumnIndex("name"))) == 1){
						selected.addAll(DatabaseHelper.getInstance(getActivity()).getRoomsForUser(cursor.getString(cursor.getColumnIndex("name")),
									AppPreferences.getUsername(getActivity())+"@chat.service.example"));
					}else{
						selected.add(new CountryInfo(
								DatabaseHelper.getInstance(getActivity()).getNickname(cursor.getString(cursor.getColumnIndex("name"))), 
								cursor.getString(cursor.getColumnIndex("name")), 
								false));
					}
									
					// Only chattype 2 rows also get their contact row deleted.
					deleteMessage.add(ContentProviderOperation.newDelete(Contact.CONTENT_URI).withSelection("jid =? ",new String[]{cursor.getString(cursor.getColumnIndex("name"))}).build());
				}
				deleteMessage.add(ContentProviderOperation.newDelete(ProviderContract.Message.CONTENT_URI).withSelection("jid =? ",new String[]{cursor.getString(cursor.getColumnIndex("name"))}).build());
			}
			cursor.close();
	
			// Placed outside the lookup, so the conversation row is deleted by _id even when the
			// query found nothing.
			deleteMessage.add(ContentProviderOperation.newDelete(Conversation.CONTENT_URI).withSelection("_id =? ",new String[]{String.valueOf(ids)}).build());			
		}
		
				
		if (selected.size() > 0) {
			android.support.v7.app.AlertDialog.Builder builder2 = new  android.support.v7.app.AlertDialog.Builder(getActivity());		
			builder2.setTitle(R.string.close_leave_banter_msg);		
			BanterAdapter2 adapter = new BanterAdapter2(getActivity(),selected);
			builder2.setAdapter(adapter,null);
		
			builder2.setPositiveButton(R.string.yes_label,new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {		
					try {
						for(int i = 0;i< selected.size();i++){
							// Same choice as in leaveSelectedBanters: marked entries are deleted,
							// the others left.
							if(selected.get(i).isSelected()){//delete
								XmppManager.getInstance(getActivity()).deleteRoom(selected.get(i).getJid(),2, true, 
										(DatabaseHelper.getInstance(getActivity()).getChatAvailable(selected.get(i).getJid()) == 2)?true:false);
							}else{
								XmppManager.getInstance(getActivity()).leaveRoom(selected.get(i).getJid(), 2, true, 
										(DatabaseHelper.getInstance(getActivity()).getChatAvailable(selected.get(i).getJid()) == 2)?true:false);
							}
						}
						// operations is still empty here, so the batch is exactly the deletes
						// gathered above.
						operations.addAll(deleteMessage);
						// Inside the same try as the XMPP calls, so if one of them throws, the
						// local deletes are not applied.
						getActivity().getContentResolver().applyBatch("com.dorvatec.footballfan.provider", operations);
					} catch (Exception e) {
					}
				}
			});
		
			// Choosing no leaves the local rows in place.
			builder2.setNegativeButton(R.string.no_label,new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder2.create().show();
		}else{
			// Without chattype 2 rooms there is nothing to confirm, so the batch is applied at
			// once and any failure is ignored.
			try {
				operations.addAll(deleteMessage);
				getActivity().getContentResolver().applyBatch("com.dorvatec.footballfan.provider", operations);
			} catch (Exception e) {
			}
			
		}
	}

}
