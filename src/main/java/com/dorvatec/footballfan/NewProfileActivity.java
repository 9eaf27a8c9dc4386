package com.dorvatec.footballfan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.emojinew.input.EmojiTextInputController;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.model.ValuePair;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.AvatarFetchTask;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;

/**
 * Profile screen: nickname, status and avatar, kept in the user's own vCard. The status is picked
 * in GetStatusActivity; the avatar in the wallpaper gallery with pick mode 3, which crops it and
 * uploads it itself. Done saves nickname and status. While the mobile is not yet saved this is the
 * last onboarding step, and Done marks it saved and opens MainActivity.
 */
public class NewProfileActivity extends BasePermissionActivity implements ApiResult.Callback<ValuePair> {
    /**
     * Request codes; REQUEST_MEDIA_PERMISSION is also the permission request code.
     */
    final int REQUEST_STATUS = 1;
    final int REQUEST_MEDIA_PERMISSION = 2;
    Context context;
    CircularImageView avatarView;
    FloatingActionButton editAvatarButton;
    CardView statusCard;
    EmojiTextView statusText;
    String status;
    boolean isOnboarding;
    private EmojiTextInputController nicknameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newprofile);
        context = this;
        // The router, SignupTeamActivity and the ".Mobile" broadcast open this screen while the
        // mobile is not saved; the settings open it afterwards, and only then is there a way back.
        isOnboarding = !AppPreferences.isMobileSaved(context);
        getSupportActionBar().setTitle(R.string.newprofileactivity);
        if (!isOnboarding) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        }

        nicknameInput = new EmojiTextInputController(this);
        nicknameInput.getInputLayout().setHint(getString(R.string.label_nickname));
        // The counter and the LengthFilter must stay equal, as in GetStatusActivity.
        nicknameInput.getInputLayout().setCounterMaxLength(25);
        nicknameInput.getInputField().setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});

        avatarView = (CircularImageView) findViewById(R.id.avatar);
        editAvatarButton = (FloatingActionButton) findViewById(R.id.edit_avatar);
        statusCard = (CardView) findViewById(R.id.status_card);
        statusText = (EmojiTextView) findViewById(R.id.status);

        // A stored nickname is preferred; otherwise the vCard's, as in ProfileSettingFragment.
        if (AppPreferences.getNickname(context) != null) {
            nicknameInput.setText(AppPreferences.getNickname(context));
        } else {
            try {
                nicknameInput.setText(XmppManager.getInstance(context).getUserName());
            } catch (SaslAuthException e) {
                e.printStackTrace();
            }
        }
        // fetchStatus returns the stored status text, else the vCard's.
        status = AppPreferences.getStatus(context);
        if (status == null) {
            status = XmppManager.getInstance(context).fetchStatus();
        }
        if (status == null) {
            status = getString(R.string.default_status);
        }
        statusText.setText(status);

        statusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, GetStatusActivity.class).putExtra("status", status), REQUEST_STATUS);
            }
        });
        View.OnClickListener avatarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery reads and the crop writes external storage. Without both, the
                // explanation screen comes first and its result asks for them.
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    openWallpaperGallery();
                } else {
                    startActivityForResult(new Intent(context, PermissionActivity.class).putExtra("type", 3), REQUEST_MEDIA_PERMISSION);
                }
            }
        };
        avatarView.setOnClickListener(avatarListener);
        editAvatarButton.setOnClickListener(avatarListener);
    }

    /**
     * Pick mode 3: the album screen crops the picture, uploads it with
     * XmppManager.uploadProfilePicture (the vCard's avatar link) and copies it to the profile
     * picture file, which onResume shows.
     */
    private void openWallpaperGallery() {
        Intent i = new Intent(context, WallPaperGalleryActivity.class);
        i.putExtra("activity", 3);
        startActivity(i);
    }

    /**
     * Saves nickname and status to the own vCard and then to the preferences, so the settings
     * header shows them. The status also goes into the profile status list.
     */
    private void saveProfile() {
        String nickname = nicknameInput.getText().trim();
        if (nickname.length() == 0) {
            AppUtils.showToast(context, R.string.nicknamenull);
            return;
        }
        if (!TrafficStatsHelper.isNetworkConnected(context)) {
            AppUtils.showToast(context, R.string.internetconnection);
            return;
        }
        // The vCard calls go to the server from this click handler, as the logout does.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            XmppManager xmppManager = XmppManager.getInstance(context);
            // setStatus also sends the status as presence.
            xmppManager.setNickname(nickname);
            xmppManager.setStatus(status);
        } catch (SaslAuthException e) {
            e.printStackTrace();
            AppUtils.showToast(context, R.string.something);
            return;
        }
        AppPreferences.setNickname(context, nickname);
        AppPreferences.setStatus(context, status);
        DatabaseHelper.getInstance(context).insertProfileStatus(status);

        if (isOnboarding) {
            AppPreferences.setMobileSaved(context, true);
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_STATUS) {
                // Shown now, saved with Done.
                status = data.getStringExtra("status");
                statusText.setText(status);
            } else if (requestCode == REQUEST_MEDIA_PERMISSION) {
                String[] permissionsArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                checkAndRequestPermissions(permissionsArray, R.string.profilemedia_permisson, REQUEST_MEDIA_PERMISSION);
            }
        }
    }

    @Override
    public void onPermissionGranted(int permissionCode) {
        if (permissionCode == REQUEST_MEDIA_PERMISSION) {
            openWallpaperGallery();
        }
    }

    @Override
    public void onPermissionDenied(int permissionCode) {
        if (permissionCode == REQUEST_MEDIA_PERMISSION) {
            AppUtils.showPermissionDialog(context, getString(R.string.profilemedia_permisson));
        }
    }

    /**
     * The avatar link of the own vCard, when there is no local picture file.
     */
    @Override
    public void onSuccess(ValuePair result) {
        if (result != null && result.getValue() != null && !result.getValue().equals("")) {
            com.bumptech.glide.Glide.with(this).load(result.getValue()).dontAnimate().placeholder(R.drawable.ic_settings_profile).into(avatarView);
        }
    }

    @Override
    public void onFailure(Exception error) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picture file is reloaded on every resume, so an avatar picked in the gallery shows
        // on return. Without one, the vCard's link is fetched.
        File file = ProfileImageUtils.getProfilePictureFile(context);
        if (file != null && file.exists()) {
            com.bumptech.glide.Glide.with(this)
                    .load(file.getAbsolutePath())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .signature(new com.bumptech.glide.signature.StringSignature(Long.toString(System.currentTimeMillis())))
                    .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(avatarView);
        } else {
            new AvatarFetchTask(this, context).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.change_number, menu);
        final MenuItem doneItem = menu.findItem(R.id.action_menu_done);
        TextView actionView = (TextView) doneItem.getActionView().findViewById(R.id.text1);
        actionView.setText("Done");
        // The custom action view takes the click, so it is forwarded to onOptionsItemSelected.
        doneItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(doneItem.getItemId(), 0);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The emoji popup and the keyboard are closed before any toolbar action runs.
        nicknameInput.emojiManager.dismiss();
        AppUtils.hideKeyboard(this);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_menu_done:
                saveProfile();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
