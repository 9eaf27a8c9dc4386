/*
 * Shows the user's nickname, status and avatar above a set of cards that open settings screens,
 * share an app invite or sign out. onCreate captures the host activity as context, onCreateView
 * inflates the layout and wires every card through initViews, and onClick dispatches taps by view
 * id. Each onResume reloads the nickname, avatar and status. When no local profile picture file
 * exists, it runs AvatarFetchTask with this fragment as callback; onSuccess then shows the
 * returned URL and starts DownloadService with that file's path, so a later resume loads the
 * avatar from disk. Sign-out ends the session and wipes notifications, preferences and the
 * database before restarting at MobileActivity.
 */
package com.dorvatec.footballfan.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvatec.footballfan.AboutandHelpActivity;
import com.dorvatec.footballfan.AccountActivity;
import com.dorvatec.footballfan.ChatsSettingActivity;
import com.dorvatec.footballfan.DataUsageActivity;
import com.dorvatec.footballfan.MobileActivity;
import com.dorvatec.footballfan.NewProfileActivity;
import com.dorvatec.footballfan.NotificationActivity;
import com.dorvatec.footballfan.SaslAuthException;
import com.dorvatec.footballfan.SettingActivity;
import com.dorvatec.footballfan.TeamActivity;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.model.ValuePair;
import com.dorvatec.footballfan.receivers.ProgressImageReceiver;
import com.dorvatec.footballfan.service.DownloadService;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.AvatarFetchTask;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;

public class ProfileSettingFragment extends android.support.v4.app.Fragment implements View.OnClickListener,ApiResult.Callback<ValuePair> {

    /**
     * Shared XMPP session from XmppManager.getInstance, assigned in initViews and used by
     * onResume, the delayed status refresh and sign-out; it is null until onCreateView has run.
     */
    XmppManager session;
    /**
     * Host activity captured in onCreate, used for every intent, preference, file and database
     * call in this fragment.
     */
    Context context;
    View rootView;
    CardView dataCard,avatarStatusCard,accountCard,chatsCard,
            myTeamCard,contactsCard,aboutAndHelpCard,logoutCard,notifyCard;
    ImageView avatarView;
    EmojiTextView nicknameView,statusView;

