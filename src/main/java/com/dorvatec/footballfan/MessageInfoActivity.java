/*
 * Detail screen for one stored message: the top part renders the message itself and the list below
 * shows its per-recipient status rows. onCreate reads the recipient, chat type and message id from
 * the intent and looks the message up in the local database. Based on its type code, it fills and
 * shows one of three views: a reply view for text, a location view, or a shared media view reused
 * for image, video, audio and document. The list is fed by a CursorLoader over the message status
 * provider. Each finished load swaps the adapter's cursor and re-reads the message status into all
 * three views.
 */
package com.dorvatec.footballfan;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatec.footballfan.adapters.MessageCursorAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.document.model.FileItem;
import com.dorvatec.footballfan.model.MatchInfo;
import com.dorvatec.footballfan.views.BaseMessageView;
import com.dorvatec.footballfan.views.LocationMessageView;
import com.dorvatec.footballfan.views.MediaItemView;
import com.dorvatec.footballfan.views.ReplyItemView;
import com.dorvatec.footballfan.xmpp.LocationData;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MessageInfoActivity extends android.support.v7.app.AppCompatActivity implements LoaderManager.LoaderCallbacks {

    XmppManager messageManager;
    ListView userList;
    String recipient, messageId;
    private MessageCursorAdapter messageAdapter;
    /**
     * Chosen once in onCreate and reused by bindTime for every timestamp.
     */
    private DateFormat timeFormat;

    int chatType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipient = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        chatType = getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 0);
        messageId = getIntent().getStringExtra("com.dorvatec.footballfan.messageid");
        setContentView(R.layout.activity_messageinfo);


        // An intent value of 0 means no chat type was passed, so the contact type stored for the
        // recipient is used instead; the result only configures the adapter built below.
        if (chatType == 0)
            chatType = DatabaseHelper.getInstance(this).getContactType(recipient);


        new android.text.format.DateFormat();
        // Follows the device clock setting: a 14:05 time prints as 14:05 in 24-hour mode and as
        // 02:05 PM otherwise.
        timeFormat = android.text.format.DateFormat.is24HourFormat(this) ?
                new SimpleDateFormat("HH:mm") : new SimpleDateFormat("hh:mm a");

        userList = (ListView) findViewById(R.id.roomuserlist);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);


        messageManager = XmppManager.getInstance(this);

        // Only the first entry of the lookup is used, and the code expects at least one. Its
        // getRound() value serves as the type code for the branches below. A code matching none of
        // them leaves every content view as the layout defines it.
        List<MatchInfo> match = DatabaseHelper.getInstance(this).getMessagesByMessageId(messageId);
        if (MessageTable.isTypeOneOrTwo(match.get(0).getRound())) {
            //text content
            ReplyItemView replyItem = (ReplyItemView) findViewById(R.id.textview);
            replyItem.setVisibility(View.VISIBLE);
            // The sending progress and date widgets inside each bubble are hidden here; the time
            // is set through bindTime instead.
            replyItem.findViewById(R.id.sending_progress).setVisibility(View.GONE);
            replyItem.findViewById(R.id.tv_date).setVisibility(View.GONE);
            // For this record the text comes from getHomeTeam() and the status code from
            // getHomeScore(); the same status getter feeds every branch.
            bindText(replyItem, match.get(0).getHomeTeam());
            bindStatus(replyItem, match.get(0).getHomeScore());
            bindTime(replyItem, match.get(0).getTimestamp());
            replyItem.refreshView();


        } else if (MessageTable.isTypeThreeOrFour(match.get(0).getRound())) {
            //location content

            LocationMessageView locationView = (LocationMessageView) findViewById(R.id.locationview);
            // LocationData is built from the record's getHomeTeam, city and coordinate values and
            // is bound before the view is made visible.
            bindLocation(this, locationView, new LocationData(match.get(0).getHomeTeam(), match.get(0).getCity(), match.get(0).getLatitude(), match.get(0).getLongitude()));
            locationView.setVisibility(View.VISIBLE);
            locationView.findViewById(R.id.sending_progress).setVisibility(View.GONE);
            locationView.findViewById(R.id.tv_date).setVisibility(View.GONE);
            bindStatus(locationView, match.get(0).getHomeScore());
            bindTime(locationView, match.get(0).getTimestamp());

        } else if (MessageTable.isTypeFiveOrSix(match.get(0).getRound())) {
            //Image

            MediaItemView imageView = (MediaItemView) findViewById(R.id.imageview);
            imageView.setVisibility(View.VISIBLE);
            imageView.findViewById(R.id.sending_progress).setVisibility(View.GONE);
            imageView.findViewById(R.id.tv_date).setVisibility(View.GONE);
            // Media binders take the file path from getTime(), the caption from getStatus(), the
            // status from getHomeScore() and the type code from getRound().
            bindImage(this, imageView, match.get(0).getTime(), match.get(0).getStatus(), match.get(0).getHomeScore(), match.get(0).getRound());
            bindStatus(imageView, match.get(0).getHomeScore());
            bindTime(imageView, match.get(0).getTimestamp());

        } else if (MessageTable.isTypeSevenOrEight(match.get(0).getRound())) {
            //Video Content
            MediaItemView videoView = (MediaItemView) findViewById(R.id.imageview);
            bindVideo(this, videoView, match.get(0).getTime(), match.get(0).getStatus(), match.get(0).getHomeScore(), match.get(0).getRound());
            videoView.setVisibility(View.VISIBLE);
            videoView.findViewById(R.id.sending_progress).setVisibility(View.GONE);
            videoView.findViewById(R.id.tv_date).setVisibility(View.GONE);
            bindStatus(videoView, match.get(0).getHomeScore());

            bindTime(videoView, match.get(0).getTimestamp());

        } else if (MessageTable.isTypeNineOrTen(match.get(0).getRound())) {
            //Audio
            MediaItemView audioView = (MediaItemView) findViewById(R.id.imageview);
            bindAudio(this, audioView, match.get(0).getTime(), match.get(0).getStatus(), match.get(0).getHomeScore(), match.get(0).getRound());
            audioView.findViewById(R.id.sending_progress).setVisibility(View.GONE);
            audioView.findViewById(R.id.tv_date).setVisibility(View.GONE);
            audioView.setVisibility(View.VISIBLE);
            bindStatus(audioView, match.get(0).getHomeScore());
            bindTime(audioView, match.get(0).getTimestamp());
        } else if (MessageTable.isTypeElevenOrTwelve(match.get(0).getRound())) {
            //Document
            MediaItemView documentView = (MediaItemView) findViewById(R.id.imageview);
            bindDocument(this, documentView, match.get(0).getTime(), match.get(0).getStatus(), match.get(0).getHomeScore(), match.get(0).getRound());
            documentView.setVisibility(View.VISIBLE);
            documentView.findViewById(R.id.sending_progress).setVisibility(View.GONE);
            documentView.findViewById(R.id.tv_date).setVisibility(View.GONE);
            bindStatus(documentView, match.get(0).getHomeScore());
            bindTime(documentView, match.get(0).getTimestamp());

        }


        // The adapter starts with no cursor; rows appear when the loader started below delivers
        // its result through onLoadFinished.
        messageAdapter = new MessageCursorAdapter(MessageInfoActivity.this, null, chatType);

        userList.setAdapter(messageAdapter);
        // Loader id 0 with no args; calling initLoader again with the same id reuses the existing
        // loader instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    private void bindTime(BaseMessageView baseMessageView, long time) {
        // The millisecond value is wrapped in java.sql.Date, a java.util.Date subclass, and only
        // the hour and minute pattern chosen in onCreate is printed.
        baseMessageView.setTimeText(timeFormat.format(new Date(time)));
    }

    private void bindStatus(BaseMessageView baseMessageView, int status) {
        baseMessageView.setMessageStatus(status);
    }


    /**
     * Caption and status choose the colours. With a caption, the caption shows, the time overlay
     * is hidden and the time text is black. Without one, the overlay shows with white time text.
     * An even type also tints the status icon: primary colour for status 3, and black or white
     * (matching the time text) for any other status. The picture is loaded by Glide from the local
     * file at path.
     */
    private void bindImage(Context context, MediaItemView mediaItemView, String path, String caption, int status, int type) {
        ImageView imageView = mediaItemView.getImageView();

        TextView captionXML = mediaItemView.getCaption();

        RelativeLayout timeSection = mediaItemView.getTimeBack();


        if (caption != null && !caption.equalsIgnoreCase("")) {
            captionXML.setVisibility(View.VISIBLE);
            timeSection.setVisibility(View.GONE);
            mediaItemView.setTimeTextColor(Color.BLACK);
            captionXML.setText(caption);
            // isEvenType gates the tint, so odd types keep whatever tint the status image already
            // has.
            if (MessageTable.isEvenType(type)) {

                if (status == 3)
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                else
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
            }
        } else {
            captionXML.setVisibility(View.GONE);
            timeSection.setVisibility(View.VISIBLE);
            mediaItemView.setTimeTextColor(Color.WHITE);
            if (MessageTable.isEvenType(type)) {
                if (status == 3)
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                else
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
            }
        }
        // The same view also carries video and audio, so the play button is hidden explicitly for
        // still images.
        mediaItemView.getVideoPreviewPlayButton().setVisibility(View.GONE);

        Glide.with(context).load(Uri.fromFile(new File(path))).into(imageView);
    }

    /**
     * Uses the same caption and tint rules as bindImage, but shows the play button over a fixed
     * music icon and loads no file.
     */
    private void bindAudio(Context context, MediaItemView mediaItemView, String path, String caption, int status, int type) {
        mediaItemView.getVideoPreviewPlayButton().setVisibility(View.VISIBLE);
        ImageView imageView = mediaItemView.getImageView();
        imageView.setImageResource(R.drawable.music_icon);
        TextView captionXML = mediaItemView.getCaption();

        RelativeLayout timeSection = mediaItemView.getTimeBack();


        if (caption != null && !caption.equalsIgnoreCase("")) {
            captionXML.setVisibility(View.VISIBLE);
            timeSection.setVisibility(View.GONE);
            mediaItemView.setTimeTextColor(Color.BLACK);
            captionXML.setText(caption);
            if (MessageTable.isEvenType(type)) {

                if (status == 3)
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                else
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
            }
        } else {
            captionXML.setVisibility(View.GONE);
            timeSection.setVisibility(View.VISIBLE);
            mediaItemView.setTimeTextColor(Color.WHITE);
            if (MessageTable.isEvenType(type)) {
                if (status == 3)
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                else
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
            }
        }

    }

    /**
     * Same caption and tint rules as bindImage; the picture is the icon resource FileItem gives
     * for the path, loaded by resource id rather than from the file.
     */
    private void bindDocument(Context context, MediaItemView mediaItemView, String path, String caption, int status, int type) {
        ImageView imageView = mediaItemView.getImageView();

        TextView captionXML = mediaItemView.getCaption();

        RelativeLayout timeSection = mediaItemView.getTimeBack();


        if (caption != null && !caption.equalsIgnoreCase("")) {
            captionXML.setVisibility(View.VISIBLE);
            timeSection.setVisibility(View.GONE);
            mediaItemView.setTimeTextColor(Color.BLACK);
            captionXML.setText(caption);
            if (MessageTable.isEvenType(type)) {

                if (status == 3)
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                else
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
            }
        } else {
            captionXML.setVisibility(View.GONE);
            timeSection.setVisibility(View.VISIBLE);
            mediaItemView.setTimeTextColor(Color.WHITE);
            if (MessageTable.isEvenType(type)) {
                if (status == 3)
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                else
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
            }
        }
        mediaItemView.getVideoPreviewPlayButton().setVisibility(View.GONE);

        FileItem fileItem = new FileItem(0, path, path);
        Glide.with(context).load(Integer.valueOf(fileItem.getIconRes())).into(imageView);
    }

    /**
     * Same caption and tint rules as bindImage; the play button stays visible and Glide is given
     * the local video file to fill the preview image.
     */
    private void bindVideo(Context context, MediaItemView mediaItemView, String path, String caption, int status, int type) {
        mediaItemView.getVideoPreviewPlayButton().setVisibility(View.VISIBLE);

        ImageView imageView = mediaItemView.getImageView();

        TextView captionXML = mediaItemView.getCaption();

        RelativeLayout timeSection = mediaItemView.getTimeBack();


        if (caption != null && !caption.equalsIgnoreCase("")) {
            captionXML.setVisibility(View.VISIBLE);
            timeSection.setVisibility(View.GONE);
            mediaItemView.setTimeTextColor(Color.BLACK);
            captionXML.setText(caption);
            if (MessageTable.isEvenType(type)) {

                if (status == 3)
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                else
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
            }
        } else {
            captionXML.setVisibility(View.GONE);
            timeSection.setVisibility(View.VISIBLE);
            mediaItemView.setTimeTextColor(Color.WHITE);
            if (MessageTable.isEvenType(type)) {
                if (status == 3)
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                else
                    mediaItemView.getStatusImage().setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
            }
        }

        Glide.with(context).load(Uri.fromFile(new File(path))).into(imageView);
    }

    private void bindLocation(Context context, LocationMessageView locationMessageView, LocationData locationData) {
        // The data is kept as the map view's tag. The location is applied directly only when the
        // view already holds a map, and startMap is called in either case.
        locationMessageView.getMapView().setTag(locationData);
        if (locationMessageView.getMap() != null) {
            locationMessageView.setMapLocation(locationData);
        }

        locationMessageView.setAddress(locationData.getAddress());

        locationMessageView.setName(locationData.getName());

        locationMessageView.startMap();
    }

    private void bindText(ReplyItemView replyItemView, String messageText) {
        replyItemView.setMessageText(messageText);
    }


    /**
     * Runs on every finished load, not only the first. The message status is read from the
     * database once per view and written into all three views, including the hidden ones, so each
     * cast requires those ids to be of these view types in the layout.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        messageAdapter.swapCursor(cursor);
        bindStatus((ReplyItemView) findViewById(R.id.textview), DatabaseHelper.getInstance(MessageInfoActivity.this).getMessageStatus(messageId));
        bindStatus((LocationMessageView) findViewById(R.id.locationview), DatabaseHelper.getInstance(MessageInfoActivity.this).getMessageStatus(messageId));
        bindStatus((MediaItemView) findViewById(R.id.imageview), DatabaseHelper.getInstance(MessageInfoActivity.this).getMessageStatus(messageId));


    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        // Columns read by the adapter for each recipient row; _id is included because cursor
        // adapters require that column.
        String[] projectionFields = new String[]{
                "_id",
                "jid",
                "message_status",
                "deliver_time",
                "seen_time"};

        // The bound argument keeps the message id out of the SQL text; no sort order is given, so
        // rows arrive in the provider's default order.
        String selection = "messageid = ?";
        String[] selectionArgs = new String[]{messageId};
        CursorLoader cursorLoader = new CursorLoader(this,
                ProviderContract.MessageStatus.CONTENT_URI, projectionFields, selection, selectionArgs, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared with raw types, so the data object is cast back to the Cursor
        // produced by onCreateLoader.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor here stops the adapter from touching it after the loader releases
        // it.
        messageAdapter.swapCursor(null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow just finishes this activity, and returning true marks the item as
        // handled.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
