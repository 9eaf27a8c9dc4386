package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Adapter class to handle the chat list
 */
public class ChatListAdapter extends ResourceCursorAdapter {

    private Context context;
    private int textColor;
    private int subTextColor;
    private DateFormat timeFormat;
    private DateFormat dateFormat;

    XmppManager database;


    Cursor cursor;

    public ChatListAdapter(Context context, Cursor c) {
        super(context, R.layout.chat_list_item, c, 0);
        this.cursor = c;

        // Reads the theme's primary text colour once. The colour falls back to 0 if the theme does
        // not define it. The TypedArray must be recycled after use.
        final TypedArray array = context.obtainStyledAttributes(new int[]{
                android.R.attr.textColorPrimary
        });
        textColor = array.getColor(0, 0);
        array.recycle();
        subTextColor = context.getResources().getColor(R.color.sub_text_color);
        // Both formats use the default locale and time zone, e.g. "09:30" for today and "dd MMM
        // yyyy HH:mm" for other days.
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
        this.context = context;
        database = XmppManager.getInstance(context);
    }

    /**
     * Same calendar day gives the time only. One day earlier in the same year gives "Yesterday".
     * Anything else gives the full date and time. DAY_OF_YEAR is compared only when both times
     * fall in the same year.
     */
    private String formatActivityTime(long time) {
        final Calendar last = Calendar.getInstance();
        last.setTimeInMillis(time);
        final Calendar current = Calendar.getInstance();
        final int currentDay = current.get(Calendar.DAY_OF_YEAR);
        final int lastDay = last.get(Calendar.DAY_OF_YEAR);
        final boolean sameYear = current.get(Calendar.YEAR) == last.get(Calendar.YEAR);
        if (sameYear && currentDay == lastDay) {
            return timeFormat.format(new Date(time));
        } else if (sameYear && currentDay - lastDay == 1) {
            return "Yesterday";
        } else if (sameYear) {
            return dateFormat.format(new Date(time));
        } else {
            return dateFormat.format(new Date(time));
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ChatViewHolder viewHolder = (ChatViewHolder) view.getTag();

        // Rows whose "name" has contact type 4 show the nickname, a fixed group avatar and a fan
        // count. All other rows show the contact's avatar and name.
        if (DatabaseHelper.getInstance(context).getContactType(cursor.getString(cursor.getColumnIndex("name"))) == 4) {

            viewHolder.nickname.setText(cursor.getString(cursor.getColumnIndex("nickname")));
            viewHolder.avatar.setImageResource(R.drawable.empty_group_avtar);
            if (DatabaseHelper.getInstance(this.context).isChatAvailable(cursor.getString(cursor.getColumnIndex("name")))) {
                try {
                    viewHolder.fan.setVisibility(View.VISIBLE);
                    // A count of 1 shows "Fan: 1". Larger counts show "Fans: " with the compact
                    // number format. A count of 0 leaves the text empty. Lookup exceptions are
                    // logged and the rest of the row still binds.
                    if (DatabaseHelper.getInstance(this.context).getFanCount(cursor.getString(cursor.getColumnIndex("name"))) != 0) {
                        if (DatabaseHelper.getInstance(this.context).getFanCount(cursor.getString(cursor.getColumnIndex("name"))) == 1) {
                            viewHolder.fan.setText("Fan: " + DatabaseHelper.getInstance(this.context).getFanCount(cursor.getString(cursor.getColumnIndex("name"))));
                        } else {
                            viewHolder.fan.setText("Fans: " + AppUtils.formatCompactNumber(DatabaseHelper.getInstance(this.context).getFanCount(cursor.getString(cursor.getColumnIndex("name")))));
                        }
                    } else {
                        viewHolder.fan.setText("");
                    }
                    viewHolder.fan.setTextColor(textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                viewHolder.fan.setVisibility(View.GONE);
            }


        } else {
            viewHolder.fan.setVisibility(View.GONE);
            String contactName = DatabaseHelper.getInstance(context).getContactName(cursor.getString(cursor.getColumnIndex("name")));

            ProfileImageUtils.loadProfileImage(context, cursor.getString(cursor.getColumnIndex("name")), viewHolder.avatar);
            if (contactName != null) {
                viewHolder.nickname.setText(contactName);
            } else {

                // With no stored contact name, the jid's part before "@" is passed through
                // AppUtils.identity.
                viewHolder.nickname.setText(AppUtils.identity(cursor.getString(cursor.getColumnIndex("name")).split("@")[0]));


            }

        }
        // The join button is never shown in this list. It is still hidden on every bind because
        // rows are recycled.
        viewHolder.joinButton.setVisibility(View.GONE);
        viewHolder.message.setText(cursor.getString(cursor.getColumnIndex("latestmessage")));
        viewHolder.date.setText("Last Activity: " + formatActivityTime(cursor.getLong(cursor.getColumnIndex("time"))));
        final int unread = cursor.getInt(cursor.getColumnIndex("unread"));
        // Unread rows show the count badge and use the primary colour. Read rows hide the badge
        // and use the sub colour. Both branches set all three views so a recycled row does not
        // keep old state.
        if (unread == 0) {
            viewHolder.unreadCount.setVisibility(View.GONE);
            viewHolder.date.setTextColor(subTextColor);
            viewHolder.message.setTextColor(subTextColor);
        } else {
            viewHolder.unreadCount.setText(String.valueOf(unread));
            viewHolder.unreadCount.setVisibility(View.VISIBLE);
            viewHolder.date.setTextColor(textColor);
            viewHolder.message.setTextColor(textColor);
        }
        // Records this row's cursor position on the message view.
        viewHolder.message.setTag(cursor.getPosition());

        // The mute icon is shown only when getMute returns 1.
        if (DatabaseHelper.getInstance(context).getMute(cursor.getString(cursor.getColumnIndex("name"))) == 1) {
            viewHolder.mute.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mute.setVisibility(View.GONE);
        }
        if (cursor.getInt(cursor.getColumnIndex("type")) == 2) {
            viewHolder.messageStatus.setVisibility(View.VISIBLE);
            int msgStatus = cursor.getInt(cursor.getColumnIndex("message_status"));
            if (msgStatus == 0 || msgStatus == 4)
                viewHolder.messageStatus.setBackgroundResource(R.drawable.ic_msg_clock);
            else if (msgStatus == 1)
                viewHolder.messageStatus.setBackgroundResource(R.drawable.msg_status_server_receive);
            else if (msgStatus == 2)
                viewHolder.messageStatus.setBackgroundResource(R.drawable.msg_status_client_received);
            else if (msgStatus == 3)
                viewHolder.messageStatus.setBackgroundResource(R.drawable.msg_status_client_read);

        } else {
            viewHolder.messageStatus.setVisibility(View.GONE);
        }
        viewHolder.messageStatus.setVisibility(View.GONE);

    }

    @Override
    public int getViewTypeCount() {
        if (getCount() != 0)
            return getCount();
        else
            return 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        ChatViewHolder viewHolder = new ChatViewHolder();
        viewHolder.nickname = (EmojiTextView) view.findViewById(R.id.tv_nickname);
        viewHolder.message = (EmojiTextView) view.findViewById(R.id.tv_message);
        viewHolder.date = (TextView) view.findViewById(R.id.tv_date);
        viewHolder.fan = (TextView) view.findViewById(R.id.tv_fan);
        viewHolder.unreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
        viewHolder.avatar = (ImageView) view.findViewById(R.id.conver_avatar);
        viewHolder.messageStatus = (ImageView) view.findViewById(R.id.msgstatus);
        viewHolder.mute = (AppCompatImageView) view.findViewById(R.id.mute);
        viewHolder.joinButton = (Button) view.findViewById(R.id.joinbanter);
        view.setTag(viewHolder);

        return view;
    }

    static class ChatViewHolder {
        EmojiTextView nickname;
        EmojiTextView message;
        TextView date;
        TextView fan;
        TextView unreadCount;
        ImageView avatar;
        ImageView messageStatus;
        AppCompatImageView mute;
        Button joinButton;
    }
}
