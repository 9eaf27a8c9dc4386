/*
 * Binds each row of a banter cursor to a list item. newView inflates the row layout and caches its
 * child views in a BanterViewHolder stored as the view's tag. bindView, which the cursor adapter
 * calls for each row including recycled views, reads that holder back and fills it. Details beyond
 * the cursor columns, such as chat availability, join permission, team logos, fan count and the
 * mute flag, come from the DatabaseHelper singleton, keyed by the row's "name" column or by team
 * id. Colours and date formats are resolved once in the constructor and shared by all rows.
 */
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

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BanterAdapter extends ResourceCursorAdapter {
    private static final String TAG = "c";

    /**
     * Colour taken from the theme's textColorPrimary. It is used for the fan text and for the date
     * and message text of rows with unread messages.
     */
    private int primaryTextColor;
    /**
     * Muted colour for the date and message text of rows whose unread count is zero.
     */
    private int subTextColor;

    /**
     * Created once and reused for every row. SimpleDateFormat formats in the default locale and
     * time zone.
     */
    private DateFormat timeFormat;
    private DateFormat dateTimeFormat;

    /**
     * Context kept from construction. bindView uses it for database and Glide calls, except for
     * the mute lookup, which uses the context passed to bindView.
     */
    private Context context;

    public BanterAdapter(Context context, Cursor c) {
        super(context, R.layout.banter_list_item, c, 0);

        // Resolves the theme attribute into a colour, falling back to 0 (transparent) if it is
        // absent. The TypedArray must be recycled once read.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        primaryTextColor = array.getColor(0, 0);
        array.recycle();

        subTextColor = context.getResources().getColor(R.color.sub_text_color);

        timeFormat = new SimpleDateFormat("HH:mm");
        dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");

        this.context = context;

    }

    /**
     * Turns an epoch-millisecond time into a label by comparing calendar days in the default time
     * zone. A time earlier today gives only the clock, e.g. "09:05". Any time on the previous
     * calendar day gives "Yesterday". Every other date gives the full "dd MMM yyyy HH:mm" form,
     * e.g. "03 Mar 2019 09:05".
     */
    private String formatLastActivity(long time) {
        String lastSeen;
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // Stepping a fresh calendar back one DATE unit handles month and year rollovers, so on 1
        // January "yesterday" is 31 December of the previous year.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        if (isSameDay(now, messageDate)) {
            lastSeen = timeFormat.format(new Date(time));
        } else if (isSameDay(yesterday, messageDate)) {
            lastSeen = "Yesterday";
        } else if (now.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR)) {
            lastSeen = dateTimeFormat.format(new Date(time));
        } else {
            lastSeen = dateTimeFormat.format(new Date(time));
        }

        return lastSeen;
    }

    /**
     * Two times match only when both year and day-of-year agree, whatever the hour. The year check
     * is needed because the same day number occurs in every year.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void bindView(View view, Context _context, Cursor c) {
        // Reads the holder attached in newView, so child views are not searched again on each
        // bind.
        BanterViewHolder holder = (BanterViewHolder) view.getTag();
        int chatAvailable = DatabaseHelper.getInstance(this.context).getChatAvailable(c.getString(c.getColumnIndex("name")));
        int canJoin = DatabaseHelper.getInstance(this.context).getCanJoin(c.getString(c.getColumnIndex("name")));
        // Team id 0 means no supporting team. Both that case and a team with no stored logo first
        // give Glide a null load, which cancels any earlier request on this recycled view so a
        // late logo from its previous row cannot replace the default team icon set next.
        if (c.getInt(c.getColumnIndex("supportteam")) != 0) {
            if (DatabaseHelper.getInstance(this.context).getTeamLogo(c.getInt(c.getColumnIndex("supportteam"))) != null) {
                com.bumptech.glide.Glide.with(this.context)
                        .load(DatabaseHelper.getInstance(this.context).getTeamLogo(c.getInt(c.getColumnIndex("supportteam"))))
                        .into(holder.avatarView);
            } else {
                com.bumptech.glide.Glide.with(this.context).load((String) null).into(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.ic_setting_team);

            }
        } else {
            com.bumptech.glide.Glide.with(this.context).load((String) null).into(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.ic_setting_team);

        }
        // Same logo choice as above, applied to the opponent team and the second image view.
        if (c.getInt(c.getColumnIndex("opponentteam")) != 0) {
            if (DatabaseHelper.getInstance(this.context).getTeamLogo(c.getInt(c.getColumnIndex("opponentteam"))) != null) {
                com.bumptech.glide.Glide.with(this.context)
                        .load(DatabaseHelper.getInstance(this.context).getTeamLogo(c.getInt(c.getColumnIndex("opponentteam"))))
                        .into(holder.opponentAvatarView);
            } else {
                com.bumptech.glide.Glide.with(this.context).load((String) null).into(holder.opponentAvatarView);
                holder.opponentAvatarView.setImageResource(R.drawable.ic_setting_team);
            }
        } else {
            com.bumptech.glide.Glide.with(this.context).load((String) null).into(holder.opponentAvatarView);
            holder.opponentAvatarView.setImageResource(R.drawable.ic_setting_team);

        }

        holder.nicknameView.setText(c.getString(c.getColumnIndex("nickname")));
        if (canJoin == 1 && chatAvailable == 2) {
            holder.joinButton.setVisibility(View.VISIBLE);
        } else {
            holder.joinButton.setVisibility(View.GONE);
        }
        holder.joinButton.setVisibility(View.GONE);

        holder.messageView.setText(c.getString(c.getColumnIndex("latestmessage")));

        holder.dateView.setText("Last Activity: " + formatLastActivity(c.getLong(c.getColumnIndex("time"))));

          // Fan text is set only for chats the database reports as available, otherwise the view
          // is hidden. A count of exactly 1 gives "Fan: 1", any other non-zero count gives "Fans:
          // " plus the compact-formatted number, and zero gives empty text. Each branch queries
          // getFanCount again.
          if (DatabaseHelper.getInstance(this.context).isChatAvailable(c.getString(c.getColumnIndex("name")))) {
              try {
                  holder.fanView.setVisibility(View.VISIBLE);
                  String message = "";
                  if (DatabaseHelper.getInstance(this.context).getFanCount(c.getString(c.getColumnIndex("name"))) != 0) {


                      if (DatabaseHelper.getInstance(this.context).getFanCount(c.getString(c.getColumnIndex("name"))) == 1) {
                          message = "Fan: " + DatabaseHelper.getInstance(this.context).getFanCount(c.getString(c.getColumnIndex("name")));
                      } else {
                          message = "Fans: " + AppUtils.formatCompactNumber(DatabaseHelper.getInstance(this.context).getFanCount(c.getString(c.getColumnIndex("name"))));
                      }
                  } else {
                      message = "";
                  }

                  holder.fanView.setText(message);
                  holder.fanView.setTextColor(primaryTextColor);
              } catch (Exception e) {
                  e.printStackTrace();
              }
          } else {
              holder.fanView.setVisibility(View.GONE);
          }

        // Both branches set the date and message colours because a recycled view keeps the colours
        // of the row it last showed. For example, a row with 3 unread shows the badge "3" in the
        // primary colour, and a later row with 0 unread hides the badge and switches to the muted
        // colour.
        int unread = c.getInt(c.getColumnIndex("unread"));
        if (unread == 0) {
            holder.unreadCountView.setVisibility(View.GONE);
            holder.dateView.setTextColor(subTextColor);
            holder.messageView.setTextColor(subTextColor);
        } else {
            holder.unreadCountView.setText(String.valueOf(unread));
            holder.unreadCountView.setVisibility(View.VISIBLE);
            holder.dateView.setTextColor(primaryTextColor);
            holder.messageView.setTextColor(primaryTextColor);

        }

        holder.messageView.setTag(c.getPosition());

        // A mute value of exactly 1 shows the mute icon. Any other value hides it.
        if (DatabaseHelper.getInstance(_context).getMute(c.getString(c.getColumnIndex("name"))) == 1) {
            holder.muteView.setVisibility(View.VISIBLE);
        } else {
            holder.muteView.setVisibility(View.GONE);
        }

        // For type 2 rows, message_status chooses the status drawable: 0 or 4 the clock, 1
        // server-received, 2 client-received and 3 read. Any other value leaves the background
        // from the view's previous row.
        if (c.getInt(c.getColumnIndex("type")) == 2) {
            holder.statusView.setVisibility(View.VISIBLE);
            int status = c.getInt(c.getColumnIndex("message_status"));

            if (status == 0 || status == 4) {
                holder.statusView.setBackgroundResource(R.drawable.ic_msg_clock);
            } else if (status == 1) {
                holder.statusView.setBackgroundResource(R.drawable.msg_status_server_receive);
            } else if (status == 2) {
                holder.statusView.setBackgroundResource(R.drawable.msg_status_client_received);
            } else if (status == 3) {
                holder.statusView.setBackgroundResource(R.drawable.msg_status_client_read);
            }
        }
       holder.statusView.setVisibility(View.GONE);


    }

    @Override
    public int getViewTypeCount() {
        return getCount() != 0 ? getCount() : 1;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = super.newView(context, c, parent);
        BanterViewHolder holder = new BanterViewHolder();

        holder.nicknameView = (EmojiTextView) view.findViewById(R.id.tv_nickname);
        holder.messageView = (EmojiTextView) view.findViewById(R.id.tv_message);
        holder.dateView = (TextView) view.findViewById(R.id.tv_date);
        holder.fanView = (TextView) view.findViewById(R.id.tv_fan);
        holder.unreadCountView = (TextView) view.findViewById(R.id.tv_unread_count);
        holder.avatarView = (ImageView) view.findViewById(R.id.conver_avatar);
        holder.opponentAvatarView = (ImageView) view.findViewById(R.id.conver_avatar2);
        holder.statusView = (ImageView) view.findViewById(R.id.msgstatus);
        holder.muteView = (AppCompatImageView) view.findViewById(R.id.mute);
        holder.joinButton = (Button) view.findViewById(R.id.joinbanter);
        view.setTag(holder);
        return view;
    }

    /**
     * Per-row cache of child views, so binding does not repeat findViewById lookups.
     */
    static class BanterViewHolder {
        EmojiTextView nicknameView;
        EmojiTextView messageView;
        TextView dateView;
        TextView fanView;
        TextView unreadCountView;
        ImageView avatarView;
        ImageView opponentAvatarView;
        ImageView statusView;
        AppCompatImageView muteView;
        Button joinButton;

    }
}
