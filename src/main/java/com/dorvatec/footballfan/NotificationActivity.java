/*
 * Settings screen for per-category notification options covering messages, groups, banter and fan.
 * Each stored option is an index into a string-array resource, and that index picks the label
 * shown in the matching status text. Taps are wired three ways. The contone card flips a checkbox
 * and stores the result. The three notify cards open the priority dialog from showPriorityDialog.
 * The twelve vibrate, popup and light cards go through setOptionCard, which hands each pick to
 * storeOption. That method finds the right preference setter by comparing the tapped card against
 * the fields bound in onCreate.
 */
package com.dorvatec.footballfan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;

import java.util.Arrays;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Card fields are bound once in onCreate, and storeOption and showPriorityDialog later
     * identify a tapped card by comparing references against them.
     */
    CardView contoneCard, msgToneCard, msgVibrateCard, msgPopupCard, msgLightCard, grpToneCard, grpVibrateCard, grpPopupCard, grpLightCard;
    CardView banterToneCard, banterVibrateCard, banterPopupCard, banterLightCard, fanToneCard, fanVibrateCard, fanPopupCard, fanLightCard;
    CardView msgNotifyCard, grpNotifyCard, banterNotifyCard;

    /**
     * Each status view shows the label that the stored index selects from the card's string array.
     */
    TextView msgToneStatus, msgVibrateStatus, msgPopupStatus, msgLightStatus;
    TextView grpToneStatus, grpVibrateStatus, grpPopupStatus, grpLightStatus;
    TextView banterToneStatus, banterVibrateStatus, banterPopupStatus, banterLightStatus;
    TextView fanToneStatus, fanVibrateStatus, fanPopupStatus, fanLightStatus;

    TextView msgNotifyStatus, grpNotifyStatus, banterNotifyStatus;

    CheckBox contoneCheckbox;
    int levelOne = 1, levelTwo = 2, levelThree = 3, levelFour = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // The back arrow shown here is handled in onOptionsItemSelected, where it closes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        contoneCard = (CardView) findViewById(R.id.contone);
        contoneCheckbox = (CheckBox) findViewById(R.id.contone_checkbox);

        msgNotifyCard = (CardView) findViewById(R.id.msg_notify);
        // Only the message notify card and its header are made visible here, so the group and
        // banter notify cards keep whatever visibility the layout gives them.
        msgNotifyCard.setVisibility(View.VISIBLE);
        RelativeLayout msgNotifyHeader = (RelativeLayout) findViewById(R.id.msg_notify_header);
        msgNotifyHeader.setVisibility(View.VISIBLE);
        grpNotifyCard = (CardView) findViewById(R.id.grp_notify);
        banterNotifyCard = (CardView) findViewById(R.id.banter_notify);

        msgToneCard = (CardView) findViewById(R.id.msgtone);
        msgToneStatus = (TextView) findViewById(R.id.msgtone_status);
        msgVibrateCard = (CardView) findViewById(R.id.msgvibrate);
        msgVibrateStatus = (TextView) findViewById(R.id.msgvibrate_status);
        msgPopupCard = (CardView) findViewById(R.id.msgpopup);
        msgPopupStatus = (TextView) findViewById(R.id.msgpopup_status);
        msgLightCard = (CardView) findViewById(R.id.msglight);
        msgLightStatus = (TextView) findViewById(R.id.msglight_status);

        grpToneCard = (CardView) findViewById(R.id.grptone);
        grpToneStatus = (TextView) findViewById(R.id.grptone_status);
        grpVibrateCard = (CardView) findViewById(R.id.grpvibrate);
        grpVibrateStatus = (TextView) findViewById(R.id.grpvibrate_status);
        grpPopupCard = (CardView) findViewById(R.id.grppopup);
        grpPopupStatus = (TextView) findViewById(R.id.grppopup_status);
        grpLightCard = (CardView) findViewById(R.id.grplight);
        grpLightStatus = (TextView) findViewById(R.id.grplight_status);

        banterToneCard = (CardView) findViewById(R.id.bantertone);
        banterToneStatus = (TextView) findViewById(R.id.bantertone_status);
        banterVibrateCard = (CardView) findViewById(R.id.bantervibrate);
        banterVibrateStatus = (TextView) findViewById(R.id.bantervibrate_status);
        banterPopupCard = (CardView) findViewById(R.id.banterpopup);
        banterPopupStatus = (TextView) findViewById(R.id.banterpopup_status);
        banterLightCard = (CardView) findViewById(R.id.banterlight);
        banterLightStatus = (TextView) findViewById(R.id.banterlight_status);

        fanToneCard = (CardView) findViewById(R.id.fantone);
        fanToneStatus = (TextView) findViewById(R.id.fantone_status);
        fanVibrateCard = (CardView) findViewById(R.id.fanvibrate);
        fanVibrateStatus = (TextView) findViewById(R.id.fanvibrate_status);
        fanPopupCard = (CardView) findViewById(R.id.fanpopup);
        fanPopupStatus = (TextView) findViewById(R.id.fanpopup_status);
        fanLightCard = (CardView) findViewById(R.id.fanlight);
        fanLightStatus = (TextView) findViewById(R.id.fanlight_status);

        msgNotifyStatus = (TextView) findViewById(R.id.msg_notify_status);
        grpNotifyStatus = (TextView) findViewById(R.id.grp_notify_status);
        banterNotifyStatus = (TextView) findViewById(R.id.banter_notify_status);

        // Each label is the array element at the stored index. For example, if getMsgVibrate
        // returns 2, the third entry of vibrate_lengths is shown. A stored index outside the array
        // throws here and stops onCreate.
        msgVibrateStatus.setText(Arrays.asList(getResources().getStringArray(R.array.vibrate_lengths)).get(AppPreferences.getMsgVibrate(this)));
        msgPopupStatus.setText(Arrays.asList(getResources().getStringArray(R.array.popup_mode)).get(AppPreferences.getMsgPopup(this)));
        msgLightStatus.setText(Arrays.asList(getResources().getStringArray(R.array.led_colors)).get(AppPreferences.getMsgLight(this)));

        grpVibrateStatus.setText(Arrays.asList(getResources().getStringArray(R.array.vibrate_lengths)).get(AppPreferences.getGrpVibrate(this)));
        grpPopupStatus.setText(Arrays.asList(getResources().getStringArray(R.array.popup_mode)).get(AppPreferences.getGrpPopup(this)));
        grpLightStatus.setText(Arrays.asList(getResources().getStringArray(R.array.led_colors)).get(AppPreferences.getGrpLight(this)));

        banterVibrateStatus.setText(Arrays.asList(getResources().getStringArray(R.array.vibrate_lengths)).get(AppPreferences.getBanterVibrate(this)));
        banterPopupStatus.setText(Arrays.asList(getResources().getStringArray(R.array.popup_mode)).get(AppPreferences.getBanterPopup(this)));
        banterLightStatus.setText(Arrays.asList(getResources().getStringArray(R.array.led_colors)).get(AppPreferences.getBanterLight(this)));

        fanVibrateStatus.setText(Arrays.asList(getResources().getStringArray(R.array.vibrate_lengths)).get(AppPreferences.getFanVibrate(this)));
        fanPopupStatus.setText(Arrays.asList(getResources().getStringArray(R.array.popup_mode)).get(AppPreferences.getFanPopup(this)));
        fanLightStatus.setText(Arrays.asList(getResources().getStringArray(R.array.led_colors)).get(AppPreferences.getFanLight(this)));

        // The checkbox is only ever set to checked, so when the stored flag is false it keeps its
        // state from the layout.
        if (AppPreferences.isContOne(this)) {
            contoneCheckbox.setChecked(true);
        }

        // These labels are shown exactly as in privacy_levels, while the dialog title-cases the
        // second entry.
        msgNotifyStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getMsgNotify(this)));
        grpNotifyStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getGrpNotify(this)));
        banterNotifyStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getBanterNotify(this)));

        contoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card flips the checkbox first and then stores its new state, so the stored
                // flag always matches what the box shows.
                contoneCheckbox.setChecked(!contoneCheckbox.isChecked());
                AppPreferences.setContOne(NotificationActivity.this, contoneCheckbox.isChecked());
            }
        });

        msgNotifyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is read on each tap rather than once at setup, so the dialog
                // always preselects the latest saved level. The tapped card is passed as the
                // anchor so the dialog knows which preference to write.
                showPriorityDialog(AppPreferences.getMsgNotify(NotificationActivity.this), v).show();
            }
        });

        grpNotifyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriorityDialog(AppPreferences.getGrpNotify(NotificationActivity.this), v).show();
            }
        });

        banterNotifyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriorityDialog(AppPreferences.getBanterNotify(NotificationActivity.this), v).show();
            }
        });

        // The stored index is read once here. After that, each card's listener keeps its own copy
        // and updates it on every pick.
        setOptionCard(msgVibrateCard, msgVibrateStatus, R.array.vibrate_lengths, AppPreferences.getMsgVibrate(this));
        setOptionCard(msgPopupCard, msgPopupStatus, R.array.popup_mode, AppPreferences.getMsgPopup(this));
        setOptionCard(msgLightCard, msgLightStatus, R.array.led_colors, AppPreferences.getMsgLight(this));
        setOptionCard(grpVibrateCard, grpVibrateStatus, R.array.vibrate_lengths, AppPreferences.getGrpVibrate(this));
        setOptionCard(grpPopupCard, grpPopupStatus, R.array.popup_mode, AppPreferences.getGrpPopup(this));
        setOptionCard(grpLightCard, grpLightStatus, R.array.led_colors, AppPreferences.getGrpLight(this));
        setOptionCard(banterVibrateCard, banterVibrateStatus, R.array.vibrate_lengths, AppPreferences.getBanterVibrate(this));
        setOptionCard(banterPopupCard, banterPopupStatus, R.array.popup_mode, AppPreferences.getBanterPopup(this));
        setOptionCard(banterLightCard, banterLightStatus, R.array.led_colors, AppPreferences.getBanterLight(this));
        setOptionCard(fanVibrateCard, fanVibrateStatus, R.array.vibrate_lengths, AppPreferences.getFanVibrate(this));
        setOptionCard(fanPopupCard, fanPopupStatus, R.array.popup_mode, AppPreferences.getFanPopup(this));
        setOptionCard(fanLightCard, fanLightStatus, R.array.led_colors, AppPreferences.getFanLight(this));
    }

    /**
     * A vibrate, popup or light card: a tap offers the labels with the stored choice checked, and
     * a pick is stored through the card's setter and shown in its status line.
     */
    private void setOptionCard(final CardView card, final TextView status, final int labels, final int stored) {
        // One listener per card, each carrying its own selection state.
        card.setOnClickListener(new View.OnClickListener() {
            // This holds the row to preselect. It starts at the value stored when the screen
            // opened and follows each pick, so reopening shows the last choice without reading
            // preferences again.
            int level = stored;

            @Override
            public void onClick(View v) {
                // There are no buttons on this dialog: tapping a row fires the callback at once,
                // with which being the row position within the labels array.
                new AlertDialog.Builder(NotificationActivity.this).setSingleChoiceItems(labels, level, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This records the pick before storing it, so the next time the dialog
                        // opens it preselects this row.
                        level = which;
                        // The pick is written to preferences before the status text changes,
                        // through whichever setter belongs to this card.
                        storeOption(card, which);
                        // The label is looked up again from the same array whose position was
                        // picked, so status text and stored index stay in step.
                        status.setText(getResources().getStringArray(labels)[which]);
                        // Dismissing by hand is needed because a single-choice list without
                        // buttons does not close itself.
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * This maps a card to its preference setter by reference identity, so it only works after
     * onCreate has bound the fields. A card that matches none of the twelve stores nothing.
     */
    private void storeOption(CardView card, int which) {
        if (card == msgVibrateCard) AppPreferences.setMsgVibrate(this, which);
        else if (card == msgPopupCard) AppPreferences.setMsgPopup(this, which);
        else if (card == msgLightCard) AppPreferences.setMsgLight(this, which);
        else if (card == grpVibrateCard) AppPreferences.setGrpVibrate(this, which);
        else if (card == grpPopupCard) AppPreferences.setGrpPopup(this, which);
        else if (card == grpLightCard) AppPreferences.setGrpLight(this, which);
        else if (card == banterVibrateCard) AppPreferences.setBanterVibrate(this, which);
        else if (card == banterPopupCard) AppPreferences.setBanterPopup(this, which);
        else if (card == banterLightCard) AppPreferences.setBanterLight(this, which);
        else if (card == fanVibrateCard) AppPreferences.setFanVibrate(this, which);
        else if (card == fanPopupCard) AppPreferences.setFanPopup(this, which);
        else if (card == fanLightCard) AppPreferences.setFanLight(this, which);
    }

    /**
     * This builds the dialog but does not show it; callers call show(). The level argument is the
     * row to preselect, and the anchor must be one of the three notify cards, otherwise OK changes
     * nothing.
     */
    public Dialog showPriorityDialog(final int level,final View anchor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only the first three privacy_levels entries are offered, so the array needs at least
        // three. The middle entry is passed through AppUtils.toTitleCase, while the other two are
        // shown as they are.
        CharSequence[] levels = {getResources().getStringArray(R.array.privacy_levels)[0],
                AppUtils.toTitleCase(getResources().getStringArray(R.array.privacy_levels)[1]),
                getResources().getStringArray(R.array.privacy_levels)[2]};

        // Tapping a row only moves the check mark in the list. Nothing is stored until OK is
        // pressed.
        builder.setTitle("Select Priority")
                .setSingleChoiceItems(levels, level, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        final AlertDialog alert = (AlertDialog) dialog;
                        // The choice is read from the list's checked row when OK is pressed. For
                        // example, with level 0 and row 2 checked, 2 differs from 0, so 2 is
                        // stored.
                        final int checkedItemPosition = alert.getListView().getCheckedItemPosition();

                        // Choosing the row that was already stored skips both the write and the
                        // relabel.
                        if (level != checkedItemPosition) {
                            if (anchor==msgNotifyCard){
                                AppPreferences.setMsgNotify(NotificationActivity.this, checkedItemPosition);
                                // The label is read back from preferences after writing, so it
                                // shows what was actually saved.
                                msgNotifyStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getMsgNotify(NotificationActivity.this)));
                            }else if (anchor==grpNotifyCard){
                                AppPreferences.setGrpNotify(NotificationActivity.this, checkedItemPosition);
                                grpNotifyStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getGrpNotify(NotificationActivity.this)));
                            }else if (anchor==banterNotifyCard){
                                AppPreferences.setBanterNotify(NotificationActivity.this, checkedItemPosition);
                                banterNotifyStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getBanterNotify(NotificationActivity.this)));
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog and leaves the stored level as it was.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        return builder.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action-bar home arrow closes this screen. Every other item goes to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
