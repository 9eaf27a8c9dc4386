/*
 * Shows a chat conversation stored in a database cursor as a list of message rows, each drawn by a
 * view class chosen from the row's "type" column. newView asks BaseMessageView.create for a view
 * matching that type, and getItemViewType maps type values 1 to 13 onto view types 0 to 12 so the
 * list only reuses a view for a row of the same type. bindView sends each row to one bind method
 * per pair of type values, which fills the sender header, preview, caption and status tint. It
 * then runs updateDownloadState for highlight, progress text and layout, and bindMessageTime for
 * the time and a date header found by peeking at the previous row. Finally it may call
 * XmppManager.sendChatMessage for the row. The adapter's context, its two date formatters and the
 * cursor position, which isSameDay moves and puts back, are shared by every bind.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.document.model.FileItem;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.StoragePaths;
import com.dorvatec.footballfan.views.BaseMessageView;
import com.dorvatec.footballfan.views.LocationMessageView;
import com.dorvatec.footballfan.views.MediaItemView;
import com.dorvatec.footballfan.views.ReplyItemView;
import com.dorvatec.footballfan.views.TextItemView;
import com.dorvatec.footballfan.xmpp.LocationData;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Each MessageTable.isTypeXOrY check covers two type values, and both values of a pair go through
 * the same bind method. The values differ only where MessageTable.isOddType or isEvenType is
 * consulted inside that method.
 */
public class ChatMessageAdapter extends CursorAdapter {
    private final static String TAG = "q";


