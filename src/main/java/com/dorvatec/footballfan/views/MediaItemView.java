package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.AppPreferences;

/**
 * Media message row (types 5 to 12: image, video, audio, document): a preview with play and
 * download buttons, an optional caption, and the time on a dark strip over the preview when there
 * is no caption. IncomingImageMessageView and OutgoingImageMessageView give the layout.
 */
public abstract class MediaItemView extends BaseMessageView {
    private EmojiTextView senderTextView;
    private ImageView senderImage;
    private ImageView imageView;
    private ImageView playButton;
    private ImageView downloadButton;
    private EmojiTextView caption;
    private RelativeLayout timeBack;
    private View sendingProgress;
    private TextView progressText;
    private ImageView statusImage;
    private ImageView failedIcon;

    public MediaItemView(Context context) {
        this(context, null);
    }

    public MediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Runs from the BaseMessageView constructor, before this class's field initializers, so
        // the fields assigned here must have none.
        senderTextView = (EmojiTextView) findViewById(R.id.sender_text);
        senderImage = (ImageView) findViewById(R.id.usericon);
        imageView = (ImageView) findViewById(R.id.iv_image);
        playButton = (ImageView) findViewById(R.id.iv_play);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
        caption = (EmojiTextView) findViewById(R.id.caption);
        timeBack = (RelativeLayout) findViewById(R.id.time_back);
        sendingProgress = findViewById(R.id.sending_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
        // Only the outgoing layout has these two.
        statusImage = (ImageView) findViewById(R.id.msg_status);
        failedIcon = (ImageView) findViewById(R.id.failed_icon);

        // Font size preference 0, 1 or 2 maps to 14, 18 or 22 sp; any other value gives 14.
        switch (AppPreferences.getFontSize(context)) {
            case 1:
                caption.setTextSize(18);
                break;
            case 2:
                caption.setTextSize(22);
                break;
            default:
                caption.setTextSize(14);
        }
    }

    public EmojiTextView getSenderTextView() {
        return senderTextView;
    }

    public ImageView getSenderImage() {
        return senderImage;
    }

    public void setSenderText(String text) {
        senderTextView.setText(text);
    }

    /**
     * The preview: the picture, a video frame, or the icon of an audio or document file.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getVideoPreviewPlayButton() {
        return playButton;
    }

    public ImageView getDownloadButton() {
        return downloadButton;
    }

    public EmojiTextView getCaption() {
        return caption;
    }

    /**
     * The dark strip behind the time at the bottom of the preview, shown when there is no caption.
     */
    public RelativeLayout getTimeBack() {
        return timeBack;
    }

    /**
     * The status tick beside the time; only outgoing rows have it.
     */
    public ImageView getStatusImage() {
        return statusImage;
    }

    /**
     * False shows the progress over the preview with the text of setMessageForTextView, true
     * hides it.
     */
    @Override
    public void setHighlighted(boolean highlit) {
        sendingProgress.setVisibility(highlit ? View.GONE : View.VISIBLE);
    }

    /**
     * ChatMessageAdapter passes View.VISIBLE for a message whose upload failed (status 7) and
     * View.INVISIBLE otherwise: the visibility of the failed icon, which only outgoing rows have.
     */
    @Override
    public void setLayoutType(int layoutType) {
        if (failedIcon != null) {
            failedIcon.setVisibility(layoutType);
        }
    }

    /**
     * The label under the progress, such as "Uploading Image.".
     */
    @Override
    public void setMessageForTextView(String message) {
        progressText.setText(message);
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
