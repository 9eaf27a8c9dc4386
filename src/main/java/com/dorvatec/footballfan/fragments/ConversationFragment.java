/*
 * Shows conversations whose chattype is 1 or 4, newest first, loaded by a CursorLoader from the
 * Conversation provider and optionally narrowed to nicknames starting with the text typed in the
 * toolbar search view. Search changes, search collapse and every resume store the filter in the
 * query field and restart loader 0, whose cursor is swapped into the list adapter. Tapping a row
 * looks up its name and chattype off the main thread and opens ChatActivity. Long-press selection
 * opens a contextual action mode whose delete and leave actions collect chattype 4 rooms into a
 * confirmation dialog and call XmppManager; delete also removes local rows in one provider batch.
 */
package com.dorvatec.footballfan.fragments;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.ContactActivity;
import com.dorvatec.footballfan.GroupAddUserActivity;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.adapters.AvatarListAdapter;
import com.dorvatec.footballfan.adapters.ChatListAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.database.ProviderContract.Conversation;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

	private ListView listView;
	/**
	 * Built in onCreate and attached in onCreateView; onCreate runs first, so the list never
	 * receives a null listener.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	private ChatListAdapter adapter;
	/**
	 * Current nickname prefix; null or "" means no filter (see hasQuery). onCreateLoader reads it
	 * on every restart, so it must be assigned before restartLoader, as applyQuery does.
	 */
	private String query;
    private EmojiTextView emptyText;

    /**
     * Assigned in onCreateActionMode. The modal list starts the action mode before it reports the
     * first checked change, so onItemCheckedStateChanged can use it.
     */
    private MenuItem leaveMenuItem;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		// Every column the list adapter reads must be in this projection, because the CursorLoader
		// returns only these columns.
		String proj[] = {
				"_id",
				"name",
				"nickname",
				"time",
				"latestmessage",
				"unread",
				"message_status",
				"type",
				"chattype",
				"supportteam",
				"opponentteam"};
		String selection = null;
		String[] selectionArgs = null;
		if (hasQuery()) {

			selection = "nickname like ? AND (chattype = ? OR chattype = ? )";
			// The prefix match comes from the trailing wildcard: typing "Jo" gives args ["Jo%",
			// "1", "4"], matching nicknames that start with Jo in chattype 1 or 4 rows. The
			// parentheses keep the nickname test applied to both chattype alternatives.
			selectionArgs = new String[] { query + "%", String.valueOf(1),String.valueOf(4)};
		} else
		{
			selection = "chattype = ? OR chattype = ?";
			selectionArgs = new String[] { String.valueOf(1),String.valueOf(4)};
		}

		// "time DESC" puts the most recent conversation at the top.
		return new CursorLoader(getActivity(),
				Conversation.CONTENT_URI, proj, selection, selectionArgs,
				"time DESC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_conversation, container,
				false);

		// The generic empty view is hidden; empty2 is used instead so it can show the icon span
		// and the search-miss message.
		root.findViewById(R.id.empty).setVisibility(View.GONE);

		listView = (ListView) root.findViewById(R.id.list);

        emptyText=(EmojiTextView)root.findViewById(R.id.empty2);
        emptyText.setVisibility(View.VISIBLE);

        Spannable wordtoSpan = new SpannableString(getActivity().getResources().getString(R.string.no_chat_found));
        Drawable b = getResources().getDrawable(R.drawable.ic_new_chat);
        b.setBounds(0, 0, b.getIntrinsicWidth(), b.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(b, ImageSpan.ALIGN_BASELINE);
        // Replaces the single character at index 38 of the string with the icon. The string
        // resource must be at least 39 characters long, or setSpan throws
        // IndexOutOfBoundsException. onQueryTextChange rebuilds the same span when the search text
        // is cleared.
        wordtoSpan.setSpan(span, 38, 39, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // ic_new_chat is an image icon

        emptyText.setText(wordtoSpan);

		listView.setEmptyView(emptyText);

        listView.setOnItemClickListener(itemClickListener);

        // Modal multiple choice lets a long press start the ActionMode driven by the listener
        // below, instead of only toggling check marks.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        // Spacer header above the first row
        View padding = new View(getActivity());
        padding.setMinimumHeight(10);
        // The spacer is added here, before onActivityCreated sets the adapter. Because of it, list
        // positions are off by one from cursor positions, but clicks and selections use row ids,
        // not positions.
        listView.addHeaderView(padding);

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // hide the toolbar while items are selected
                mode.setTitle(String.valueOf(listView.getCheckedItemCount()));

                // getActivity() is cast to AppCompatActivity, so this fragment must be hosted by
                // one.
                if(((AppCompatActivity) getActivity()).getSupportActionBar()!=null)
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

                //leave option is visible only if every selected item is a room that can still be left
                long[]selected_ids=listView.getCheckedItemIds();

                // Each checked id is re-read from the provider. Leave stays visible only while
                // every found row has chattype 4 and a getChatAvailable result other than 2. The
                // first row that fails hides it and stops the scan. Ids with no row are skipped,
                // and if none are found the item keeps its previous visibility.
                if(selected_ids.length > 0) {
                     for(long s_id:selected_ids) {
                         Cursor cursor = getActivity().getContentResolver().query(
                                 Conversation.CONTENT_URI,
                                 null,
                                 "_id=?",
                                 new String[]{String.valueOf(s_id)},
                                 null);

                         if (cursor.moveToNext()) {
                             //if selected room is one2one return back
                             if(cursor.getInt(cursor.getColumnIndex("chattype"))==4) {
                                 if((DatabaseHelper.getInstance(getActivity()).getChatAvailable(cursor.getString(cursor.getColumnIndex("name"))))!=2){
                                            leaveMenuItem.setVisible(true);
                                 }else{
                                     leaveMenuItem.setVisible(false);
                                     // The cursor is closed before each early return, so no branch
                                     // leaks it.
                                     cursor.close();
                                     return;
                                 }

                             }else{
                                 leaveMenuItem.setVisible(false);
                                 cursor.close();
                                 return;

                             }

                         }
                         cursor.close();
                     }

                }



            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Reuses the chat screen's selection menu and hides the items that have no meaning
                // for whole conversations.
                mode.getMenuInflater().inflate(R.menu.chat_select_context, menu);
                // making chat context menu items invisible
                menu.findItem(R.id.action_reply).setVisible(false);
                menu.findItem(R.id.action_info).setVisible(false);
                menu.findItem(R.id.action_forward).setVisible(false);

                // Conversation operations
				leaveMenuItem = menu.findItem(R.id.action_leave);
                // Leave starts visible and is re-evaluated on each checked change.
                leaveMenuItem.setVisible(true);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The delete and leave helpers read getCheckedItemIds themselves, so they must run
                // before mode.finish(), which clears the selection.
                switch (item.getItemId()) {

                    case R.id.action_delete:

                        deleteSelectedChats();

                        break;

                    case R.id.action_leave:

                        leaveSelectedChats();
                        break;

                    default:
                        return false;
                }
                // Finishing ends the selection right away, even though a confirmation dialog may
                // still be open; the dialogs hold their own copies of the selected data.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Restores the action bar that was hidden when the first item was checked.
                if(((AppCompatActivity) getActivity()).getSupportActionBar()!=null)
                    ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }



        });

		// The button opens ContactActivity to start a new chat.
		FloatingActionButton floatingActionButton = (FloatingActionButton)root.findViewById(R.id.newchat);
        floatingActionButton.setVisibility(View.VISIBLE);

		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(getActivity(), ContactActivity.class);
				startActivity(intent);
			}
		});

		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search item is never
		// installed.
		setHasOptionsMenu(true);

		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// A new handler per tap runs the single-row lookup on a worker thread.
				// onQueryComplete then starts ChatActivity with the row's name and chattype.
				ChatOpenHandler chatOpenHandler = new ChatOpenHandler(getActivity());
				chatOpenHandler.startQuery(0, null, Conversation.CONTENT_URI,
						new String[] { "name",
								"nickname","chattype"},
						"_id = ?",
						new String[] { String.valueOf(id) }, null);
			}
		};

		// Loader 0 starts here but only delivers results once the fragment has started, after
		// onActivityCreated has created the adapter.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter stops using it before the loader closes it.
		adapter.swapCursor(null);
	}

	/**
	 * swapCursor does not close the old cursor; the loader owns and closes cursors it has
	 * delivered.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// Only MainActivity has the tab badge; the drawer host (NavigationDrawerActivity) has none.
		adapter.swapCursor(cursor);

		// Chat Badge
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).updateChatBadge();
	}

	@Override
	public void onCreateOptionsMenu(Menu m, MenuInflater mf) {
		// The shared main menu is inflated, then items that do not apply here are hidden.
		mf.inflate(R.menu.main_menu, m);

		MenuItem searchItem = m.findItem(R.id.action_search);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setOnQueryTextListener(this);
		// This fragment receives both text changes and expand/collapse events, so collapsing the
		// search view can clear the filter.
		MenuItemCompat.setOnActionExpandListener(searchItem, this);

		// customizing search close icon
		ImageView closeView = (ImageView) searchView
				.findViewById(R.id.search_close_btn);
		closeView.setImageResource(R.drawable.ic_search_cross);


		AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

		try {
			// Sets TextView's private cursor drawable field through reflection. If any step
			// throws, the exception is swallowed and the text and hint colours below are not
			// applied either, because they sit in the same try block.
			Field mCursorDrawableRes = TextView.class
					.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(searchTextView,
					R.drawable.cursor_draw_white);

			searchTextView.setTextColor(Color.BLACK);
			searchTextView.setHintTextColor(Color.BLACK);
		} catch (Exception e) {
		}


		MenuItem menuItem = m.findItem(R.id.mail_refresh);

		// Refresh is hidden; the loader already reloads on each resume and each query change.
		menuItem.setVisible(false);

		// Change Name of New Banter to New GroupChat
		MenuItem banterItem = m.findItem(R.id.action_newbanterroom);
		banterItem.setTitle(R.string.menuitem_groupchat);
		// The group chat entry is renamed and then hidden, so onOptionsItemSelected only reaches
		// it if another caller makes it visible.
		banterItem.setVisible(false);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_newbanterroom) {

			startActivity(new Intent(getActivity(), GroupAddUserActivity.class));

			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submit applies the same filter that onQueryTextChange already applied; restarting the
		// loader with the same text only reloads it.
		applyQuery(query);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the search view expand.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {

		// Blank or whitespace-only text shows the no-chats message with its icon, while any other
		// text shows the search-miss message. The untrimmed text is still passed to applyQuery
		// below.
		if(query.trim().length()>0)
            emptyText.setText(getString(R.string.wrong_chat_search));
		else {
            Spannable wordtoSpan = new SpannableString(getActivity().getResources().getString(R.string.no_chat_found));
            Drawable b = getResources().getDrawable(R.drawable.ic_new_chat);
            b.setBounds(0, 0, b.getIntrinsicWidth(), b.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(b, ImageSpan.ALIGN_BASELINE);
            wordtoSpan.setSpan(span, 38, 39, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // ic_new_chat is an image icon
            emptyText.setText(wordtoSpan);
        }

        applyQuery(query);
		return true;

	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Restarts the loader only if a filter is active, so collapsing an unused search view
		// causes no reload.
		if (hasQuery())
			applyQuery(null);
		return true;
	}

	private boolean hasQuery() {
		// Both null and "" mean no filter, so onCreateLoader uses the unfiltered selection.
		return query != null && !query.equals("");
	}

	private void applyQuery(String query) {
		this.query = query;
		// restartLoader discards the current load and calls onCreateLoader again, which reads the
		// new query field.
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * AsyncQueryHandler runs startQuery on a worker thread and calls onQueryComplete on the thread
	 * that created it, here the UI thread, so starting an activity there is allowed.
	 */
	private final class ChatOpenHandler extends AsyncQueryHandler {

		private Activity activity;

		public ChatOpenHandler(Activity context) {
			super(context.getContentResolver());
			this.activity = context;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor c) {
			// No row means the conversation was removed between the tap and the query; the cursor
			// is closed and nothing opens.
			if (c.moveToFirst()) {

				String to = c.getString(c
						.getColumnIndex("name"));
                int chat_type=c.getInt(c.getColumnIndex("chattype"));

				String displayName = c.getString(c
						.getColumnIndex("nickname"));

				// All needed values are copied out first, so the cursor can be closed before the
				// activity starts.
				c.close();

				Intent intent = new Intent(activity, ChatActivity.class);
				intent.putExtra("com.dorvatec.footballfan.To", to);
                intent.putExtra("com.dorvatec.footballfan.chattype",chat_type);

				activity.startActivity(intent);
			} else {
				c.close();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts with no cursor and gets one from onLoadFinished.
		adapter = new ChatListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume clears the search filter and reloads, so the list reflects changes made in
		// other screens.
		applyQuery(null);
	}


    //leave group dialog and execute the background operation
    //delete it from the conversation list
    public void deleteSelectedChats(){
        // Ids are read before the action mode finishes, because finishing clears the checked
        // state.
        long[]selected_ids=listView.getCheckedItemIds();

        // The operations are gathered first and applied in one applyBatch call: right away when no
        // room needs confirming, otherwise only after the dialog's Yes.
        final ArrayList<ContentProviderOperation> ops =new ArrayList<ContentProviderOperation>();
        final List<CountryInfo> selected=new ArrayList<CountryInfo>();

        // Per id: a chattype 4 row adds room entries and a contact delete; a found row adds a
        // message delete by its name; and a delete of the conversation row by _id is always added,
        // even when the lookup returned no row.
        for(long s_id:selected_ids){

            Cursor cursor = getActivity().getContentResolver().query(
                    Conversation.CONTENT_URI,
                    null,
                    "_id=?",
                    new String[]{String.valueOf(s_id)},
                    null);

            if (cursor.moveToNext()) {

                //group chats are listed in the dialog and their contact entry is removed
                if(cursor.getInt(cursor.getColumnIndex("chattype")) == 4)
                {



                        // An availability of 1 expands the entry into the rooms returned by
                        // getRoomsForUser for the current user. Any other value adds one entry,
                        // with the nickname, the name as jid, and selected false.
                        if(DatabaseHelper.getInstance(getActivity()).getChatAvailable(cursor.getString(cursor.getColumnIndex("name")))==
                                1)
                            selected.addAll(DatabaseHelper.getInstance(getActivity()).getRoomsForUser(
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    AppPreferences.getUsername(getActivity())+"@chat.service.example"));
                        else{
                            selected.add(new CountryInfo(DatabaseHelper.getInstance(getActivity()).getNickname(cursor.getString(cursor.getColumnIndex("name"))), cursor.getString(cursor.getColumnIndex("name")), false));

                        }



                    // Contact and message rows are matched by the conversation's name column,
                    // which is stored as jid in those tables.
                    ops.add(ContentProviderOperation.newDelete(ProviderContract.Contact.CONTENT_URI)
                            .withSelection("jid =? ",
                                    new String[]{cursor.getString(cursor.getColumnIndex("name"))}).build());

                }

                ops.add(ContentProviderOperation.newDelete(ProviderContract.Message.CONTENT_URI)
                        .withSelection("jid =? ",
                                new String[]{cursor.getString(cursor.getColumnIndex("name"))}).build());

            }
            cursor.close();

            // Built from s_id rather than the cursor, so it is added even after the cursor is
            // closed.
            ops.add(ContentProviderOperation.newDelete(ProviderContract.Conversation.CONTENT_URI)
                    .withSelection("_id =? ",
                            new String[]{String.valueOf(s_id)}).build());

        }

        // An empty list means no chattype 4 rows were found, so no dialog is shown.
        if(selected.size()>0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.close_leave_group_msg);

            builder.setAdapter(new AvatarListAdapter(getActivity(), selected),null);


            // Yes is the only path that applies the batch when rooms were listed; No discards the
            // queued operations.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    //send XMPP
                    try {



                        // Each entry's isSelected flag chooses between leaveRoom (false) and
                        // deleteRoom (true). The boolean true marks this as the delete flow, and
                        // the last argument is whether getChatAvailable returns 2 for that jid.
                        for (int i = 0; i < selected.size(); i++) {
                            if (!selected.get(i).isSelected())

                                XmppManager.getInstance(getActivity()).leaveRoom(
                                        selected.get(i).getJid(), 4,true,
                                        (DatabaseHelper.getInstance(getActivity()).getChatAvailable(
                                                selected.get(i).getJid())==2));
                            else

                                XmppManager.getInstance(getActivity()).deleteRoom(
                                        selected.get(i).getJid(), 4,true,
                                        (DatabaseHelper.getInstance(getActivity()).getChatAvailable(
                                                selected.get(i).getJid()) == 2));

                        }


                        // The batch runs after the XMPP loop in the same try, so an exception in
                        // the loop skips every local deletion.
                        getActivity().getContentResolver()
                                .applyBatch("com.dorvatec.footballfan.provider", ops);

                    } catch (Exception e) {

                    }

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });


            // The dialog is non-blocking, so this method returns before the user answers.
            builder.create().show();

        } else{
        // No rooms to confirm, so the local deletions run immediately and any provider failure is
        // ignored.
        try {
            getActivity().getContentResolver()
                    .applyBatch("com.dorvatec.footballfan.provider", ops);
        }catch(Exception e){}
    }
    }


    //leave group dialog and execute the background operation
    public void leaveSelectedChats(){

        // Reads the same checked ids as deleteSelectedChats, and must also run before the action
        // mode finishes.
        long[]selected_ids=listView.getCheckedItemIds();

        final List<CountryInfo> selected=new ArrayList<CountryInfo>();

        for(long s_id:selected_ids){

            // Only rows with chattype 4 contribute entries. Rows with other chattypes and missing
            // ids add nothing, and no local rows are deleted in this flow.
            Cursor cursor = getActivity().getContentResolver().query(
                    Conversation.CONTENT_URI,
                    null,
                    "_id=?",
                    new String[]{String.valueOf(s_id)},
                    null);

            //only group chats are listed in the dialog
            if (cursor.moveToNext() && cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {

                    // Same expansion rule as in deleteSelectedChats: an availability of 1 lists
                    // the user's rooms, and any other value lists the single room.
                    if(DatabaseHelper.getInstance(getActivity()).getChatAvailable(cursor.getString(cursor.getColumnIndex("name")))==
                            1){
                        selected.addAll(DatabaseHelper.getInstance(getActivity()).getRoomsForUser(
                                cursor.getString(cursor.getColumnIndex("name")),
                                AppPreferences.getUsername(getActivity())+"@chat.service.example"));
                    }else{
                        selected.add(new CountryInfo(DatabaseHelper.getInstance(getActivity()).getNickname(cursor.getString(cursor.getColumnIndex("name")))
                                , cursor.getString(cursor.getColumnIndex("name")), false));

                    }

            }
            cursor.close();
        }

        // With nothing eligible selected, the leave action does nothing.
        if(selected.size()>0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.leave_group_message);

            builder.setAdapter(new AvatarListAdapter(getActivity(), selected),null);

            builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    //send XMPP
                    try {



                        // Same calls as the delete flow but with false as the third argument.
                        // Failures are swallowed, and no local rows are removed here.
                        for (int i = 0; i < selected.size(); i++) {
                            if (!selected.get(i).isSelected())

                                XmppManager.getInstance(getActivity()).leaveRoom(
                                        selected.get(i).getJid(), 4,false,
                                        (DatabaseHelper.getInstance(getActivity()).getChatAvailable(
                                                selected.get(i).getJid())==2));
                            else

                                XmppManager.getInstance(getActivity()).deleteRoom(
                                        selected.get(i).getJid(), 4,false,
                                        (DatabaseHelper.getInstance(getActivity()).getChatAvailable(
                                                selected.get(i).getJid()) == 2));

                        }

                    } catch (Exception e) {

                    }

                }
            });
            builder.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });


            builder.create().show();


        }
    }
}
