/*
 * Settings hub in which each card opens another screen, shares an invite text or signs the user
 * out. On every resume it shows the nickname from preferences or, failing that, from the server.
 * It loads the local profile picture file if one exists and otherwise starts AvatarFetchTask with
 * this activity as the callback; the status text is fetched 200 ms later. onSuccess receives the
 * avatar URL, shows it if this screen is on top, and starts DownloadService to save the picture at
 * the local profile file path, so later resumes can load the file. Sign out notifies the server,
 * disconnects, clears preferences and the database, and restarts at MobileActivity in a new task.
 */
package com.dorvatec.footballfan;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.model.ValuePair;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.AvatarFetchTask;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.receivers.ProgressImageReceiver;
import com.dorvatec.footballfan.service.DownloadService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;

/**
 * ApiResult.Callback is how AvatarFetchTask hands its result to onSuccess or onFailure.
 */
public class SettingActivity extends AppCompatActivity implements ApiResult.Callback<ValuePair> {

    CardView dataCard, avatarStatusCard, accountCard, chatsCard, myTeamCard, contactsCard, aboutCard, notifyCard, logoutCard;
    EmojiTextView nicknameText, statusText;
    ImageView avatarView;

    Context context;
    /**
     * The XmppManager singleton, used for the nickname, status and sign-out calls.
     */
    XmppManager userSettings;

    @Override
    public void onSuccess(ValuePair result) {
        // A null result or a null value leaves both the avatar and the picture file untouched.
        if (result != null && result.getValue() != null) {
            // Glide loads into the view only while isTopActivity reports this screen on top.
            if (AppUtils.isTopActivity(context, SettingActivity.class)) {
                com.bumptech.glide.Glide.with(this).load(result.getValue()).dontAnimate().placeholder(R.drawable.ic_settings_profile).into(avatarView);
            }
            // The old picture file is deleted in both branches. A non-empty URL downloads a
            // replacement to the same path, while an empty one leaves no file, so the next resume
            // fetches again.
            File file = ProfileImageUtils.getProfilePictureFile(context);
            if (result.getValue() != null && !result.getValue().equals("")) {
                file.delete();
                Intent i = new Intent(this, DownloadService.class);
                i.putExtra("position", 0);
                // The message id is the "FF_" prefix plus a generated image name.
                i.putExtra("msgid", "FF_" + ProfileImageUtils.generateImageName());
                i.putExtra("url", result.getValue());
                i.putExtra("filepath", file.getAbsolutePath());
                // The receiver gets a Handler created on this thread and avatarView, so download
                // progress reaches this view.
                i.putExtra("receiver", new ProgressImageReceiver(new Handler(), SettingActivity.this, avatarView));
                startService(i);
            } else {
                file.delete();
            }
        }
    }

    /**
     * A failed fetch leaves the current avatar as it is.
     */
    @Override
    public void onFailure(Exception exception) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = this;
        userSettings = XmppManager.getInstance(context);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nicknameText = (EmojiTextView) findViewById(R.id.nickname);
        statusText = (EmojiTextView) findViewById(R.id.status);
        dataCard = (CardView) findViewById(R.id.data);
        avatarStatusCard = (CardView) findViewById(R.id.avatar_status);
        accountCard = (CardView) findViewById(R.id.account);
        chatsCard = (CardView) findViewById(R.id.chats);
        myTeamCard = (CardView) findViewById(R.id.myteam);
        contactsCard = (CardView) findViewById(R.id.contacts);
        aboutCard = (CardView) findViewById(R.id.aboutandhelp);
        logoutCard = (CardView) findViewById(R.id.logout);
        notifyCard = (CardView) findViewById(R.id.notify);

        notifyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this.context, NotificationActivity.class));
            }
        });

        logoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means only Yes or No can close this dialog.
                new AlertDialog.Builder(context).setTitle("Sign Out").setMessage("Do you really want to Sign Out?").setCancelable(false).setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lifts every StrictMode check for this thread before the XmppManager
                        // calls that follow run on it.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        // The token and presence must be sent while still connected, so they
                        // come before disconnect().
                        userSettings.clearFcmToken();
                        userSettings.sendUnavailablePresence();

                        // cancelling the notification
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Only the notification posted with id 2 is cancelled, and any others
                        // stay.
                        if (notificationManager != null)
                            notificationManager.cancel(2);

                        userSettings.disconnect();
                        // Preferences and the database are wiped after the disconnect, so the next
                        // sign-in starts with no local data from this account.
                        AppPreferences.clearAll(context);
                        DatabaseHelper.getInstance(context).clearAllData();
                        Intent i = new Intent(context, MobileActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // NEW_TASK with CLEAR_TASK starts MobileActivity as the root of a fresh
                        // task and removes every other activity from it, so Back cannot return
                        // here.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }
                }).setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        dataCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this.context, DataUsageActivity.class));
            }
        });

        avatarStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this.context, NewProfileActivity.class));
            }
        });

        accountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this.context, AccountActivity.class));
            }
        });

        chatsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this.context, ChatsSettingActivity.class));
            }
        });

        myTeamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this.context, TeamActivity.class));
            }
        });

        aboutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this.context, AboutandHelpActivity.class));
            }
        });

        contactsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite goes out as plain-text ACTION_SEND through a chooser, so the user
                // picks which app sends it.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Invite Friends on Football Fan");
                share.putExtra(Intent.EXTRA_TEXT, "Check out this cool app called \"Football Fan\". I use it for Football banters, post my Football stories, find fans nearby, Football news from around the world, chats, group chats and share messages, pictures and videos with Fans of Football teams worldwide.\n\n" +
                        "Get it free for your iPhone at: \n" + "https://itunes.apple.com/us/app/football-fan/id1335286217?ls=1&mt=8" + "\n" +
                        "Get it free for your Android phone at: \n" + "https://play.google.com/store/apps/details?id=com.dorvatec.footballfan");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.pick_image_intent_chooser_title)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored nickname is preferred. Only when none is stored is XmppManager asked, and a
        // NicknameException there is logged and leaves the text unset.
        if (AppPreferences.getNickname(context) != null) {
            nicknameText.setText(AppPreferences.getNickname(context));
        } else {
            try {
                nicknameText.setText(userSettings.getNickname());
            } catch (NicknameException e) {
                e.printStackTrace();
            }
        }

        File file = ProfileImageUtils.getProfilePictureFile(SettingActivity.this);
        // If the local file exists it is loaded directly. Otherwise the task fetches the URL and
        // reports back through onSuccess.
        if (file.exists()) {
            // The current-time signature gives each load a new cache key and skipMemoryCache
            // bypasses memory, so a file replaced at the same path is read afresh. Both listener
            // methods return false, which leaves Glide's default handling in place.
            com.bumptech.glide.Glide.with(SettingActivity.this).load(file.getAbsolutePath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).signature(new com.bumptech.glide.signature.StringSignature(Long.toString(System.currentTimeMillis()))).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(avatarView);
        } else {
            new AvatarFetchTask(this, context).execute();
        }

        // The status is fetched 200 ms after resume on this thread's Handler. Any exception is
        // only logged, and the text keeps its previous value.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    statusText.setText(userSettings.fetchStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200L);
    }
}
