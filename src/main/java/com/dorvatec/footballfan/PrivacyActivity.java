/*
 * Shows and edits the user's privacy choices for last seen, profile photo, mobile, email and
 * status, each stored through AppPreferences as an index into the privacy_levels string array,
 * plus a read receipt flag. Clicking one of those cards opens showPrivacyDialog with the stored
 * index preselected. On OK the handler saves the new index, relabels the card and sends the
 * matching array entry to the server through XmppManager, putting the old index back if that call
 * throws. The read receipt card sends first and saves after. The blocked-contact count comes from
 * DatabaseHelper in onCreate and again in onResume, so it is current after returning from the
 * block screen.
 */
package com.dorvatec.footballfan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.Arrays;

public class PrivacyActivity extends AppCompatActivity {

    CheckBox readReceiptCheck;
    /**
     * The OK handler compares each card to the clicked view by reference to decide which
     * preference to change.
     */
    CardView lastSeenCard, profilePicCard, mobileCard, emailCard, statusCard, readReceiptCard, blockCard;
    /**
     * Each status label shows the privacy_levels entry for its card's stored index.
     */
    TextView lastSeenStatus, profilePicStatus, mobileStatus, emailStatus, statusStatus, blockTitle;
    /**
     * Shown in place of readReceiptCheck while the read receipt change is being sent.
     */
    ProgressBar readProgress;

