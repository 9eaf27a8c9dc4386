/*
 * Lists per-recipient delivery and seen times for a message. Each row holds a name, a fixed avatar
 * and two timestamps read from the cursor. Names come from the contact name stored in
 * DatabaseHelper, falling back to the local part of the jid. The time formats are chosen once, in
 * the constructor, from the device's 24-hour setting.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageCursorAdapter extends ResourceCursorAdapter {


    private Context context;
    Cursor cursor;
    /**
     * Only types 2 and 4 set the name; for any other type the name view keeps whatever text it
     * already had.
     */
    int chatType;
    private DateFormat timeFormat;
    private DateFormat dateFormat;


    public MessageCursorAdapter(Context context, Cursor c, int chatType) {
        super(context, R.layout.messageinfo_list, c, 0);
        this.cursor = c;
        this.context = context;
        this.chatType = chatType;

        new android.text.format.DateFormat();
        // The time-only format follows the device setting, for example "14:05" in 24-hour mode or
        // "02:05 PM" otherwise.
        timeFormat = android.text.format.DateFormat.is24HourFormat(context) ? new SimpleDateFormat("HH:mm")
                : new SimpleDateFormat("hh:mm a");

        dateFormat = new SimpleDateFormat("MMM dd yyyy hh:mm a");

    }

    /**
     * Returns "Today, " plus the time when the timestamp falls on the current calendar day of the
     * current year. Every other case, including the day-difference check, uses the full "MMM dd
     * yyyy hh:mm a" form, such as "Mar 04 2021 02:05 PM".
     */
    public String formatTime(long millis) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return "Today, " + timeFormat.format(new Date(millis));
        } else if (now.get(Calendar.DATE) - cal.get(Calendar.DATE) == 1) {
            return dateFormat.format(new Date(millis)).toString();
        } else if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return dateFormat.format(new Date(millis)).toString();
        } else {
            return dateFormat.format(new Date(millis)).toString();
        }
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final MessageViewHolder holder = (MessageViewHolder) view.getTag();
        holder.avatar.setImageResource(R.drawable.ic_settings_profile);
        if (chatType == 2) {
            if (DatabaseHelper.getInstance(context).getContactName(cursor.getString(cursor.getColumnIndex("jid"))) == null) {
                // With no stored contact name, the part of the jid before "@" is shown, so
                // "alice@host" becomes "alice".
                holder.name.setText(cursor.getString(cursor.getColumnIndex("jid")).split("@")[0]);
            } else {
                holder.name.setText(DatabaseHelper.getInstance(context).getContactName(cursor.getString(cursor.getColumnIndex("jid"))));
            }
        } else if (chatType == 4) {
            // In chat type 4, the row whose jid local part equals the logged-in username is shown
            // with an empty name.
            if (!cursor.getString(cursor.getColumnIndex("jid")).split("@")[0].equals(com.dorvatec.footballfan.utils.AppPreferences.getUsername(context))) {
                if (DatabaseHelper.getInstance(context).getContactName(cursor.getString(cursor.getColumnIndex("jid"))) == null) {
                    holder.name.setText(cursor.getString(cursor.getColumnIndex("jid")).split("@")[0]);
                } else {
                    holder.name.setText(DatabaseHelper.getInstance(context).getContactName(cursor.getString(cursor.getColumnIndex("jid"))));
                }
            } else {
                holder.name.setText("");
            }
        }
        // A stored 0 means the message has not been delivered yet, so "-" is shown instead of a
        // time.
        if (cursor.getLong(cursor.getColumnIndex("deliver_time")) != 0) {
            holder.deliverTime.setText(formatTime(cursor.getLong(cursor.getColumnIndex("deliver_time"))));
        } else {
            holder.deliverTime.setText("-");
        }

        // Same convention as delivery: 0 means not seen yet.
        if (cursor.getLong(cursor.getColumnIndex("seen_time")) != 0) {
            holder.seenTime.setText(formatTime(cursor.getLong(cursor.getColumnIndex("seen_time"))));
        } else {
            holder.seenTime.setText("-");
        }

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // bindView reads these cached views from the tag, so rows must be created here.
        View result = super.newView(context, cursor, parent);
        MessageViewHolder holder = new MessageViewHolder();
        holder.name = (EmojiTextView) result.findViewById(R.id.tv_nickname);
        holder.avatar = (ImageView) result.findViewById(R.id.conver_avatar);
        holder.deliverTime = (TextView) result.findViewById(R.id.delivertime);
        holder.seenTime = (TextView) result.findViewById(R.id.seentime);
        result.setTag(holder);

        return result;
    }

    static class MessageViewHolder {
        EmojiTextView name;
        TextView deliverTime, seenTime;
        ImageView avatar;
    }

}
