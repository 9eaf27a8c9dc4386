/*
 * Builds chat message rows as LinearLayouts that inflate a subclass-chosen layout into themselves
 * and expose its time and date labels. The static create factory turns a numeric layout type into
 * a concrete subclass, starts the map for location rows and gives each result full-width,
 * wrap-content params. Because the constructor runs initViews, inflation and the label lookup
 * happen before any subclass field initializer or constructor body.
 */
package com.dorvatec.footballfan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.utils.AppPreferences;

/**
 * Base view of a message row; inflates the layout of the message and shows its time and date.
 */
public abstract class BaseMessageView extends LinearLayout {
    protected TextView timeView;
    protected TextView dateView;

    public BaseMessageView(Context context) {
        this(context, null);
    }

    public BaseMessageView(Context context, AttributeSet attrs) {
        // The default style comes from the messageViewStyle theme attribute, and subclass
        // overrides of initViews and getLayoutResource run here, before the subclass's own fields
        // are initialized.
        super(context, attrs, R.attr.messageViewStyle);
        initViews(context);
    }

    /**
     * Creates a new BaseMessageView with the selected layoutType.
     * @param layoutType
     *  Unknown types are returned as null
     */
    public static BaseMessageView create(int layoutType, Context context) {
        // Odd codes 1 to 11 give incoming views and even codes 2 to 12 give outgoing ones; codes 5
        // to 12 all share the two image classes, 13 gives a TextItemView, and any other code
        // leaves null.
        BaseMessageView toReturn = null;
        switch (layoutType) {
            case 1:
                toReturn = new IncomingPlainTextView(context);
                break;
            case 2:
                toReturn = new OutgoingPlainTextView(context);
                break;
            case 3:
                // The map is started here, so callers get a location row whose map is already
                // requested; the cast relies on both location classes extending
                // LocationMessageView.
                toReturn = new IncomingLocationView(context);
                ((LocationMessageView) toReturn).startMap();
                break;
            case 4:
                toReturn = new OutgoingLocationView(context);
                ((LocationMessageView) toReturn).startMap();
                break;
            case 5:
                toReturn = new IncomingImageMessageView(context);
                break;
            case 6:
                toReturn = new OutgoingImageMessageView(context);
                break;
            case 7:
                toReturn = new IncomingImageMessageView(context);
                break;
            case 8:
                toReturn = new OutgoingImageMessageView(context);
                break;
            case 9:
                toReturn = new IncomingImageMessageView(context);
                break;
            case 10:
                toReturn = new OutgoingImageMessageView(context);
                break;
            case 11:
                toReturn = new IncomingImageMessageView(context);
                break;
            case 12:
                toReturn = new OutgoingImageMessageView(context);
                break;
            case 13:
                toReturn = new TextItemView(context);
                break;
        }

        // An unknown code's null skips this and goes straight back to the caller.
        if (toReturn != null) {
            toReturn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return toReturn;
    }

    protected void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutResource(), this);
        // Font preference 0, 1 and 2 maps to 14, 18 and 22; any other value keeps the default, so
        // a preference of 5 still yields 14.
        int textSize = 14;
        final int size = com.dorvatec.footballfan.utils.AppPreferences.getFontSize(context);

        switch (size) {
            case 0:
                textSize = 14;
                break;
            case 1:
                textSize = 18;
                break;
            case 2:
                textSize = 22;
                break;
        }
        timeView = (TextView) findViewById(R.id.tv_time);
        dateView = (TextView) findViewById(R.id.tv_date);

        // Only the date label is resized, and only when the layout has one; the time label keeps
        // its layout size.
        if (dateView !=null){
        	dateView.setTextSize(textSize);
        }
    }

    /**
     * Needs a layout with tv_date, because unlike initViews this and hideDate do not check for
     * null.
     */
    public void setDateText(String value) {
        dateView.setVisibility(View.VISIBLE);
        dateView.setText(value);
    }

    public void hideDate() {
        dateView.setVisibility(View.GONE);
    }

    protected abstract int getLayoutResource();

    public abstract void setHighlighted(boolean highlit);

    /**
     * Sets the layout type of the view.
     */
    public abstract void setLayoutType(int layoutType);

    public abstract void setMessageForTextView(String message);

    /**
     * Sets the status of the message.
     */
    public abstract void setMessageStatus(int status);

    public void setTimeText(String time) {
        timeView.setText(time);
    }

    public void setTimeTextColor(int timeColor) {
        timeView.setTextColor(timeColor);
    }

}