    /**
     * Kept from the constructor and used for DatabaseHelper lookups, XmppManager and sender logo
     * loads. The bind methods also take a context parameter that shadows this field, and they use
     * that parameter for colour resources and previews.
     */
    private Context context;
    /**
     * 24-hour clock, so a message at 9:05 in the evening shows as 21:05. Both formatters use the
     * default locale and time zone, and both are reused for every bound row.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Gives a two-digit day, an abbreviated month name and a four-digit year. formatDate uses it
     * for any day other than today or yesterday.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    public ChatMessageAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.context = context;
    }

    /**
     * The "time" column is read as epoch milliseconds, since it goes straight into Date and
     * Calendar.setTimeInMillis.
     */
    private long getMessageTime(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("time"));
    }

    /**
     * Bound for rows that pass MessageTable.isTypeElevenOrTwelve. The preview shows a file-type
     * icon rather than the file's content, and the sender header shows only a name, with no logo.
     */
    private void bindImageMessage(Context context, MediaItemView view, Cursor cursor) {

        String sender;
        if (MessageTable.isOddType(cursor) && cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {
            // The display name comes from DatabaseHelper.getContactName, which is queried twice.
            // When it returns null, the name falls back to the raw sender text before the first
            // "@", so a sender of the form local@domain shows as "local". The same fallback
            // appears in every other sender lookup in this adapter.
            sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
            view.setSenderText(sender);
            view.getSenderTextView().setVisibility(View.VISIBLE);
        } else if (MessageTable.isOddType(cursor) && cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
            sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
            view.setSenderText(sender);
            view.getSenderTextView().setVisibility(View.VISIBLE);
        }
        // A "download" value of 0 shows the download button, and any other value hides it. The
        // same rule is repeated in the video, audio and media binders.
        if (cursor.getInt(cursor.getColumnIndex("download")) == 0) {
            view.getDownloadButton().setVisibility(View.VISIBLE);
        } else {
            view.getDownloadButton().setVisibility(View.GONE);
        }
        ImageView preview = view.getImageView();
        TextView caption = view.getCaption();
        RelativeLayout timeBack = view.getTimeBack();

        // There are three caption cases: null and empty are handled alike, with the caption hidden
        // and the time drawn on its own background in white. A non-empty caption is shown, and the
        // time then appears without that background in black.
        String captionText = cursor.getString(cursor.getColumnIndex("message_caption"));
        if (captionText != null) {
            if (captionText.equalsIgnoreCase("")) {
                caption.setVisibility(View.GONE);
                timeBack.setVisibility(View.VISIBLE);
                view.setTimeTextColor(Color.WHITE);
                if (MessageTable.isEvenType(cursor)) {
                    // The status icon tint is only set for types accepted by isEvenType. It uses
                    // colorPrimary when message_status is exactly 3 and white for every other
                    // status.
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3) {
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    } else {
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                    }
                }

            } else {
                // With a caption present, the time background is hidden, so the time and status
                // tint turn black instead of white.
                caption.setVisibility(View.VISIBLE);
                timeBack.setVisibility(View.GONE);
                view.setTimeTextColor(Color.BLACK);
                caption.setText(captionText);
                if (MessageTable.isEvenType(cursor)) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3) {
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
                    } else {
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                    }

                }
            }
        } else {
            caption.setVisibility(View.GONE);
            timeBack.setVisibility(View.VISIBLE);
            view.setTimeTextColor(Color.WHITE);
            if (MessageTable.isEvenType(cursor)) {
                if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3) {
                    view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                } else
                    view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
            }

        }
        // This type never shows the play overlay, whatever its download state.
        view.getVideoPreviewPlayButton().setVisibility(View.GONE);
        String fileUrl = cursor.getString(cursor.getColumnIndex("media_url"));
        // FileItem is built from the row position with the media URL passed for both string
        // arguments. Its getIconRes id is boxed to Integer so that Glide loads it as a drawable
        // resource rather than as a path.
        FileItem fileItem = new FileItem(cursor.getPosition(), fileUrl, fileUrl);
        Glide.with(context).load(Integer.valueOf(fileItem.getIconRes())).into(preview);

    }

    /**
     * Bound for rows that pass isTypeThreeOrFour. For chattype 2 the sender header also loads a
     * team logo, while for chattype 4 it shows only the name.
     */
    private void bindLocationMessage(Context context, LocationMessageView view, Cursor cursor) {
        if (MessageTable.isOddType(cursor) && cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {
            String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
            view.setSenderText(sender);
            view.getSenderTextView().setVisibility(View.VISIBLE);
            // The logo lookup is two-step: getRoomUserTeam uses the sender and the room "jid",
            // then getTeamLogo turns that team into something Glide can load. The profile icon is
            // shown as the placeholder, and DiskCacheStrategy.ALL keeps both the original and the
            // resized image on disk.
            Glide.with(this.context).load(DatabaseHelper.getInstance(this.context).getTeamLogo(DatabaseHelper.getInstance(this.context).getRoomUserTeam(cursor.getString(cursor.getColumnIndex("sender")), cursor.getString(cursor.getColumnIndex("jid"))))).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(view.getSenderImage());

        }
        else if (MessageTable.isOddType(cursor) && cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
            String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
            view.setSenderText(sender);
            view.getSenderTextView().setVisibility(View.VISIBLE);
        }

        // LocationData reads its fields from the current cursor row, so the cursor must still be
        // on this message when this line runs.
        LocationData data = new LocationData(cursor);
        // The tag is set on every bind, so whatever later reads the map view gets this row's data
        // even when getMap() is still null.
        view.getMapView().setTag(data);
        // The location is applied to the map right away only when a map object already exists.
        // Otherwise only the tag, address and name are set here.
        if (view.getMap() != null) {
            view.setMapLocation(data);
        }
        view.setAddress(data.getAddress());
        view.setName(data.getName());
    }

    /**
     * Used for rows that pass isTypeThirteen, and only the "message" column is shown.
     */
    private void bindTextMessage(TextItemView view, Cursor cursor) {
        view.setMessageText(cursor.getString(cursor.getColumnIndex("message")));
    }

    /**
     * Bound for rows that pass isTypeOneOrTwo. It fills the message text, a sender header, and an
     * optional quoted message described by the reply_* columns.
     */
    private void bindReplyMessage(ReplyItemView view, Cursor cursor) {
        view.setMessageText(
                cursor.getString(cursor.getColumnIndex("message"))
        );
        // For types accepted by isOddType, the header names the contact, with a team logo for
        // chattype 2 and the name only for chattype 4.
        if (MessageTable.isOddType(cursor)) {
            if (cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {

                String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
                view.setSenderText(sender);
                view.getSenderTextView().setVisibility(View.VISIBLE);
                view.getSenderImage().setVisibility(View.VISIBLE);
                Glide.with(this.context).load(DatabaseHelper.getInstance(this.context).getTeamLogo(DatabaseHelper.getInstance(this.context).getRoomUserTeam(cursor.getString(cursor.getColumnIndex("sender")), cursor.getString(cursor.getColumnIndex("jid"))))).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(view.getSenderImage());

            } else if (cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
                String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
                view.setSenderText(sender);
                view.getSenderTextView().setVisibility(View.VISIBLE);
            }
        } else {
            // Otherwise the header reads "You". For chattype 2 the logo comes from the team of the
            // user's own jid (AppPreferences.getXmppJid) in this room.
            if (cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {
                view.setSenderText("You");
                view.getSenderTextView().setVisibility(View.VISIBLE);
                view.getSenderImage().setVisibility(View.VISIBLE);
                Glide.with(this.context).load(DatabaseHelper.getInstance(this.context).getTeamLogo(DatabaseHelper.getInstance(this.context).getRoomUserTeam(AppPreferences.getXmppJid(this.context), cursor.getString(cursor.getColumnIndex("jid"))))).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(view.getSenderImage());

            } else if (cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
                view.setSenderText("You");
                view.getSenderTextView().setVisibility(View.VISIBLE);
            }
        }

        // A reply_messagetype above 0 means a quoted message is attached. A value of 0 or below
        // hides the quote block entirely.
        if (cursor.getInt(cursor.getColumnIndex("reply_messagetype")) > 0) {
            String sender;
            // The quote's author is resolved in order. The first branch reads the row's own
            // "sender" column, the next two read "reply_sender" with the contact-name fallback,
            // and any reply type that isOddType rejects is shown as "You".
            if (MessageTable.isOddType(cursor.getInt(cursor.getColumnIndex("reply_messagetype"))) && cursor.getInt(cursor.getColumnIndex("reply_messagetype")) == 2) {
                sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
            } else if (MessageTable.isOddType(cursor.getInt(cursor.getColumnIndex("reply_messagetype"))) && cursor.getInt(cursor.getColumnIndex("reply_messagetype")) == 4) {
                sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("reply_sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("reply_sender"))):cursor.getString(cursor.getColumnIndex("reply_sender")).split("@")[0];
            } else if (MessageTable.isOddType(cursor.getInt(cursor.getColumnIndex("reply_messagetype")))) {
                sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("reply_sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("reply_sender"))):cursor.getString(cursor.getColumnIndex("reply_sender")).split("@")[0];
            } else {
                sender = "You";
            }

            // The quote body depends on reply_messagetype: types one or two show the quoted text.
            // The media pairs show the quoted text with an icon, camera for five or six, videocam
            // for seven or eight, pdf for eleven or twelve and music for nine or ten.
            if (MessageTable.isTypeOneOrTwo(cursor.getInt(cursor.getColumnIndex("reply_messagetype")))) {
                view.setReplyText(sender, cursor.getString(cursor.getColumnIndex("reply_message")));
            } else {
                String replyMessage, replyImage;
                int iconResId;
                if (MessageTable.isTypeFiveOrSix(cursor.getInt(cursor.getColumnIndex("reply_messagetype")))) {
                    replyMessage = cursor.getString(cursor.getColumnIndex("reply_message"));
                    // The preview image for a quoted media message comes from this row's own
                    // "media_url" column, not from a reply_* column.
                    replyImage = cursor.getString(cursor.getColumnIndex("media_url"));
                    iconResId = R.drawable.ic_photo_camera_white_24dp;
                } else if (MessageTable.isTypeSevenOrEight(cursor.getInt(cursor.getColumnIndex("reply_messagetype")))) {
                    replyMessage = cursor.getString(cursor.getColumnIndex("reply_message"));
                    replyImage = cursor.getString(cursor.getColumnIndex("media_url"));
                    iconResId = R.drawable.ic_videocam_white_24dp;
                } else if (MessageTable.isTypeElevenOrTwelve(cursor.getInt(cursor.getColumnIndex("reply_messagetype")))) {
                    replyMessage = cursor.getString(cursor.getColumnIndex("reply_message"));
                    replyImage = cursor.getString(cursor.getColumnIndex("media_url"));
                    iconResId = R.drawable.ic_pdf;
                }
                else if (MessageTable.isTypeNineOrTen(cursor.getInt(cursor.getColumnIndex("reply_messagetype")))) {
                    replyMessage = cursor.getString(cursor.getColumnIndex("reply_message"));
                    replyImage = cursor.getString(cursor.getColumnIndex("media_url"));
                    iconResId = R.drawable.music_icon;
                } else {
                    // Types three or four show a location quote built from the current row. Any
                    // other reply type, for example thirteen, sets no quote content.
                    if (MessageTable.isTypeThreeOrFour(cursor.getInt(cursor.getColumnIndex("reply_messagetype")))) {
                        view.setLocationReply(sender, "Location", new LocationData(cursor));
                    }
                    // Returning here skips setMediaReply. It is also needed for compilation,
                    // because replyMessage, replyImage and iconResId are not definitely assigned
                    // on this path.
                    return;
                }
                view.setMediaReply(sender, replyMessage, replyImage, iconResId);
            }
        } else {
            view.hideReply();
        }
    }

    /**
     * Returns true when the previous cursor row falls on the same local calendar day as time. The
     * first row, at position 0, always returns false, so the first message in the list always gets
     * a date header.
     */
    private boolean isSameDay(long time, Cursor cursor) {
        // The position check comes first, so moveToPrevious is only attempted when a previous row
        // exists. If the move fails, the method also returns false.
        if (cursor.getPosition() > 0 && cursor.moveToPrevious()) {
            long previousTime = getMessageTime(cursor);
            // Moving back to the current row is required, because bindView keeps reading this
            // row's columns after bindMessageTime returns. Without it, the later reads would come
            // from the previous message.
            cursor.moveToNext();

            Calendar calendar = Calendar.getInstance();
            Calendar previousCalendar = Calendar.getInstance();

            calendar.setTimeInMillis(time);
            previousCalendar.setTimeInMillis(previousTime);

            // Both year and day-of-year must match. For example, 23:50 and 00:10 on the next day
            // give different day-of-year values, so a date header is shown, and the same
            // day-of-year in two different years also fails the year check.
            return calendar.get(Calendar.YEAR) == previousCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == previousCalendar.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    /**
     * Reads the raw "type" column, which selects the view class in newView and the recycling
     * bucket in getItemViewType.
     */
    private int getMessageType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("type"));
    }

    /**
     * Bound for rows that pass isTypeFiveOrSix. It sets the sender header, download button,
     * caption and status tint, and an image preview loaded from a local file, a cached thumbnail
     * or the remote thumbnail URL.
     */
    private void bindVideoMessage(Context context, MediaItemView view, final Cursor cursor) {
        ImageView preview = view.getImageView();
        TextView caption = view.getCaption();
        RelativeLayout timeBack = view.getTimeBack();
        if (MessageTable.isOddType(cursor)) {
            if (cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {
                String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
                view.setSenderText(sender);
                view.getSenderTextView().setVisibility(View.VISIBLE);
                view.getSenderImage().setVisibility(View.VISIBLE);
                Glide.with(this.context).load(DatabaseHelper.getInstance(this.context).getTeamLogo(DatabaseHelper.getInstance(this.context).getRoomUserTeam(cursor.getString(cursor.getColumnIndex("sender")), cursor.getString(cursor.getColumnIndex("jid"))))).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(view.getSenderImage());

            } else if (cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
                String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
                view.setSenderText(sender);
                view.getSenderTextView().setVisibility(View.VISIBLE);
            }
        } else {
            if (cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {
                view.setSenderText("You");
                view.getSenderTextView().setVisibility(View.VISIBLE);
                view.getSenderImage().setVisibility(View.VISIBLE);
                Glide.with(this.context).load(DatabaseHelper.getInstance(this.context).getTeamLogo(DatabaseHelper.getInstance(this.context).getRoomUserTeam(AppPreferences.getXmppJid(context), cursor.getString(cursor.getColumnIndex("jid"))))).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(view.getSenderImage());

            } else if (cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
                view.setSenderText("You");
                view.getSenderTextView().setVisibility(View.VISIBLE);
            }
        }
        if (cursor.getInt(cursor.getColumnIndex("download")) == 0) {
            view.getDownloadButton().setVisibility(View.VISIBLE);
        } else {
            view.getDownloadButton().setVisibility(View.GONE);
        }
        String captionText = cursor.getString(cursor.getColumnIndex("message_caption"));
        if (captionText != null) {
            if (captionText.equalsIgnoreCase("")) {
                caption.setVisibility(View.GONE);
                timeBack.setVisibility(View.VISIBLE);
                view.setTimeTextColor(Color.WHITE);
                if (MessageTable.isEvenType(cursor)) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    else
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                }
            } else {
                caption.setVisibility(View.VISIBLE);
                // Unlike the image, audio and media binders, a non-empty caption here keeps the
                // time background visible and the time text white. The status tint still turns
                // black when the status is not 3.
                timeBack.setVisibility(View.VISIBLE);
                view.setTimeTextColor(Color.WHITE);
                caption.setText(captionText);
                if (MessageTable.isEvenType(cursor)) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
                    else
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                }
            }
        } else {
            caption.setVisibility(View.GONE);
            timeBack.setVisibility(View.VISIBLE);
            view.setTimeTextColor(Color.WHITE);
            if (MessageTable.isEvenType(cursor)) {
                if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                    view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                else
                    view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
            }
        }
        view.getVideoPreviewPlayButton().setVisibility(View.GONE);
        // For isEvenType rows, "media_url" is treated as a local file path and loaded from disk if
        // the file exists. Otherwise the remote "message_thumb_live_url" is used.
        if (MessageTable.isEvenType(cursor)) {
            String fileName = cursor.getString(cursor.getColumnIndex("media_url"));
            File file = new File(fileName);
            if (file.exists()) {
                Glide.with(context).load(Uri.fromFile(file)).into(preview);
            } else
                Glide.with(context).load(cursor.getString(cursor.getColumnIndex("message_thumb_live_url"))).diskCacheStrategy(DiskCacheStrategy.ALL).into(preview);
        } else {
            // Prefer a locally cached thumbnail over the remote one
            String first_url = cursor.getString(cursor.getColumnIndex("message_thumb_live_url"));
            // The cache path is the app files directory, plus StoragePaths.Paths.thumbSubPath,
            // plus the text after the last "/" of the thumb URL. For example, a URL ending in
            // /a/b.jpg gives filesDir + thumbSubPath + "b.jpg", and a URL with no "/" uses the
            // whole string, since lastIndexOf returns -1. The thumb URL must be non-null here,
            // because substring is called on it.
            String sec_url = context.getFilesDir().getAbsolutePath() + StoragePaths.Paths.thumbSubPath + first_url.substring(first_url.lastIndexOf("/") + 1, first_url.length());
            File file = new File(sec_url);
            if (file.exists()) {
                Glide.with(context).load(sec_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(preview);
            } else
                Glide.with(context).load(cursor.getString(cursor.getColumnIndex("message_thumb_live_url"))).diskCacheStrategy(DiskCacheStrategy.ALL).into(preview);
        }
    }

    private void bindUnsupportedMessage(BaseMessageView view, Cursor cursor) {
    }

    /**
     * Bound for rows that pass isTypeNineOrTen. The preview is always the music icon, and for
     * chattype 2 the sender image is made visible but no logo is loaded in this method.
     */
    private void bindAudioMessage(Context context, MediaItemView view, final Cursor cursor) {
        String fileUrl = cursor.getString(cursor.getColumnIndex("media_url"));
        ImageView preview = view.getImageView();
        preview.setImageResource(R.drawable.music_icon);
        if (MessageTable.isOddType(cursor) && cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {
            String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
            view.setSenderText(sender);
            view.getSenderTextView().setVisibility(View.VISIBLE);
            view.getSenderImage().setVisibility(View.VISIBLE);

        } else if (MessageTable.isOddType(cursor) && cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
            String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
            view.setSenderText(sender);
            view.getSenderTextView().setVisibility(View.VISIBLE);
        }
        if (cursor.getInt(cursor.getColumnIndex("download")) == 0) {
            view.getDownloadButton().setVisibility(View.VISIBLE);
        } else {
            view.getDownloadButton().setVisibility(View.GONE);
        }
        // The play overlay is hidden for download states 0 and 2 and shown for any other value.
        // For example, state 1 shows it, and so does a value this adapter never tests, such as 3.
        if (cursor.getInt(cursor.getColumnIndex("download")) == 0 || cursor.getInt(cursor.getColumnIndex("download")) == 2) {
            view.getVideoPreviewPlayButton().setVisibility(View.GONE);
        } else view.getVideoPreviewPlayButton().setVisibility(View.VISIBLE);
        TextView caption = view.getCaption();
        RelativeLayout timeBack = view.getTimeBack();
        // Same three-way caption layout as in bindImageMessage: null or empty gives white time
        // text on its background, and a non-empty caption gives black time text with no
        // background.
        String captionText = cursor.getString(cursor.getColumnIndex("message_caption"));
        if (captionText != null) {
            if (captionText.equalsIgnoreCase("")) {
                caption.setVisibility(View.GONE);
                timeBack.setVisibility(View.VISIBLE);
                view.setTimeTextColor(Color.WHITE);
                if (MessageTable.isEvenType(cursor)) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    else
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                }
            } else {
                caption.setVisibility(View.VISIBLE);
                timeBack.setVisibility(View.GONE);
                view.setTimeTextColor(Color.BLACK);
                caption.setText(captionText);
                if (MessageTable.isEvenType(cursor)) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
                    else
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                }
            }
        } else {
            caption.setVisibility(View.GONE);
            timeBack.setVisibility(View.VISIBLE);
            view.setTimeTextColor(Color.WHITE);
            if (MessageTable.isEvenType(cursor)) {
                if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                    view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                else
                    view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
            }
        }
    }

    /**
     * The time of day is always set. The date header is hidden when the previous row is on the
     * same day, and otherwise shows "Today", "Yesterday" or a full date from formatDate.
     */
    private void bindMessageTime(BaseMessageView view, Cursor cursor) {
        // The raw time is read once and passed to isSameDay, so the comparison uses this row's
        // value before the cursor is moved back.
        long time = getMessageTime(cursor);
        view.setTimeText(timeFormat.format(new Date(time)));

        if (isSameDay(time, cursor)) {
            view.hideDate();
        } else {
            view.setDateText(formatDate(time));
        }
    }



    /**
     * Bound for rows that pass isTypeSevenOrEight. It is the only binder that hides the sender
     * name and image for chattypes other than 2 and 4, which clears any header a reused view of
     * this type still shows.
     */
    private void bindMediaMessage(Context context, MediaItemView view, final Cursor cursor) {
        // Used below as a local file path for isEvenType rows only. Other rows preview through the
        // thumbnail URLs instead.
        final String fileUrl = cursor.getString(cursor.getColumnIndex("media_url"));
        if (MessageTable.isOddType(cursor)) {
            if (cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {
                String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
                view.setSenderText(sender);
                view.getSenderTextView().setVisibility(View.VISIBLE);
                view.getSenderImage().setVisibility(View.VISIBLE);
                Glide.with(this.context).load(DatabaseHelper.getInstance(this.context).getTeamLogo(DatabaseHelper.getInstance(this.context).getRoomUserTeam(cursor.getString(cursor.getColumnIndex("sender")), cursor.getString(cursor.getColumnIndex("jid"))))).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(view.getSenderImage());
            } else if (cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
                String sender = DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender")))!= null? DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("sender"))):cursor.getString(cursor.getColumnIndex("sender")).split("@")[0];
                view.setSenderText(sender);
                view.getSenderTextView().setVisibility(View.VISIBLE);
            }
            else {
                view.getSenderTextView().setVisibility(View.GONE);
                view.getSenderImage().setVisibility(View.GONE);
            }
        } else {
            if (cursor.getInt(cursor.getColumnIndex("chattype")) == 2) {
                view.setSenderText("You");
                view.getSenderTextView().setVisibility(View.VISIBLE);
                view.getSenderImage().setVisibility(View.VISIBLE);
                Glide.with(this.context).load(DatabaseHelper.getInstance(this.context).getTeamLogo(DatabaseHelper.getInstance(this.context).getRoomUserTeam(AppPreferences.getXmppJid(context), cursor.getString(cursor.getColumnIndex("jid"))))).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(view.getSenderImage());

            } else if (cursor.getInt(cursor.getColumnIndex("chattype")) == 4) {
                view.setSenderText("You");
                view.getSenderTextView().setVisibility(View.VISIBLE);
            }
            else {
                view.getSenderTextView().setVisibility(View.GONE);
                view.getSenderImage().setVisibility(View.GONE);
            }
        }
        if (cursor.getInt(cursor.getColumnIndex("download")) == 0) {
            view.getDownloadButton().setVisibility(View.VISIBLE);
        } else {
            view.getDownloadButton().setVisibility(View.GONE);
        }
        // The play overlay follows the same rule as in bindAudioMessage. For non-odd rows,
        // updateDownloadState then sets it again, because bindView calls it after this method.
        if (cursor.getInt(cursor.getColumnIndex("download")) == 0 || cursor.getInt(cursor.getColumnIndex("download")) == 2) {
            view.getVideoPreviewPlayButton().setVisibility(View.GONE);
        } else view.getVideoPreviewPlayButton().setVisibility(View.VISIBLE);
        ImageView preview = view.getImageView();
        // Preview selection matches bindVideoMessage: a local file if one exists, otherwise the
        // cached thumbnail derived from the thumb URL's last path segment, otherwise the remote
        // thumbnail.
        if (MessageTable.isEvenType(cursor)) {
            File file = new File(fileUrl);
            if (file.exists())
                Glide.with(context).load(Uri.fromFile(file)).into(preview);
            else
                Glide.with(context).load(cursor.getString(cursor.getColumnIndex("message_thumb_live_url"))).diskCacheStrategy(DiskCacheStrategy.ALL).into(preview);
        } else {
            // Prefer a locally cached thumbnail over the remote one
            String small_url = cursor.getString(cursor.getColumnIndex("message_thumb_live_url"));
            // As in bindVideoMessage, a thumb URL ending in /x/y.png maps to filesDir +
            // thumbSubPath + "y.png". The column must be non-null for this substring call.
            String big_url = context.getFilesDir().getAbsolutePath() + StoragePaths.Paths.thumbSubPath + small_url.substring(small_url.lastIndexOf("/") + 1, small_url.length());
            File file = new File(big_url);
            if (file.exists()) {
                Glide.with(context).load(big_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(preview);
            } else
                Glide.with(context).load(cursor.getString(cursor.getColumnIndex("message_thumb_live_url"))).diskCacheStrategy(DiskCacheStrategy.ALL).into(preview);
        }

        TextView caption = view.getCaption();

        RelativeLayout timeBack = view.getTimeBack();
        // Same caption rules as bindImageMessage: an empty string is treated like null, and a
        // non-empty caption hides the time background and makes the time and status tint black.
        String captionText = cursor.getString(cursor.getColumnIndex("message_caption"));
        if (captionText != null) {
            if (captionText.equalsIgnoreCase("")) {
                caption.setVisibility(View.GONE);
                timeBack.setVisibility(View.VISIBLE);
                view.setTimeTextColor(Color.WHITE);
                if (MessageTable.isEvenType(cursor)) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    else
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                }
            } else {
                caption.setVisibility(View.VISIBLE);
                timeBack.setVisibility(View.GONE);
                view.setTimeTextColor(Color.BLACK);
                caption.setText(captionText);
                if (MessageTable.isEvenType(cursor)) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
                    else
                        view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                }
            }
        } else {
            caption.setVisibility(View.GONE);
            timeBack.setVisibility(View.VISIBLE);
            view.setTimeTextColor(Color.WHITE);
            if (MessageTable.isEvenType(cursor)) {
                if (cursor.getInt(cursor.getColumnIndex("message_status")) != 3)
                    view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                else
                    view.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
            }
        }
    }


    /**
     * Returns "Today" or "Yesterday" when the time falls on the current or previous local calendar
     * day. Any other day, in this year or another, uses dateFormat, since the last two branches
     * return the same thing.
     */
    public String formatDate(long time) {
        Calendar postTime = Calendar.getInstance();
        postTime.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls over months and years, so on the first day of a year "yesterday" is
        // the last day of the previous year. The year-and-day comparison below still matches it.
        yesterday.add(Calendar.DATE, -1);
        if (today.get(Calendar.YEAR) == postTime.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == postTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today";
        } else if (yesterday.get(Calendar.YEAR) == postTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == postTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday";
        } else if (today.get(Calendar.YEAR) == postTime.get(Calendar.YEAR)) {
            return dateFormat.format(new Date(time)).toString();
        } else {
            return dateFormat.format(new Date(time)).toString();
        }
    }

    /**
     * Sets highlighting, the progress text, play-button visibility and the layout type from
     * "download", "message_status" and "type". bindView calls it after the type-specific binder,
     * so its settings take effect over any the binder made to the same views.
     */
    public void updateDownloadState(BaseMessageView view, final Cursor cursor) {
        if (MessageTable.isOddType(cursor)) {
            int downloadState =
                    cursor.getInt(cursor.getColumnIndex("download"));

            // Taken together, the argument is true for every download state except 2. For example,
            // states 0, 1 and 5 highlight, and only 2 clears the highlight.
            view.setHighlighted(downloadState == 1
                    || downloadState == 0
                    || downloadState != 2);

            // Only types 5 and 7 get a progress text here. Other types keep whatever text the view
            // already holds.
            if (cursor.getInt(cursor.getColumnIndex("type")) == 5)
                view.setMessageForTextView("Downloading Image.");
            else if (cursor.getInt(cursor.getColumnIndex("type")) == 7)
                view.setMessageForTextView("Downloading Video.");
        } else {
            // The rows handled from here on are those isOddType rejects, which bindReplyMessage,
            // bindVideoMessage and bindMediaMessage label "You".
            int messageStatus = cursor.getInt(cursor.getColumnIndex("message_status"));
            int downloadState =
                    cursor.getInt(cursor.getColumnIndex("download"));

            // Download state 1 highlights only for message_status 1, 2, 3 or 7. Type 6 and type 8
            // get "Processing" when the status is 5 and "Uploading" otherwise.
            if (downloadState == 1) {
                view.setHighlighted(messageStatus == 1
                        || messageStatus == 2
                        || messageStatus == 3 || messageStatus == 7);
                if (cursor.getInt(cursor.getColumnIndex("type")) == 6) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) == 5) {
                        view.setMessageForTextView("Processing Image.");
                    } else
                        view.setMessageForTextView("Uploading Image.");
                } else if (cursor.getInt(cursor.getColumnIndex("type")) == 8) {
                    if (cursor.getInt(cursor.getColumnIndex("message_status")) == 5) {
                        view.setMessageForTextView("Processing Video.");
                    } else
                        view.setMessageForTextView("Uploading Video.");

                }
            } else if (downloadState != 2) {
                // Inside this branch downloadState is already neither 1 nor 2, so downloadState !=
                // 2 is true and the whole argument always evaluates to true.
                view.setHighlighted(downloadState == 0
                        || downloadState != 2
                        || messageStatus != 7);
            } else {
                // Download state 2 clears the highlight. Type 6 reads "Downloading Image.", and
                // every other type, not just 8, reads "Downloading Video.".
                view.setHighlighted(false);
                if (cursor.getInt(cursor.getColumnIndex("type")) == 6)
                    view.setMessageForTextView("Downloading Image.");
                else
                    view.setMessageForTextView("Downloading Video.");
            }
            // Status 7 selects layout type 0 and hides the play overlay for types seven or eight.
            // Every other status uses layout type 4, and the overlay is shown only when the
            // download state is 1.
            if (messageStatus == 7) {
                // The MediaItemView cast relies on newView having built a MediaItemView for types
                // seven and eight. Any other view class there would throw ClassCastException.
                if (MessageTable.isTypeSevenOrEight(cursor)) {
                    ((MediaItemView) view).getVideoPreviewPlayButton().setVisibility(View.INVISIBLE);
                }
                view.setLayoutType(0);
            } else if (messageStatus != 7 && downloadState == 1) {
                if (MessageTable.isTypeSevenOrEight(cursor)) {
                    ((MediaItemView) view).getVideoPreviewPlayButton().setVisibility(View.VISIBLE);
                }
                view.setLayoutType(4);
            } else {
                if (MessageTable.isTypeSevenOrEight(cursor)) {
                    ((MediaItemView) view).getVideoPreviewPlayButton().setVisibility(View.INVISIBLE);
                }
                view.setLayoutType(4);
            }
        }
    }

    /**
     * The order is fixed: fill the type-specific content first, then updateDownloadState overrides
     * play-button and highlight state, then bindMessageTime moves the cursor back one row and
     * restores it, and only then are the message_id, status and jid columns read.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every view comes from BaseMessageView.create in newView. The casts below assume it
        // returned the subclass that matches the row's type.
        final BaseMessageView messageView = (BaseMessageView) view;
        // A type outside 1 to 13 matches no branch and only gets the shared download-state and
        // time binding.
        if (MessageTable.isTypeOneOrTwo(cursor)) {
            bindReplyMessage((ReplyItemView) messageView, cursor);
        } else if (MessageTable.isTypeThreeOrFour(cursor)) {
            bindLocationMessage(context, (LocationMessageView) view, cursor);
        } else if (MessageTable.isTypeFiveOrSix(cursor)) {
            bindVideoMessage(context, (MediaItemView) view, cursor);
        } else if (MessageTable.isTypeSevenOrEight(cursor)) {
            bindMediaMessage(context, (MediaItemView) view, cursor);
        } else if (MessageTable.isTypeNineOrTen(cursor)) {
            bindAudioMessage(context, (MediaItemView) view, cursor);
        } else if (MessageTable.isTypeElevenOrTwelve(cursor)) {
            bindImageMessage(context, (MediaItemView) view, cursor);
        } else if (MessageTable.isTypeThirteen(cursor)) {
            bindTextMessage((TextItemView) messageView, cursor);
        }

        updateDownloadState(messageView, cursor);
        bindMessageTime(messageView, cursor);
        bindUnsupportedMessage(messageView, cursor);

        // This runs on every bind, so a qualifying row triggers sendChatMessage again each time it
        // is redrawn until its message_status becomes 3. The equals call requires message_id to be
        // non-null.
        if (!cursor.getString(cursor.getColumnIndex("message_id")).equals("") && cursor.getInt(cursor.getColumnIndex("message_status")) != 3 && MessageTable.isOddType(cursor)) {
            XmppManager.getInstance(this.context).sendChatMessage(cursor.getString(cursor.getColumnIndex("jid")), cursor.getString(cursor.getColumnIndex("message_id")),cursor.getInt(cursor.getColumnIndex("chattype")));
        }
    }

    /**
     * CursorAdapter.getItem moves the cursor to the given position and returns it. Type values 1
     * to 13 become view types 0 to 12, so type 13 gives 12.
     */
    @Override
    public int getItemViewType(int position) {
        return getMessageType((Cursor) getItem(position)) - 1;
    }

    /**
     * Must be greater than every value getItemViewType returns, so the "type" column must stay
     * within 1 to 13 for the list to recycle views correctly.
     */
    @Override
    public int getViewTypeCount() {
        return 13;
    }

    /**
     * Only builds an empty view of the right class for the row's type. All content is filled in
     * bindView, both for new views and for reused ones.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return BaseMessageView.create(getMessageType(cursor), context);
    }
}
