/*
 * Drives a chat composer made of several parts: an emoji-capable input field, a send button whose
 * mode and tint follow the text, camera and attach buttons, and a reply preview above the input.
 * The preview can show a quoted text, media or location message. All views come from fixed ids on
 * the activity during construction, and button clicks are forwarded to a ComposerListener. An
 * EmojiKeyboardManager built over the root view toggles on the emoji button and calls back
 * showKeyboardIcon and showEmojiIcon. The show*Message methods fill and reveal the preview
 * container, while the cross button clears it and reports onCancelClick.
 */
package com.dorvatec.footballfan.emojinew.input;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiEditText;
import com.dorvatec.footballfan.emojinew.EmojiEditable;
import com.dorvatec.footballfan.emojinew.EmojiKeyboardManager;
import com.dorvatec.footballfan.emojinew.listeners.EmojiIconSwitcher;
import com.dorvatec.footballfan.emojinew.listeners.EmojiInputTarget;
import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.views.MapItemView;
import com.dorvatec.footballfan.views.SendButton;
import com.dorvatec.footballfan.xmpp.LocationData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageComposer implements EmojiIconSwitcher, EmojiInputTarget {

    ImageView messageTypeIcon, messageImage, crossButton;
    TextView messageText, messageSender;
    MapItemView locationView;
    private ViewGroup rootView;
    private Activity activity;
    private EmojiKeyboardManager emojiManager;
    private EmojiEditText inputField;
    private ImageView emojiButton;
    private int sendTintRes;
    private SendButton sendButton;
    private ComposerListener listener;
    private LinearLayout curtain;
    private View recordPanel;
    private TextView recordingTimeText;
    private View slideText;
    long recordStartMillis = 0;
    long recordEndMillis = 0;
    long lastTapMillis = 0;
    String pendingPath = null;
    String letters = "ABCDEFGHIJKLMNOP";

    private float touchStartX = -1;
    /**
     * ceilToInt(200) is 200, stored here as the float 200.0.
     */
    private float slideThreshold = ceilToInt(200);
    private long lastRecordTime = 0;
    int messageType;
    private List<CountryInfo> attachments = new ArrayList<>();

    public MessageComposer(Activity activity, ComposerListener listener, int sendTintRes, String message, int messageType, List<CountryInfo> attachments) {
        this.activity = activity;
        this.sendTintRes = sendTintRes;
        // initViews runs before listener is stored, so nothing may call the listener during setup;
        // the click handlers read the field only when clicked.
        initViews();
        this.listener = listener;
        this.messageType = messageType;
        // Replaces the empty default list with the caller's list as given.
        this.attachments = attachments;
    }

    public static int ceilToInt(float f) {
        // Rounds up to the next whole number, e.g. 2.1 gives 3 and 200 stays 200.
        return (int) Math.ceil(f);
    }

    private void showLocationReply(Context context, MapItemView itemView, LocationData loc) {
        // Stores the location on the map view as its tag, then switches the item into reply mode.
        itemView.getMapView().setTag(loc);
        itemView.setReplyView(true);
        // The location is pushed only when a map already exists; initMap runs either way.
        if (itemView.getMap() != null) {
            itemView.setReplyMapLocation(loc);
        }
        itemView.initMap();
    }

    private void initViews() {
        messageTypeIcon = (ImageView) activity.findViewById(R.id.message_type);
        messageImage = (ImageView) activity.findViewById(R.id.message_image);
        messageText = (TextView) activity.findViewById(R.id.message_text);
        messageSender = (TextView) activity.findViewById(R.id.message_sender);
        rootView = (ViewGroup) activity.findViewById(R.id.main_activity_root_view);
        locationView = (MapItemView) activity.findViewById(R.id.locationview);
        // Starts visible; showTextMessage and showMediaMessage hide it again.
        locationView.setVisibility(View.VISIBLE);
        crossButton = (ImageView) activity.findViewById(R.id.cross);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears and hides the sender, text, type icon, image and their container, then
                // reports the cancel; locationView keeps its current visibility.
                messageSender.setText("");
                messageSender.setVisibility(View.GONE);
                messageText.setText("");
                messageText.setVisibility(View.GONE);
                messageTypeIcon.setBackgroundResource(0);
                messageTypeIcon.setVisibility(View.GONE);
                messageImage.setVisibility(View.GONE);
                activity.findViewById(R.id.view).setVisibility(View.GONE);
                listener.onCancelClick();
            }
        });
        recordPanel = activity.findViewById(R.id.record_panel);
        recordingTimeText = (TextView) activity.findViewById(R.id.recording_time_text);
        slideText = activity.findViewById(R.id.slideText);
        TextView slideToCanelTextView = (TextView) activity.findViewById(R.id.slideToCancelTextView);
        slideToCanelTextView.setText("Slide to cancel");


        emojiButton = (ImageView) activity.findViewById(R.id.emojiButton);

        View cameraWrapper = activity.findViewById(R.id.cameraButtonWrapper);
        cameraWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        });

        View attachWrapper = activity.findViewById(R.id.attachButtonWrapper);
        attachWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Always reports false for the expanded flag.
                    listener.onAttachClick(false);
                }
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiManager.toggle();
            }
        });

        sendButton = (SendButton) activity.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text does not send, e.g. "  " trims to length 0 and the click is
                // ignored.
                if (inputField.getText().toString().trim().length() > 0) {
                    if (listener != null) {
                        // Nothing is passed here; the listener reads the text itself, e.g. through
                        // getText.
                        listener.onSendClick();
                    }
                }
            }
        });

        // Initial tint; afterTextChanged switches between this color and R.color.liked.
        sendButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(sendTintRes)));
        curtain = (LinearLayout) activity.findViewById(R.id.curtain);
        // initInput must precede initEmojiManager, because the builder is given inputField, which
        // initInput assigns.
        initInput();
        initEmojiManager();
    }


    private void initInput() {
        inputField = (EmojiEditText) activity.findViewById(R.id.input);
        // With the enter-sends preference, the field becomes single line and its IME action is
        // Done, which sends directly.
        boolean enterIsSend = AppPreferences.isEnterSend(activity);
        if (enterIsSend) {
            inputField.setSingleLine(true);
            inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                    if (id == EditorInfo.IME_ACTION_DONE) {
                        // This path calls onSendClick without the trimmed-length check used by the
                        // send button.
                        listener.onSendClick();
                        return true;
                    }
                    // Other actions are not consumed and fall through to default handling.
                    return false;
                }
            });
        }
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mode uses the raw length while the tint uses the trimmed length, so "  " gives
                // mode 2 but keeps the default tint, and "hi" gives mode 2 with the liked color.
                sendButton.setMode(inputField.length() == 0 ? 1 : 2);
                sendButton.setBackgroundTintList(ColorStateList.valueOf(
                        inputField.getText().toString().trim().length() < 1 ?
                                activity.getResources().getColor(sendTintRes) :
                                activity.getResources().getColor(R.color.liked)));
                if (inputField.getText().toString().trim().length() > 1) {
                    if (messageType != 1 && messageType != 4) {

                    }
                } else {
                    if (messageType != 1 && messageType != 4) {

                    }
                }
            }

        });
    }

    private void initEmojiManager() {
        emojiManager = EmojiKeyboardManager.EmojiKeyboardBuilder.fromRootView(rootView)
                .setInputTarget(this)
                .setIconSwitcher(this)
                .build(inputField);
    }

    public String getText() {
        return inputField.getText().toString();
    }

    public void setText(String newText) {
        // Replacing the text fires afterTextChanged, so the send button's mode and tint update to
        // match.
        inputField.setText(newText);
    }

    public void showTextMessage(String sender, String text) {
        messageSender.setText(sender);
        messageSender.setVisibility(View.VISIBLE);
        messageText.setText(text);
        messageText.setVisibility(View.VISIBLE);
        // The type icon, image and locationView are hidden.
        messageTypeIcon.setVisibility(View.GONE);
        messageImage.setVisibility(View.GONE);
        locationView.setVisibility(View.GONE);
        // The shared container is shown last, after its parts are set.
        activity.findViewById(R.id.view).setVisibility(View.VISIBLE);
    }

    public void showLocationMessage(String sender, String text, LocationData locationData) {
        messageSender.setText(sender);
        messageSender.setVisibility(View.VISIBLE);
        messageText.setText(text);

        messageText.setVisibility(View.VISIBLE);
        messageTypeIcon.setVisibility(View.VISIBLE);
        // Uses the address icon as the type marker, then loads the map for the given location
        // through showLocationReply.
        messageTypeIcon.setImageResource(R.drawable.contact_address);
        locationView.setVisibility(View.VISIBLE);
        showLocationReply(activity, locationView, locationData);
        messageImage.setVisibility(View.GONE);
        activity.findViewById(R.id.view).setVisibility(View.VISIBLE);

    }

    public void showMediaMessage(String sender, String text, String filePath, int icon) {
        messageSender.setText(sender);
        messageSender.setVisibility(View.VISIBLE);
        messageText.setText(text);
        messageText.setVisibility(View.VISIBLE);
        messageTypeIcon.setImageResource(icon);
        messageTypeIcon.setVisibility(View.VISIBLE);

        // PDF and music entries show their icon as the thumbnail; other media are loaded by Glide
        // from filePath as a local file, so filePath must be a file path.
        if (icon == R.drawable.ic_pdf || icon == R.drawable.music_icon) {
            messageImage.setImageResource(icon);
        } else {
            com.bumptech.glide.Glide.with(activity).load(Uri.fromFile(new File(filePath))).into(messageImage);
        }
        messageImage.setVisibility(View.VISIBLE);
        locationView.setVisibility(View.GONE);
        activity.findViewById(R.id.view).setVisibility(View.VISIBLE);
    }

    public void hidePreview() {
        // Hides only the container; unlike the cross button, it keeps the preview contents and
        // does not notify the listener.
        activity.findViewById(R.id.view).setVisibility(View.GONE);
    }

    @Override
    public void showKeyboardIcon() {
        // The keyboard manager calls this and showEmojiIcon through the EmojiIconSwitcher passed
        // to its builder.
        emojiButton.setImageResource(R.drawable.ic_keyboard_grey600_24dp);
    }

    @Override
    public void showEmojiIcon() {
        emojiButton.setImageResource(R.drawable.input_emoji);
    }
}