    /*
     * Dialog for choosing the privacy level of the clicked card
     * */
    public Dialog showPrivacyDialog(final int level, final View view) {
        // Builds the dialog but doesn't show it; callers call show() on the result. The OK handler
        // captures level (the stored index to preselect) and view (the clicked card).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The options are the first three privacy_levels entries, and only the middle one is
        // title-cased. List position 0, 1 or 2 therefore equals the index kept in preferences.
        CharSequence[] optionsCharSequence = {getResources().getStringArray(R.array.privacy_levels)[0], AppUtils.toTitleCase(getResources().getStringArray(R.array.privacy_levels)[1]), getResources().getStringArray(R.array.privacy_levels)[2]};

        // Taps only move the radio selection, and nothing is saved until OK reads the checked
        // position. A level of -1 preselects no option.
        builder.setTitle("Select Priority").setSingleChoiceItems(optionsCharSequence, level, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog alertDialog = (AlertDialog) dialog;
                // The choice is read from the list view when OK is pressed, which is why the
                // per-item listener above is empty.
                int checkedItemPosition = alertDialog.getListView().getCheckedItemPosition();


                // Picking the level that was already stored does nothing: no write, no relabel, no
                // server call.
                if (level != checkedItemPosition) {
                    if (view == lastSeenCard) {
                        // Example: the stored level is 0 and the user picks 2. The preference
                        // becomes 2, the label shows entry 2 title-cased, and entry 2 is sent as
                        // is. If the send throws, the preference and the label go back to entry 0.
                        AppPreferences.setLastSeen(PrivacyActivity.this, checkedItemPosition);
                        lastSeenStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getLastSeen(PrivacyActivity.this))));
                        // Sending to the server happens after the local save. On failure the
                        // previous level is restored locally and the user is told.
                        try {
                            XmppManager.getInstance(PrivacyActivity.this).setPrivacyLevel(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getLastSeen(PrivacyActivity.this)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppPreferences.setLastSeen(PrivacyActivity.this, level);
                            lastSeenStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(level)));
                            Toast.makeText(PrivacyActivity.this, "Could not update privacy setting", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (view == profilePicCard) {
                        AppPreferences.setProfilePhoto(PrivacyActivity.this, checkedItemPosition);
                        profilePicStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfilePhoto(PrivacyActivity.this))));
                        try {
                            XmppManager.getInstance(PrivacyActivity.this).setPhotoPrivacy(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfilePhoto(PrivacyActivity.this)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppPreferences.setProfilePhoto(PrivacyActivity.this, level);
                            profilePicStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(level)));
                            Toast.makeText(PrivacyActivity.this, "Could not update privacy setting", Toast.LENGTH_SHORT).show();
                        }
                    } else if (view == mobileCard) {
                        // Mobile, email and status follow the same steps, each with its own
                        // preference, label and XmppManager setter.
                        AppPreferences.setProfileMobile(PrivacyActivity.this, checkedItemPosition);
                        mobileStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileMobile(PrivacyActivity.this))));
                        try {
                            XmppManager.getInstance(PrivacyActivity.this).setMobilePrivacy(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileMobile(PrivacyActivity.this)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppPreferences.setProfileMobile(PrivacyActivity.this, level);
                            mobileStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(level)));
                            Toast.makeText(PrivacyActivity.this, "Could not update privacy setting", Toast.LENGTH_SHORT).show();
                        }
                    } else if (view == emailCard) {
                        AppPreferences.setProfileEmail(PrivacyActivity.this, checkedItemPosition);
                        emailStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileEmail(PrivacyActivity.this))));
                        try {
                            XmppManager.getInstance(PrivacyActivity.this).setProfileEmail(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileEmail(PrivacyActivity.this)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppPreferences.setProfileEmail(PrivacyActivity.this, level);
                            emailStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(level)));
                            Toast.makeText(PrivacyActivity.this, "Could not update privacy setting", Toast.LENGTH_SHORT).show();
                        }
                    } else if (view == statusCard) {
                        AppPreferences.setProfileStatus(PrivacyActivity.this, checkedItemPosition);
                        statusStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileStatus(PrivacyActivity.this))));
                        try {
                            XmppManager.getInstance(PrivacyActivity.this).setProfileStatus(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileStatus(PrivacyActivity.this)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppPreferences.setProfileStatus(PrivacyActivity.this, level);
                            statusStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(level)));
                            Toast.makeText(PrivacyActivity.this, "Could not update privacy setting", Toast.LENGTH_SHORT).show();
                        }
                    }
                }


            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Each card's click listener shows the returned dialog.
        return builder.create();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        lastSeenCard = (CardView) findViewById(R.id.lastseen);
        lastSeenStatus = (TextView) findViewById(R.id.lastseen_status);

        profilePicCard = (CardView) findViewById(R.id.profilepic);
        profilePicStatus = (TextView) findViewById(R.id.profilepic_status);

        mobileCard = (CardView) findViewById(R.id.mobile);
        mobileStatus = (TextView) findViewById(R.id.mobile_status);

        emailCard = (CardView) findViewById(R.id.email);
        emailStatus = (TextView) findViewById(R.id.email_status);

        statusCard = (CardView) findViewById(R.id.status);
        statusStatus = (TextView) findViewById(R.id.status_status);

        readReceiptCard = (CardView) findViewById(R.id.readreceipt);
        readReceiptCheck = (CheckBox) findViewById(R.id.readreceipt_checkbox);
        // The checkbox starts from the stored read receipt flag.
        readReceiptCheck.setChecked(AppPreferences.isReadReceipt(PrivacyActivity.this));
        readProgress = (ProgressBar) findViewById(R.id.read_progress);

        // These three stored indexes are used directly as array positions, and the raw entry is
        // shown without title-casing.
        lastSeenStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getLastSeen(PrivacyActivity.this)));
        profilePicStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfilePhoto(PrivacyActivity.this)));
        statusStatus.setText(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileStatus(PrivacyActivity.this)));

        // Mobile and email can be stored as -1, meaning no level has been chosen. The label then
        // keeps its text from the layout.
        if (AppPreferences.getProfileMobile(PrivacyActivity.this) != -1)
            mobileStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileMobile(PrivacyActivity.this))));

        if (AppPreferences.getProfileEmail(PrivacyActivity.this) != -1)
            emailStatus.setText(AppUtils.toTitleCase(Arrays.asList(getResources().getStringArray(R.array.privacy_levels)).get(AppPreferences.getProfileEmail(PrivacyActivity.this))));

        blockCard = (CardView) findViewById(R.id.blockcontact);
        blockTitle = (TextView) findViewById(R.id.block_title);

        // A count of zero is shown as "None" rather than a number.
        if (DatabaseHelper.getInstance(this).getBlockedContactCount() > 0) {
            blockTitle.setText("Blocked contacts: " + DatabaseHelper.getInstance(this).getBlockedContactCount());
        } else {
            blockTitle.setText("Blocked contacts: " + "None");
        }

        // Opens the block screen. onResume redraws the count when the user comes back.
        blockCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivacyActivity.this, BlockContactActivity.class));
            }
        });
        lastSeenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Passes the stored level so the dialog preselects it, and the clicked card so the
                // OK handler knows which setting to change.
                showPrivacyDialog(AppPreferences.getLastSeen(PrivacyActivity.this), v).show();
            }
        });

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPrivacyDialog(AppPreferences.getProfileEmail(PrivacyActivity.this), v).show();
            }
        });

        mobileCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // For mobile this level can be -1, which gives a dialog with nothing preselected.
                showPrivacyDialog(AppPreferences.getProfileMobile(PrivacyActivity.this), v).show();
            }
        });

        profilePicCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPrivacyDialog(AppPreferences.getProfilePhoto(PrivacyActivity.this), v).show();
            }
        });

        statusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPrivacyDialog(AppPreferences.getProfileStatus(PrivacyActivity.this), v).show();
            }
        });

        readReceiptCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An exception from the send skips every later step. The preference and checkbox
                // then keep their old state, and the checkbox is shown again in place of the
                // progress bar.
                try {
                    // The checkbox is swapped for the progress bar while XmppManager is called.
                    readReceiptCheck.setVisibility(View.GONE);
                    readProgress.setVisibility(View.VISIBLE);
                    // The value sent is the new state, the inverse of the box: a checked box sends
                    // "No" and an unchecked one sends "Yes".
                    XmppManager.getInstance(PrivacyActivity.this).setReadReceipt(readReceiptCheck.isChecked() ? "No" : "Yes");
                    // The preference is saved only after the send returns, and then the box is
                    // flipped to match it.
                    AppPreferences.setReadReceipt(PrivacyActivity.this, !readReceiptCheck.isChecked());
                    readProgress.setVisibility(View.GONE);
                    readReceiptCheck.setVisibility(View.VISIBLE);
                    readReceiptCheck.setChecked(!readReceiptCheck.isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                    readProgress.setVisibility(View.GONE);
                    readReceiptCheck.setVisibility(View.VISIBLE);
                    Toast.makeText(PrivacyActivity.this, "Could not update read receipt setting", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen and returns to the previous one.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also runs right after onCreate and repeats that count. After BlockContactActivity
        // returns, it picks up any change.
        if (DatabaseHelper.getInstance(this).getBlockedContactCount() > 0) {
            blockTitle.setText("Blocked contacts: " + DatabaseHelper.getInstance(this).getBlockedContactCount());
        } else {
            blockTitle.setText("Blocked contacts: " + "None");
        }
    }
}