    /**
     * Needs rootView inflated and context already set by onCreate(Bundle), since the session is looked up
     * with context. Every card gets this fragment as its listener, so a new card must also get a
     * case in onClick.
     */
    private void initViews(){
        session = XmppManager.getInstance(context);
        avatarView = (ImageView) rootView.findViewById(com.dorvatec.footballfan.R.id.avatar);
        nicknameView = (EmojiTextView) rootView.findViewById(com.dorvatec.footballfan.R.id.nickname);
        statusView = (EmojiTextView) rootView.findViewById(com.dorvatec.footballfan.R.id.status);
        dataCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.data);
        avatarStatusCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.avatar_status);
        accountCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.account);
        chatsCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.chats);
        myTeamCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.myteam);
        contactsCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.contacts);
        aboutAndHelpCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.aboutandhelp);
        logoutCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.logout);
        notifyCard = (CardView) rootView.findViewById(com.dorvatec.footballfan.R.id.notify);
        notifyCard.setOnClickListener(this);
        logoutCard.setOnClickListener(this);
        dataCard.setOnClickListener(this);
        avatarStatusCard.setOnClickListener(this);
        accountCard.setOnClickListener(this);
        chatsCard.setOnClickListener(this);
        myTeamCard.setOnClickListener(this);
        aboutAndHelpCard.setOnClickListener(this);
        contactsCard.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Must be inflated before initViews, which finds every view through rootView.
         rootView = inflater.inflate(com.dorvatec.footballfan.R.layout.activity_setting, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment lifecycle calls onCreate before onCreateView, so context is already set
        // when initViews passes it to XmppManager.getInstance.
        context = getActivity();
    }

    /**
     * Receives the result of the AvatarFetchTask started in onResume, and uses the pair's value as
     * the avatar URL. A null pair or a null value leaves the screen and the local file untouched.
     */
    @Override
    public void onSuccess(ValuePair profile){
        if (profile != null && profile.getValue() != null) {
            // The Glide preview is drawn only while SettingActivity is the top activity; the file
            // handling and download below run either way.
            if (AppUtils.isTopActivity(context, SettingActivity.class)) {
                com.bumptech.glide.Glide.with(this)
                        .load(profile.getValue())
                        .centerCrop()
                        .placeholder(com.dorvatec.footballfan.R.drawable.ic_settings_profile)
                        .into(avatarView);
            }

            // The old profile picture file is deleted in both branches, so an empty URL leaves no
            // local avatar and the next onResume runs the fetch task again.
            File file = ProfileImageUtils.getProfilePictureFile(context);
            // The value is already known to be non-null here, so the else branch is reached only
            // for an empty string.
            if (profile.getValue() != null && !profile.getValue().equals("")) {
                file.delete();
                //avatar part
                Intent intent_D = new Intent(getActivity(), DownloadService.class);
                intent_D.putExtra("position", 0);
                // The download id is FF_ followed by a name from
                // ProfileImageUtils.generateImageName.
                String msgid_z = "FF_" + ProfileImageUtils.generateImageName();
                intent_D.putExtra("msgid", msgid_z);
                intent_D.putExtra("url", profile.getValue());
                intent_D.putExtra("filepath", file.getAbsolutePath());
                // The receiver is built with a Handler on the current thread and with avatarView,
                // and it reaches DownloadService as an intent extra.
                ProgressImageReceiver mReceiver = new ProgressImageReceiver(new Handler(), getActivity(), avatarView);
                intent_D.putExtra("receiver", mReceiver);
                // The service is given the same file path that onResume later checks with
                // exists(), so the download is what turns later resumes into disk loads.
                getActivity().startService(intent_D);

            } else {
                file.delete();
            }
        }
    }

    @Override
    public void onFailure(Exception e) {

    }

    /**
     * Dispatches card taps by view id; the ids wired in initViews each have a case, and any other
     * id hits default and returns.
     */
    @Override
    public void onClick(View view){
        Intent intent;
        // Every case that reaches the bottom must assign intent, or Java's definite-assignment
        // check rejects startActivity(intent). Cases with nothing to launch return instead.
        switch (view.getId()) {
            case com.dorvatec.footballfan.R.id.avatar_status: {
                intent = new Intent(context, NewProfileActivity.class);
                break;
            }
            case com.dorvatec.footballfan.R.id.account:{
                intent = new Intent(context, AccountActivity.class);
                break;
            }
            case com.dorvatec.footballfan.R.id.chats:{
                intent = new Intent(context, ChatsSettingActivity.class);
                break;
            }

            case com.dorvatec.footballfan.R.id.myteam:{
                intent = new Intent(context, TeamActivity.class);
                break;
            }
            case com.dorvatec.footballfan.R.id.notify:{
                intent = new Intent(context, NotificationActivity.class);
                break;
            }

            case com.dorvatec.footballfan.R.id.contacts:{
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Invite Friends on Football Fan");
                String sAux =
                        "Check out this cool app called \"Football Fan\". I use it for Football banters, post my Football stories, find fans nearby, " +
                                "Football news from around the world, chats, group chats and share messages, pictures and videos with Fans of Football teams worldwide." +
                                "\n\nGet it free for your iPhone at:" + " \nhttps://itunes.apple.com/us/app/football-fan/id1335286217?ls=1&mt=8" +
                                "\nGet it free for your Android phone at: \nhttps://play.google.com/store/apps/details?id=com.dorvatec.footballfan";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                // Replaces the share intent with a chooser wrapping it, so the startActivity below
                // shows an app picker and the invite text goes to whichever app the user picks.
                intent = Intent.createChooser(intent, getContext().getString(com.dorvatec.footballfan.R.string.pick_image_intent_chooser_title));
                break;
            }
            case com.dorvatec.footballfan.R.id.data:{
                intent = new Intent(context, DataUsageActivity.class);
                break;
            }
            case com.dorvatec.footballfan.R.id.aboutandhelp:{
                intent = new Intent(context, AboutandHelpActivity.class);
                break;
            }
            case com.dorvatec.footballfan.R.id.logout:{
                // Sign-out asks first, and setCancelable(false) means the dialog closes only
                // through Yes or No. This case returns right away because all the sign-out work
                // runs later in the Yes handler.
                new android.support.v7.app.AlertDialog.Builder(context).setTitle("Sign Out")
                        .setMessage("Do you really want to Sign Out?")
                        .setCancelable(false)
                        .setPositiveButton(com.dorvatec.footballfan.R.string.yes_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Without a connection nothing is cleared and the user stays
                                // signed in; only the connection toast is shown.
                                if (TrafficStatsHelper.isNetworkConnected(context)) {
                                    // Dialog clicks run on the main thread, and permitAll lifts
                                    // StrictMode's thread checks there so the synchronous session
                                    // calls below are not stopped by them. The policy stays on
                                    // that thread after this handler returns.
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // Token clear and unavailable presence are sent while the
                                    // session is still connected, before disconnect below.
                                    session.clearFcmToken();
                                    session.sendUnavailablePresence();
                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    if (notificationManager != null) {
                                        notificationManager.cancelAll();
                                    }

                                    session.disconnect();
                                    // Preferences and the database are wiped only after the
                                    // session has been disconnected.
                                    AppPreferences.clearAll(context);
                                    DatabaseHelper.getInstance(context).clearAllData();
                                    Intent intent1 = new Intent(context, MobileActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // setFlags replaces the flag added on the line above, so the
                                    // intent ends with only NEW_TASK and CLEAR_TASK:
                                    // MobileActivity starts in a fresh task and the old task's
                                    // activities are removed.
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent1);
                                    getActivity().finish();
                                } else {
                                    AppUtils.showToast(context, context.getResources().getString(com.dorvatec.footballfan.R.string.internetconnection));
                                }
                            }
                        })
                        .setNegativeButton(com.dorvatec.footballfan.R.string.no_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).show();
                return;
            }
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Runs on every return to this screen, so nickname, avatar and status are reloaded each time,
     * not only on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A stored nickname wins. Otherwise the session's user name is shown, and if getUserName
        // throws SaslAuthException the view keeps whatever text it had.
        if (AppPreferences.getNickname(context) != null) {
            nicknameView.setText(AppPreferences.getNickname(context));
        } else {
            try {
                nicknameView.setText(session.getUserName());
            } catch (SaslAuthException e) {
                e.printStackTrace();
            }
        }
        File file = ProfileImageUtils.getProfilePictureFile(getActivity());
        // When the file exists the avatar is read from disk and no fetch task runs.
        if (file.exists()) {
            // skipMemoryCache plus a signature built from the current time give every load a new
            // cache key, so a file replaced on disk is read again instead of an older cached
            // image; for example, resumes at 1000 ms and 2500 ms use keys "1000" and "2500".
            com.bumptech.glide.Glide.with(this)
                    .load(file.getAbsolutePath())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .signature(new com.bumptech.glide.signature.StringSignature(Long.toString(System.currentTimeMillis())))
                    .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        // Returning false from both listener methods leaves Glide's normal
                        // handling in place, so the image or error result is still set on
                        // avatarView.
                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(avatarView);
        } else {
            // The fetched URL arrives in onSuccess, which shows it and starts the download into
            // the file checked above.
            new AvatarFetchTask(this, context).execute();
        }

        // The status is read 200 ms later on a Handler bound to the main thread, where onResume
        // runs. Any exception, including one from fetchStatus, is only printed and the status text
        // stays as it was.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    statusView.setText(session.fetchStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }



}
