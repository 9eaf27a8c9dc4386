/*
 * Shows phone contacts from a cursor, binding app users and non-users differently, and supplies
 * alphabet sections for fast scrolling. newView inflates contact_list_item and stores a
 * ContactViewHolder as the tag. bindView reads that holder and fills the row from the cursor's
 * hasapp, jid, status and nickname columns. App users get a profile image, a name and a status
 * line; other contacts get a placeholder image, their nickname and an invite button that sends an
 * SMS.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

public class ContactCursorAdapter2 extends CursorAdapter implements SectionIndexer {

    private AlphabetIndexer indexer;


    protected Context context;


    public ContactCursorAdapter2(Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.context = context;

    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {


        ContactViewHolder holder = (ContactViewHolder) row.getTag();


        // contacts that already use the app show their profile, others get an invite button
        int isAppContact = cursor.getInt(cursor.getColumnIndex("hasapp"));
        // Only a value of exactly 1 counts as an app user; any other value, including 0, falls to
        // the invite branch.
        if (isAppContact == 1) {

            if (cursor.getString(cursor.getColumnIndex("jid")) != null) {

                String mName = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("jid")));

                ProfileImageUtils.loadProfileImage(context, cursor.getString(cursor.getColumnIndex("jid")), holder.avatarView);


                if (mName != null) {
                    holder.nameView.setText(mName);
                } else {
                    // Without a saved contact name, the part of the jid before '@' is passed to
                    // AppUtils.identity, e.g. "12345@server" gives "12345".
                    String nu = cursor.getString(cursor.getColumnIndex("jid"));

                    String[] separated = nu.split("@");


                    holder.nameView.setText(AppUtils.identity(separated[0]));
                }


                // A null or empty status falls back to the default_status string, so a recycled
                // row never keeps the previous contact's status.
                if (cursor.getString(cursor.getColumnIndex("status")) != null && !cursor.getString(cursor.getColumnIndex("status")).equals(""))
                    holder.statusView.setText(cursor.getString(cursor.getColumnIndex("status")));
                else
                    holder.statusView.setText(this.context.getString(R.string.default_status));

                // Hidden here because a recycled row may come from a non-user whose row showed the
                // button.
                holder.inviteButton.setVisibility(View.GONE);
                String slotid = cursor.getString(cursor.getColumnIndex("jid"));

            }

        }else
        {
            if (cursor.getString(cursor.getColumnIndex("jid")) != null)
            {

                holder.avatarView.setImageResource(R.drawable.per_contacts);
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                holder.nameView.setText(cursor.getString(cursor.getColumnIndex("nickname")));
                holder.inviteButton.setVisibility(View.VISIBLE);
                holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The jid is read from the button's tag at click time, because the cursor
                        // has moved on by then; the part before '@' is used as the phone number.
                        String taggedJid = v.getTag().toString();
                        String[] jidParts = taggedJid.split("@");
                        String phoneNumber = jidParts[0];
                        String message = "Check out this cool app called \"Football Fan\". I use it for Football banters, post my Football stories, find fans nearby, Football news from around the world, chats, group chats and share messages, pictures and videos with Fans of Football teams worldwide.\n\nGet it free for your iPhone at: \nhttps://ios.example/app\nGet it free for your Android phone at: \nhttps://android.example/app";
                        AppUtils.sendSms(ContactCursorAdapter2.this.context, phoneNumber, message);


                    }
                });
                String id = cursor.getString(cursor.getColumnIndex("jid"));
                // Setting the tag on every bind keeps a recycled button pointing at the current
                // contact.
                holder.inviteButton.setTag(id);
                // For non-users the status line shows the bare number from the jid instead of a
                // status.
                holder.statusView.setText(cursor.getString(cursor.getColumnIndex("jid")).split("@")[0]);


            }



        }
    }

    @Override
    public int getPositionForSection(int i) {
        return indexer.getPositionForSection(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        return indexer.getSectionForPosition(i);
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_list_item, viewGroup, false);


        ContactViewHolder holder=new ContactViewHolder();
        holder.nameView=view.findViewById(R.id.tv_nickname);
        holder.statusView=view.findViewById(R.id.tv_status);
        holder.avatarView=view.findViewById(R.id.contact_avatar);
        holder.inviteButton=view.findViewById(R.id.tv_invite);
        view.setTag(holder);

        return view;
    }


    @Override
    public Cursor swapCursor(Cursor cursor) {

        if (cursor != null) {
            // The indexer maps the first letter of each nickname to a position, with '#' as the
            // first section. It is created only here, so the three section methods need a non-null
            // cursor to have been swapped in first.
            indexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("nickname"), "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        }
        return super.swapCursor(cursor);
    }


    public static class ContactViewHolder {
        TextView nameView;
        EmojiTextView statusView;
        ImageView avatarView;
        Button inviteButton;


    }
}
