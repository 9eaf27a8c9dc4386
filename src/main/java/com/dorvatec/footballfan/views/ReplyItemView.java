package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.LocationData;

/**
 * Text message row (types 1 and 2) that can quote an earlier message above its text: quoted text,
 * media (a type icon and a preview) or a location (a small map, which is why this is a
 * MapItemView). IncomingPlainTextView and OutgoingPlainTextView give the layout.
 */
public abstract class ReplyItemView extends MapItemView {
    private EmojiTextView messageText;
    private ImageView senderImage;
    private View replyLayout;
    private TextView replySender;
    private EmojiTextView replyText;
    private ImageView replyTypeIcon;
    private ImageView replyImage;
    private View sendingProgress;
    private ImageView statusImage;
    private ImageView failedIcon;

    public ReplyItemView(Context context) {
        this(context, null);
    }

    public ReplyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Runs from the BaseMessageView constructor, before this class's field initializers, so
        // the fields assigned here must have none.
        messageText = (EmojiTextView) findViewById(R.id.tv_message);
        senderImage = (ImageView) findViewById(R.id.usericon);
        replyLayout = findViewById(R.id.reply_layout);
        replySender = (TextView) findViewById(R.id.reply_sender);
        replyText = (EmojiTextView) findViewById(R.id.reply_text);
        replyTypeIcon = (ImageView) findViewById(R.id.reply_type);
        replyImage = (ImageView) findViewById(R.id.reply_image);
        sendingProgress = findViewById(R.id.sending_progress);
        // Only the outgoing layout has these two.
        statusImage = (ImageView) findViewById(R.id.msg_status);
        failedIcon = (ImageView) findViewById(R.id.failed_icon);

        // Font size preference 0, 1 or 2 maps to 14, 18 or 22 sp; any other value gives 14.
        switch (AppPreferences.getFontSize(context)) {
            case 1:
                messageText.setTextSize(18);
                break;
            case 2:
                messageText.setTextSize(22);
                break;
            default:
                messageText.setTextSize(14);
        }
    }

    public ImageView getSenderImage() {
        return senderImage;
    }

    public void setMessageText(String text) {
        messageText.setText(text);
    }

    /**
     * The row quotes nothing.
     */
    public void hideReply() {
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * Quotes a text message: sender and text only.
     */
    public void setReplyText(String sender, String text) {
        showReply(sender, text);
        replyTypeIcon.setVisibility(View.GONE);
        replyImage.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
    }

    /**
     * Quotes a media message. Documents and audio show their icon as the preview; images and videos
     * load imagePath, a local file or a URL.
     */
    public void setMediaReply(String sender, String message, String imagePath, int iconResId) {
        showReply(sender, message);
        replyTypeIcon.setImageResource(iconResId);
        replyTypeIcon.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.GONE);
        if (iconResId == R.drawable.ic_pdf || iconResId == R.drawable.music_icon) {
            replyImage.setImageResource(iconResId);
        } else {
            Glide.with(getContext()).load(imagePath).into(replyImage);
        }
        replyImage.setVisibility(View.VISIBLE);
    }

    /**
     * Quotes a location on the small reply map. The location is kept as the map view's tag, so a
     * map that is not ready yet shows it from onMapReady.
     */
    public void setLocationReply(String sender, String text, LocationData locationData) {
        showReply(sender, text);
        replyTypeIcon.setImageResource(R.drawable.contact_address);
        replyTypeIcon.setVisibility(View.VISIBLE);
        replyImage.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
        mapView.setTag(locationData);
        setReplyView(true);
        if (getMap() != null) {
            setReplyMapLocation(locationData);
        }
        initMap();
    }

    private void showReply(String sender, String text) {
        replySender.setText(sender);
        replyText.setText(text);
        replyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Lays the row out again after its texts were set outside an adapter (MessageInfoActivity).
     */
    public void refreshView() {
        requestLayout();
        invalidate();
    }

    /**
     * False shows the sending spinner, true hides it.
     */
    @Override
    public void setHighlighted(boolean highlit) {
        sendingProgress.setVisibility(highlit ? View.GONE : View.VISIBLE);
    }

    /**
     * ChatMessageAdapter passes View.VISIBLE for a message whose sending failed (status 7) and
     * View.INVISIBLE otherwise: the visibility of the failed icon, which only outgoing rows have.
     */
    @Override
    public void setLayoutType(int layoutType) {
        if (failedIcon != null) {
            failedIcon.setVisibility(layoutType);
        }
    }

    /**
     * Text rows have no progress label; only media rows report download and upload steps.
     */
    @Override
    public void setMessageForTextView(String message) {
    }

    /**
     * Shows the tick of the status: 1 on the server, 2 delivered, 3 read; any other (waiting,
     * uploading, failed and to be retried) shows the clock. Incoming rows have no status icon.
     */
    @Override
    public void setMessageStatus(int status) {
        if (statusImage == null) {
            return;
        }
        switch (status) {
            case 1:
                statusImage.setBackgroundResource(R.drawable.msg_status_server_receive);
                break;
            case 2:
                statusImage.setBackgroundResource(R.drawable.msg_status_client_received);
                break;
            case 3:
                statusImage.setBackgroundResource(R.drawable.msg_status_client_read);
                break;
            default:
                statusImage.setBackgroundResource(R.drawable.ic_msg_clock);
        }
    }
}
