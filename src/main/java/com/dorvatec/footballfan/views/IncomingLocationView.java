package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorvatec.footballfan.R;

/**
 * Location message received (type 3), on the left: a map with the place's name and address.
 * OutgoingLocationView is the same row on the sender's side.
 */
public class IncomingLocationView extends LocationMessageView {
    private View sendingProgress;
    private ImageView statusImage;
    private ImageView failedIcon;

    public IncomingLocationView(Context context) {
        this(context, null);
    }

    public IncomingLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Runs from the BaseMessageView constructor, before this class's field initializers, so
        // the fields assigned here must have none.
        sendingProgress = findViewById(R.id.sending_progress);
        // Only the outgoing layout has these two.
        statusImage = (ImageView) findViewById(R.id.msg_status);
        failedIcon = (ImageView) findViewById(R.id.failed_icon);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_incoming_location;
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
     * Location rows have no progress label; only media rows report download and upload steps.
     */
    @Override
    public void setMessageForTextView(String message) {
    }

    /**
     * Shows the tick of the status: 1 on the server, 2 delivered, 3 read; any other (waiting,
     * failed and to be retried) shows the clock. Incoming rows have no status icon.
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
