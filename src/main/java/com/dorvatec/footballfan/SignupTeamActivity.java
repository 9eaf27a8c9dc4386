/*
 * Lets the user pick one primary team and up to three followed teams, and optionally set a profile
 * photo, then saves the choice either by registering a new account or by sending a team-profile
 * update. onCreate reads the stored team ids from AppPreferences, draws each filled slot from
 * DatabaseHelper rows, and wires the cards to TeamCategoryActivity. onActivityResult stores each
 * returned team id at once and redraws that slot. It also feeds the camera, crop and gallery
 * results into the avatar. The Done menu item starts RegisterTask or SendJsonTask with this
 * activity as callback. The two onSuccess overloads persist flags and navigate onward, and both
 * finish this screen.
 */
package com.dorvatec.footballfan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.Target;
import com.dorvatec.footballfan.adapters.BottomSheetAdapter;
import com.dorvatec.footballfan.camera.FanUpdateCameraActivity;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.model.AttachOption;
import com.dorvatec.footballfan.model.TeamItem;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.RegisterTask;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.FileOpener;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupTeamActivity extends BasePermissionActivity implements TaskResult.TaskCallback,
        ApiResult.Callback<Boolean> {
    private final static String TAG = SignupTeamActivity.class.getSimpleName();
    // request code for team selction activty result
    public static int REQUEST_PRIMARY_TEAM = 1, REQUEST_FOLLOWED_TEAM_1 = 2, REQUEST_FOLLOWED_TEAM_2 = 3, REQUEST_FOLLOWED_TEAM_3 = 4;
    ImageView primaryTeamLogo, followed1Logo, followed2Logo, followed3Logo, followed1Close, followed2Close, followed3Close, primaryClose;
    TextView addPrimaryTeamText, primaryTeamName;
    TextView
            followed1Title,
            followed2Title,
            followed3Title,
            addFollowed1Text,
            addFollowed2Text,
            addFollowed3Text;
    CardView primaryTeamCard,
            followed1Card,
            followed2Card,
            followed3Card;
    CircularImageView profileLogo;
    Context context;
    private Menu optionsMenu;
    /**
     * cameFromSignup comes from the "isfrom_mobile_activity" extra and primaryTeamEmpty from
     * "isPrimaryTeamEmpty". Both default to false and together choose the title, the back
     * behaviour, the save path and where the user goes after a successful save.
     */
    boolean cameFromSignup, primaryTeamEmpty;
    FloatingActionButton editAvatarButton;
    BottomSheetDialog imageSourceSheet;
    RelativeLayout profileLayout;
    /**
     * Holds the latest avatar image, either the crop output or the gallery file, once its path has
     * been written to AppPreferences.
     */
    Uri photoUri;
    final int REQUEST_GALLERY = 5;
    final int REQUEST_CAMERA = 6;
    /**
     * Sent as-is by saveTeamProfile. This class never reassigns them, so they go out as 0.0 unless
     * set from elsewhere in the package.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Team ids for the four slots, where 0 means the slot is empty. They start from AppPreferences
     * in onCreate, change when a picker result arrives or a close icon is tapped, and are what the
     * Done action sends.
     */
    int primaryTeamId = 0, followed1TeamId = 0, followed2TeamId = 0, followed3TeamId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before the layout branches below, because they decide which
        // header and sections are shown.
        cameFromSignup = getIntent().getBooleanExtra("isfrom_mobile_activity", false);
        primaryTeamEmpty = getIntent().getBooleanExtra("isPrimaryTeamEmpty", false);
        setContentView(R.layout.activity_team_profile);
        context = this;
        primaryTeamCard = (CardView) findViewById(R.id.primaryteam);
        followed1Card = (CardView) findViewById(R.id.followed1);
        followed2Card = (CardView) findViewById(R.id.followed2);
        followed3Card = (CardView) findViewById(R.id.followed3);
        profileLayout = (RelativeLayout) findViewById(R.id.myprofile);
        // Three layouts come out of this. With primaryTeamEmpty set there is no up arrow and the
        // profile section is hidden. When arriving from signup, the up arrow, profile section and
        // footer are shown and the team-activity flag is set. Otherwise only the up arrow and the
        // team list appear.
        if (!primaryTeamEmpty) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
            if (cameFromSignup) {
                AppPreferences.setTeamActivity(context, true);
                profileLayout.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(R.string.setprofileactivity);
                findViewById(R.id.footer).setVisibility(View.VISIBLE);
            } else {
                profileLayout.setVisibility(View.GONE);
                getSupportActionBar().setTitle(R.string.myteamactivity);
            }
        } else {
            profileLayout.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.myteamactivity);
        }
        primaryTeamLogo = (ImageView) findViewById(R.id.primaryteamlogo);
        addPrimaryTeamText = (TextView) findViewById(R.id.addprimaryteam);
        primaryTeamName = (TextView) findViewById(R.id.primaryteamname);
        primaryClose = (ImageView) findViewById(R.id.primaryclose);
        addFollowed1Text = (TextView) findViewById(R.id.addfollowed1);
        addFollowed2Text = (TextView) findViewById(R.id.addfollowed2);
        addFollowed3Text = (TextView) findViewById(R.id.addfollowed3);
        followed1Logo = (ImageView) findViewById(R.id.followed1logo);
        followed1Close = (ImageView) findViewById(R.id.followed1close);
        followed1Title = (TextView) findViewById(R.id.followed1title);
        followed2Logo = (ImageView) findViewById(R.id.followed2logo);
        followed2Close = (ImageView) findViewById(R.id.followed2close);
        followed2Title = (TextView) findViewById(R.id.followed2title);
        followed3Logo = (ImageView) findViewById(R.id.followed3logo);
        followed3Close = (ImageView) findViewById(R.id.followed3close);
        followed3Title = (TextView) findViewById(R.id.followed3title);
        profileLogo = (CircularImageView) findViewById(R.id.mylogo);
        editAvatarButton = (FloatingActionButton) findViewById(R.id.edit_avatar);

        // The fields are seeded from stored values so that pressing Done without changes resends
        // the current teams rather than zeros.
        primaryTeamId = AppPreferences.getPrimaryTeam(context);
        followed1TeamId = AppPreferences.getFollowed1Team(context);
        followed2TeamId = AppPreferences.getFollowed2Team(context);
        followed3TeamId = AppPreferences.getFollowed3Team(context);
        // The status is set to the default only when none is stored yet.
        // onSuccess(Object, Object) later passes the stored status to deleteContact.
        if (TextUtils.isEmpty(AppPreferences.getStatus(context))) {
            AppPreferences.setStatus(context, getString(R.string.default_status));
        }
        // While the primary slot is empty, both this icon and the card open the same picker. Once
        // a primary team is drawn, the icon is hidden, as in the block further down.
        primaryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchTeamPicker(REQUEST_PRIMARY_TEAM);
            }
        });
        profileLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three of camera, write and read storage must already be granted. If they are
                // and an avatar path is stored, tapping the picture opens that file for viewing
                // instead of offering to replace it. If any permission is missing,
                // PermissionActivity is started with code 1001, and its result is handled in
                // onActivityResult.
                if (((ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(context,
                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))) {
                    if (AppPreferences.getAvatar(context) != null) {
                        try {
                            FileOpener.openFile(context, AppPreferences.getAvatar(context), "", false);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    } else {
                        showImageSourceSheet();
                    }
                } else {
                    startActivityForResult(new Intent(context, PermissionActivity.class).putExtra("type", 4), 1001);
                }


            }
        });
        // Unlike tapping the picture itself, the edit button always goes to the source sheet once
        // permissions are granted, even when an avatar already exists.
        editAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(context,
                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))) {//App level permssion allowed
                    showImageSourceSheet();
                } else {
                    startActivityForResult(new Intent(context, PermissionActivity.class).putExtra("type", 4), 1001);
                }

            }
        });
        // Clearing a followed slot writes id 0 and a false flag to AppPreferences at once. The
        // removal is kept even if the user leaves without pressing Done. The close icon switches
        // to the add icon and the slot title is replaced by the add prompt.
        followed1Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followed1TeamId = 0;
                AppPreferences.setFollowed1Team(context, 0);
                AppPreferences.setFollowed1TeamFlag(context, false);
                followed1Logo.setVisibility(View.GONE);
                followed1Close.setBackgroundResource(R.drawable.add_icon);
                followed1Title.setVisibility(View.GONE);
                addFollowed1Text.setVisibility(View.VISIBLE);
            }
        });
        followed2Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followed2TeamId = 0;
                AppPreferences.setFollowed2Team(context, 0);
                AppPreferences.setFollowed2TeamFlag(context, false);
                followed2Logo.setVisibility(View.GONE);
                followed2Close.setBackgroundResource(R.drawable.add_icon);
                followed2Title.setVisibility(View.GONE);
                addFollowed2Text.setVisibility(View.VISIBLE);
            }
        });
        followed3Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followed3TeamId = 0;
                AppPreferences.setFollowed3Team(context, 0);
                AppPreferences.setFollowed3TeamFlag(context, false);
                followed3Logo.setVisibility(View.GONE);
                followed3Close.setBackgroundResource(R.drawable.add_icon);
                followed3Title.setVisibility(View.GONE);
                addFollowed3Text.setVisibility(View.VISIBLE);
            }
        });
        // Each card starts the picker with its own request code (1 to 4). onActivityResult uses
        // that code to know which slot the returned team id belongs to.
        primaryTeamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTeamPicker(REQUEST_PRIMARY_TEAM);
            }
        });
        followed1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTeamPicker(REQUEST_FOLLOWED_TEAM_1);
            }
        });
        followed2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTeamPicker(REQUEST_FOLLOWED_TEAM_2);
            }
        });
        followed3Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTeamPicker(REQUEST_FOLLOWED_TEAM_3);
            }
        });
        // The primary slot is drawn when either the flag or a non-zero stored id is present, and
        // the database has a row for that id, as for the followed slots below.
        if (AppPreferences.isPrimaryTeam(context) || AppPreferences.getPrimaryTeam(context) != 0) {
            // getMyTeams is asked for the stored id, and only the first row is used. With an empty
            // list the slot keeps its "add" layout, even though the flag or id says a team is set.
            List<TeamItem> teamArr =
                    DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getPrimaryTeam(context));
            if (teamArr.size() > 0) {
                primaryTeamLogo.setVisibility(View.VISIBLE);
                primaryTeamName.setVisibility(View.VISIBLE);
                primaryTeamName.setText(teamArr.get(0).getName());
                addPrimaryTeamText.setVisibility(View.GONE);
                primaryClose.setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(context)
                        .load(teamArr.get(0).getCode())
                        .into(primaryTeamLogo);
            }
        }
        // Unlike the primary slot, each followed slot is drawn only when its flag is true. A
        // stored non-zero id with a false flag leaves the slot shown as empty.
        if (AppPreferences.isFollowed1Team(context)) {
            List<TeamItem> teamArr1 =
                    DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed1Team(context));
            if (teamArr1.size() > 0) {
                followed1Logo.setVisibility(View.VISIBLE);
                followed1Close.setBackgroundResource(R.drawable.cross_icon);
                followed1Title.setVisibility(View.VISIBLE);
                addFollowed1Text.setVisibility(View.GONE);
                followed1Title.setText(teamArr1.get(0).getName());
                com.bumptech.glide.Glide.with(context)
                        .load(teamArr1.get(0).getCode())
                        .into(followed1Logo);
            }
        }
        if (AppPreferences.isFollowed2Team(context)) {
            List<TeamItem> teamArr2 =
                    DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed2Team(context));

            if (teamArr2.size() > 0) {
                followed2Logo.setVisibility(View.VISIBLE);
                followed2Close.setBackgroundResource(R.drawable.cross_icon);
                followed2Title.setVisibility(View.VISIBLE);
                addFollowed2Text.setVisibility(View.GONE);
                followed2Title.setText(teamArr2.get(0).getName());
                com.bumptech.glide.Glide.with(context)
                        .load(teamArr2.get(0).getCode())
                        .into(followed2Logo);
            }
        }
        if (AppPreferences.isFollowed3Team(context)) {
            List<TeamItem> teamArr3 =
                    DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed3Team(context));
            if (teamArr3.size() > 0) {
                followed3Logo.setVisibility(View.VISIBLE);
                followed3Close.setBackgroundResource(R.drawable.cross_icon);
                followed3Title.setVisibility(View.VISIBLE);
                addFollowed3Text.setVisibility(View.GONE);
                followed3Title.setText(teamArr3.get(0).getName());
                com.bumptech.glide.Glide.with(context)
                        .load(teamArr3.get(0).getCode())
                        .into(followed3Logo);
            }
        }

    }


    /**
     * Launch team selection activity
     */
    private void launchTeamPicker(int requestCode) {

        // The "value" 1 and "isteamselection" extras ask TeamCategoryActivity for selection mode.
        // The chosen id comes back as the "teamid" int extra on a RESULT_OK intent.
        startActivityForResult(new Intent(context, TeamCategoryActivity.class).putExtra("value", 1).putExtra
                ("isteamselection", true), requestCode);
    }

    /**
     * Save team profile details
     */
    private void saveTeamProfile() {
        try {
            // The request carries the current field values for all four slots, so an empty slot is
            // sent as 0. The identity and location fields come straight from AppPreferences, and
            // birthday is always sent as 0.
            JSONObject content = new JSONObject();
            content.put("jid", AppPreferences.getUsername(context) + "@chat.service.example");
            content.put("username", AppPreferences.getUsername(context));
            content.put("name", AppPreferences.getNickname(context));
            content.put("primaryteam", primaryTeamId);
            content.put("followedteam1", followed1TeamId);
            content.put("followedteam2", followed2TeamId);
            content.put("followedteam3", followed3TeamId);
            content.put("latitude", latitude);
            content.put("longitude", longitude);
            content.put("city", AppPreferences.getCity(context));
            content.put("state", AppPreferences.getState(context));
            content.put("country", AppPreferences.getCountry(context));
            content.put("mobile", AppPreferences.getMobile(context));
            content.put("mobilewithcc", AppPreferences.getMobileWithCc(context));
            content.put("countrycode", AppPreferences.getCountryCode(context));
            content.put("birthday", 0);
            content.put("email", AppPreferences.getEmail(context));
            content.put("shortcode", AppPreferences.getCCode(context));
            // The "method" key is added only for the signup case. Otherwise the request body has
            // no method field.
            if (cameFromSignup) {
                content.put("method", "register");
            }
            // The result comes back asynchronously to this activity, which implements both
            // TaskCallback and ApiResult.Callback.
            SendJsonTask sendJSONTask = new SendJsonTask(this, context, "teamsave", content, getString(R.string.teamsaveloader), true);
            sendJSONTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Display image source bottom sheet
     */
    private void showImageSourceSheet() {
        // Calling this while a sheet is already open just closes it and returns, so a repeated tap
        // toggles the sheet instead of stacking dialogs.
        if (dismissImageSheet()) return;
        List<AttachOption> attachOptions = new ArrayList<>();
        AttachOption camera = new AttachOption(R.string.camera, R.drawable.attach_camera);
        attachOptions.add(camera);
        AttachOption gallery = new AttachOption(R.string.gallery, R.drawable.attach_gallery);
        attachOptions.add(gallery);
        // The remove option is offered only when an avatar path is stored. Its position 2 is what
        // the click handler below maps to removeProfileImage.
        if (AppPreferences.getAvatar(context) != null) {
            AttachOption wallpaper = new AttachOption(R.string.remove_photo, R.drawable.clear);
            attachOptions.add(wallpaper);
        }
        BottomSheetAdapter bottomSheetAdapter = new BottomSheetAdapter(attachOptions);
        bottomSheetAdapter.setOnItemClickListener(new BottomSheetAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BottomSheetAdapter.BottomSheetViewHolder holder, int position) {
                // Positions follow insertion order: 0 is camera, 1 is gallery, 2 is remove. The
                // sheet is closed before each action so it is not left open behind the launched
                // screen.
                if (position == 0) {
                    dismissImageSheet();
                    openCamera();
                } else if (position == 1) {
                    dismissImageSheet();
                    openWallpaperGallery();
                } else if (position == 2) {
                    dismissImageSheet();
                    removeProfileImage();
                }
            }
        });
        // Inflating layout
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_main, null);

        // Initialising and setting layout manager
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager;
        // The grid has one column per option. Two options give two columns and three give three.
        // The list always has at least camera and gallery, so one branch always runs.
        if (attachOptions.size() == 2) {
            gridLayoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else if (attachOptions.size() > 2) {
            gridLayoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        recyclerView.setAdapter(bottomSheetAdapter);
        imageSourceSheet = new BottomSheetDialog(context);
        imageSourceSheet.setContentView(view);
        imageSourceSheet.show();
    }

    /**
     * Dismiss image source bottom sheet
     *
     * @return true if dismissed
     */
    private boolean dismissImageSheet() {
        // Returns false when no sheet was ever created or it is already hidden, which tells
        // showImageSourceSheet to go ahead and build a new one.
        if (imageSourceSheet != null && imageSourceSheet.isShowing()) {
            imageSourceSheet.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Open camera
     */
    private void openCamera() {
        try {
            // The media-switcher extra is set to false before launch. The result arrives under
            // REQUEST_CAMERA (6), and its "filePath" extra is then handed to the cropper.
            Intent i = new Intent(context, FanUpdateCameraActivity.class);
            i.putExtra("com.dorvatec.footballfan.showmediaswitcher", false);
            startActivityForResult(i, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open wallpaper gallery
     */
    private void openWallpaperGallery() {
        // The result returns under request code 1050 with a "filePath" extra, which
        // onActivityResult stores as the avatar directly without cropping.
        Intent i = new Intent(context, WallPaperGalleryActivity.class);
        i.putExtra("activity", 2);
        i.putExtra("isfrom_mobile_activity", true);
        startActivityForResult(i, 1050);
    }

    private void removeProfileImage() {
        // The picture file is deleted only if it exists. The stored avatar is cleared either way,
        // so the remove option and the open-on-tap behaviour go away on the next visit.
        if (ProfileImageUtils.getProfilePictureFile(SignupTeamActivity.this) != null && ProfileImageUtils.getProfilePictureFile(SignupTeamActivity.this).exists()) {
            ProfileImageUtils.getProfilePictureFile(SignupTeamActivity.this).delete();
        }
        AppPreferences.setAvatar(activityContext, null);
        profileLogo.setImageResource(R.drawable.ic_settings_profile);
    }

    @Override
    public void onSuccess(Boolean isSaved) {
        // A false result does nothing: no message is shown and the screen stays open, so the user
        // can press Done again.
        if (isSaved) {
            AppPreferences.setAlreadyRegister(context, true);
            AppPreferences.setMobileEntered(context, true);
            AppPreferences.setOtpVerified(context, true);
            // The picture upload starts only for a non-empty stored path. An avatar chosen on this
            // screen is therefore sent once registration succeeds.
            if (AppPreferences.getAvatar(context) != null && !AppPreferences.getAvatar(context).equals("")) {
                XmppManager.getInstance(context).uploadProfilePicture(AppPreferences.getAvatar(context));//upload picture
            }
            // When the primary team was missing, the next screen depends on whether the mobile
            // number is already saved: NewProfileActivity if not, MainActivity if so. After signup
            // the temporary signup data is cleared, mobile-saved and imageChanged are set, and
            // MainActivity opens. finish() runs in every successful case.
            if (primaryTeamEmpty) {
                Intent intent;
                if (!AppPreferences.isMobileSaved(context)) {
                    intent = new Intent(context, NewProfileActivity.class);

                } else {
                    intent = new Intent(context, MainActivity.class);

                }
                startActivity(intent);
            } else if (cameFromSignup) {
                AppPreferences.setTeamActivity(context, false);
                AppPreferences.clearTempData(context);
                AppPreferences.setMobileSaved(context, true);
                ProfileImageUtils.imageChanged = true;
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Shown for a failed call on the Boolean callback. No state is changed, so pressing Done
        // retries with the same ids.
        AppUtils.showToast(context, "We apologise for a technical issue on our server. Please try again later.");
    }

    @Override
    public void onSuccess(Object jsonObject, Object banterObject) {
        try {
            // A null response or one without a true "success" shows the server-error toast and
            // keeps the screen open. Any exception after that, such as a missing responseData
            // array, is caught and printed. In that case the user gets no message and is not
            // navigated away.
            if (banterObject != null && ((JSONObject) banterObject).optBoolean("success")) {
                JSONObject responseObject = (JSONObject) banterObject;
                AppPreferences.setBanterNickname(context, responseObject.optJSONArray("responseData").optJSONObject(0).optString("nickname"));
                try {
                    // Sends the stored status string, which onCreate made sure is non-empty, to
                    // the chat session after the save succeeds.
                    XmppManager.getInstance(context).setStatus(AppPreferences.getStatus
                            (context));
                } catch (SaslAuthException e) {
                    e.printStackTrace();
                }
                // Each slot's id is persisted, and its flag is derived as id != 0. For example,
                // primaryTeamId 0 and followed1TeamId 7 store a false primary flag and a true
                // followed-1 flag. The flags then match what onCreate and the menu check.
                AppPreferences.setPrimaryTeam(context, primaryTeamId);
                if (primaryTeamId != 0) {
                    AppPreferences.setPrimaryTeamFlag(context, true);
                } else {
                    AppPreferences.setPrimaryTeamFlag(context, false);
                }
                AppPreferences.setFollowed1Team(context, followed1TeamId);
                if (followed1TeamId != 0) {
                    AppPreferences.setFollowed1TeamFlag(context, true);
                } else {
                    AppPreferences.setFollowed1TeamFlag(context, false);
                }
                AppPreferences.setFollowed2Team(context, followed2TeamId);
                if (followed2TeamId != 0) {
                    AppPreferences.setFollowed2TeamFlag(context, true);
                } else {
                    AppPreferences.setFollowed2TeamFlag(context, false);
                }
                AppPreferences.setFollowed3Team(context, followed3TeamId);
                if (followed3TeamId != 0) {
                    AppPreferences.setFollowed3TeamFlag(context, true);
                } else {
                    AppPreferences.setFollowed3TeamFlag(context, false);
                }
                AppPreferences.setBanterNickname(context, responseObject.optJSONArray("responseData").optJSONObject(0).optString("nickname"));
                // after signup, deliver invites for banter rooms not stored yet
                if (cameFromSignup) {
                    // For each room in responseData[0].banterlist that DatabaseHelper has no
                    // contact for, a MESSAGE_RECEIVED intent is sent to MessageService. It carries
                    // the invite text, a random message id, the current time, the room name and
                    // the support and opponent team ids. Rooms already stored are skipped, so
                    // repeat calls do not duplicate invites.
                    JSONArray jsonArray = responseObject.optJSONArray("responseData").optJSONObject(0).optJSONArray("banterlist");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject banterListObject = jsonArray.optJSONObject(i);
                        if (!DatabaseHelper.getInstance(context).hasContact(banterListObject.optString("roomid"))) {

                            Intent service = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null, context, MessageService.class);

                            service.putExtra("com.dorvatec.footballfan.From", banterListObject.optString("roomid"));
                            service.putExtra("com.dorvatec.footballfan.MessageBody", getResources().getString(R.string.banterinvite));
                            service.putExtra("com.dorvatec.footballfan.Type", 13);
                            service.putExtra("com.dorvatec.footballfan.msgid", AppUtils.generateRandomString());
                            service.putExtra("com.dorvatec.footballfan.time", System.currentTimeMillis());
                            service.putExtra("com.dorvatec.footballfan.Chat_Type", 2);
                            service.putExtra("com.dorvatec.footballfan.Chat_Subject", banterListObject.optString("roomname"));
                            service.putExtra("com.dorvatec.footballfan.Chat_available", 2);
                            service.putExtra("com.dorvatec.footballfan.Chat_admin", 2);
                            service.putExtra("com.dorvatec.footballfan.supportteam", banterListObject.optInt("supportteam"));
                            service.putExtra("com.dorvatec.footballfan.opponentteam", banterListObject.optInt("opponentteam"));
                            startService(service);
                        }
                    }
                }
                // Same navigation as in onSuccess(Boolean), except that the mobile-saved flag and the
                // image-changed flag are left untouched.
                if (primaryTeamEmpty) {
                    Intent intent;
                    if (!AppPreferences.isMobileSaved(context)) {
                        intent = new Intent(context, NewProfileActivity.class);

                    } else {
                        intent = new Intent(context, MainActivity.class);

                    }
                    startActivity(intent);
                } else if (cameFromSignup) {
                    AppPreferences.setTeamActivity(context, false);
                    AppPreferences.clearTempData(context);
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            } else {
                AppUtils.showToast(context, "We apologise for a technical issue on our server. Please try again later.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPermissionGranted(int permissionsId) {
        // Id 1001 is the avatar permission set checked in onActivityResult. Ids 1 to 4 reuse the
        // team request codes, so a granted permission resumes the same picker.
        if (permissionsId == 1001) {
            showImageSourceSheet();
        } else if (permissionsId == REQUEST_PRIMARY_TEAM) {
            launchTeamPicker(REQUEST_PRIMARY_TEAM);
        } else if (permissionsId == REQUEST_FOLLOWED_TEAM_1) {
            launchTeamPicker(REQUEST_FOLLOWED_TEAM_1);
        } else if (permissionsId == REQUEST_FOLLOWED_TEAM_2) {
            launchTeamPicker(REQUEST_FOLLOWED_TEAM_2);
        } else if (permissionsId == REQUEST_FOLLOWED_TEAM_3) {
            launchTeamPicker(REQUEST_FOLLOWED_TEAM_3);
        }
    }

    @Override
    public void onPermissionDenied(int permissionsId) {
        // Avatar permissions get an explanatory dialog, while a denial for a team request shows
        // the generic denied alert.
        if (permissionsId == 1001) {
            AppUtils.showPermissionDialog(context, getString(R.string.profilecamera_permisson));
        } else if (permissionsId == REQUEST_PRIMARY_TEAM ||
                permissionsId == REQUEST_FOLLOWED_TEAM_1 ||
                permissionsId == REQUEST_FOLLOWED_TEAM_2 ||
                permissionsId == REQUEST_FOLLOWED_TEAM_3) {
            AppUtils.showPermissionDeniedAlert(context);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, so backing out of any picker or the cropper
        // leaves the fields and preferences unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(ContextCompat.getColor(context, android.R.color.black));
                    options.setStatusBarColor(ContextCompat.getColor(context, android.R.color.black));
                    // The same URI is passed as source and destination, so the crop overwrites the
                    // camera file in place with a fixed 1:1 aspect ratio. The crop result returns
                    // under UCrop.REQUEST_CROP.
                    Uri sourceUri = Uri.fromFile(new File(data.getStringExtra("filePath")));
                    UCrop.of(sourceUri, sourceUri).withOptions(options).withAspectRatio(1, 1).start(SignupTeamActivity.this);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {//photo cropped
                photoUri = UCrop.getOutput(data);
                // The path is stored before loading so that onResume, which reloads from
                // AppPreferences, shows the same cropped image.
                AppPreferences.setAvatar(context, photoUri.getPath());
                com.bumptech.glide.Glide.with(context)
                        .load(photoUri)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .signature(new com.bumptech.glide.signature.StringSignature(Long.toString(System.currentTimeMillis())))
                        .listener(new com.bumptech.glide.request.RequestListener<Uri, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable arg0, Uri arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2,
                                             boolean arg3, boolean arg4) {
                                // Returning false from both listener methods lets Glide carry on
                                // with its default handling of the loaded image or the error.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception arg0, Uri arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2,
                                             boolean arg3) {
                                return false;
                            }
                        })
                        .into(profileLogo);
            } else if (requestCode == REQUEST_PRIMARY_TEAM) {
                // A result with no "teamid" reads as 0 and only clears the primary flag. The
                // stored id stays, so the slot is still counted as filled by the flag-or-id checks
                // in onCreate and onCreateOptionsMenu.
                if (data.getIntExtra("teamid", 0) != 0) {
                    primaryTeamId = data.getIntExtra("teamid", 0);
                    AppPreferences.setPrimaryTeam(context, primaryTeamId);
                    if (primaryTeamId != 0) {
                        AppPreferences.setPrimaryTeamFlag(context, true);
                    } else {
                        AppPreferences.setPrimaryTeamFlag(context, false);
                    }
                    List<TeamItem> teamArr =
                            DatabaseHelper.getInstance(context).getMyTeams(primaryTeamId);
                    primaryTeamLogo.setVisibility(View.VISIBLE);
                    primaryTeamName.setVisibility(View.VISIBLE);
                    primaryTeamName.setText(teamArr.get(0).getName());
                    addPrimaryTeamText.setVisibility(View.GONE);
                    primaryClose.setVisibility(View.GONE);
                    com.bumptech.glide.Glide.with(context)
                            .load(teamArr.get(0).getCode())
                            .into(primaryTeamLogo);
                    // Picking a primary team reveals Done even if it started hidden. This relies
                    // on onCreateOptionsMenu having already stored optionsMenu.
                    optionsMenu.findItem(R.id.action_menu_done).setVisible(true);
                } else {
                    AppPreferences.setPrimaryTeamFlag(context, false);
                }
            } else if (requestCode == REQUEST_FOLLOWED_TEAM_1) {
                // Same handling as the primary slot, except the close icon becomes a cross so the
                // new team can be cleared, and the menu is not touched.
                if (data.getIntExtra("teamid", 0) != 0) {
                    followed1TeamId = data.getIntExtra("teamid", 0);
                    AppPreferences.setFollowed1Team(context, followed1TeamId);
                    if (followed1TeamId != 0) {
                        AppPreferences.setFollowed1TeamFlag(context, true);
                    } else {
                        AppPreferences.setFollowed1TeamFlag(context, false);
                    }
                    List<TeamItem> teamArr =
                            DatabaseHelper.getInstance(context).getMyTeams(followed1TeamId);
                    followed1Logo.setVisibility(View.VISIBLE);
                    followed1Title.setVisibility(View.VISIBLE);
                    addFollowed1Text.setVisibility(View.GONE);
                    followed1Title.setText(teamArr.get(0).getName());
                    com.bumptech.glide.Glide.with(context)
                            .load(teamArr.get(0).getCode())
                            .into(followed1Logo);
                    followed1Close.setBackgroundResource(R.drawable.cross_icon);
                } else {
                    AppPreferences.setFollowed1TeamFlag(context, false);
                }
            } else if (requestCode == REQUEST_FOLLOWED_TEAM_2) {
                if (data.getIntExtra("teamid", 0) != 0) {
                    followed2TeamId = data.getIntExtra("teamid", 0);
                    AppPreferences.setFollowed2Team(context, followed2TeamId);
                    if (followed2TeamId != 0) {
                        AppPreferences.setFollowed2TeamFlag(context, true);
                    } else {
                        AppPreferences.setFollowed2TeamFlag(context, false);
                    }
                    List<TeamItem> teamArr =
                            DatabaseHelper.getInstance(context).getMyTeams(followed2TeamId);
                    followed2Logo.setVisibility(View.VISIBLE);
                    followed2Title.setVisibility(View.VISIBLE);
                    addFollowed2Text.setVisibility(View.GONE);
                    followed2Title.setText(teamArr.get(0).getName());
                    com.bumptech.glide.Glide.with(context)
                            .load(teamArr.get(0).getCode())
                            .into(followed2Logo);
                    followed2Close.setBackgroundResource(R.drawable.cross_icon);
                } else {
                    AppPreferences.setFollowed2TeamFlag(context, false);
                }
            } else if (requestCode == REQUEST_FOLLOWED_TEAM_3) {
                if (data.getIntExtra("teamid", 0) != 0) {
                    followed3TeamId = data.getIntExtra("teamid", 0);
                    AppPreferences.setFollowed3Team(context, followed3TeamId);
                    if (followed3TeamId != 0) {
                        AppPreferences.setFollowed3TeamFlag(context, true);
                    } else {
                        AppPreferences.setFollowed3TeamFlag(context, false);
                    }
                    List<TeamItem> teamArr =
                            DatabaseHelper.getInstance(context).getMyTeams(followed3TeamId);
                    followed3Logo.setVisibility(View.VISIBLE);
                    followed3Title.setVisibility(View.VISIBLE);
                    addFollowed3Text.setVisibility(View.GONE);
                    followed3Title.setText(teamArr.get(0).getName());
                    com.bumptech.glide.Glide.with(context)
                            .load(teamArr.get(0).getCode())
                            .into(followed3Logo);
                    followed3Close.setBackgroundResource(R.drawable.cross_icon);
                } else {
                    AppPreferences.setFollowed3TeamFlag(context, false);
                }
            } else if (requestCode == 1001) {
                // Back from PermissionActivity, the three avatar permissions are requested through
                // BasePermissionActivity with id 1001. The outcome arrives in onPermissionGranted
                // or onPermissionDenied.
                String[] permissionsArray = new String[]{android.Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                checkAndRequestPermissions(permissionsArray, R.string.profilecamera_permisson, 1001);
            } else if (requestCode == 1050) {// data for mobile and gallery picture
                // Gallery images skip the cropper. The returned path is stored and loaded as-is,
                // using the same cache-busting load as the crop case.
                AppPreferences.setAvatar(context, data.getStringExtra("filePath"));
                photoUri = Uri.fromFile(new File(data.getStringExtra("filePath")));
                com.bumptech.glide.Glide.with(context)
                        .load(photoUri)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .signature(new com.bumptech.glide.signature.StringSignature(Long.toString(System.currentTimeMillis())))
                        .listener(new com.bumptech.glide.request.RequestListener<Uri, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable arg0, Uri arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2,
                                             boolean arg3, boolean arg4) {
                                return false;
                            }

                            @Override
                            public boolean onException(Exception arg0, Uri arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2,
                                             boolean arg3) {
                                return false;
                            }
                        })
                        .into(profileLogo);

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Coming from signup, back restarts SignupActivity in a new task with the back stack
        // cleared, so the user cannot return here. The screen finishes in every case, including
        // when the up arrow is pressed.
        if (cameFromSignup) {
            Intent intent = new Intent(context, SignupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isfrom_mobile_activity", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.change_number, menu);
        final MenuItem saveItem = menu.findItem(R.id.action_menu_done);
        // Done starts visible only when a primary team flag or a non-zero stored primary id
        // exists. Otherwise it appears once a primary team is picked.
        if (AppPreferences.isPrimaryTeam(context) || AppPreferences.getPrimaryTeam(context) != 0) {
            saveItem.setVisible(true);
        } else {
            saveItem.setVisible(false);
        }
        TextView btnSave = (TextView) saveItem.getActionView().findViewById(R.id.text1);
        btnSave.setText("Done");
        // Taps on a custom action view do not reach onOptionsItemSelected by themselves. They are
        // forwarded through performIdentifierAction so the Done case below handles them.
        saveItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(saveItem.getItemId(), 0);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_menu_done: {
                try {
                    // Offline presses only show a toast. Online, signup registers with the
                    // temporary credentials plus the four team ids. Any other case saves the team
                    // profile only for an already-registered account, and otherwise the press does
                    // nothing.
                    if (TrafficStatsHelper.isNetworkConnected(context)) {
                        if (cameFromSignup) {
                            new RegisterTask(this, context, AppPreferences.getTempUsername(context),
                                    AppPreferences.getTempPassword(context),
                                    AppPreferences.getTempName(context),
                                    AppPreferences.getTempEmail(context),
                                    primaryTeamId, followed1TeamId, followed2TeamId, followed3TeamId)
                                    .execute();
                        } else {
                            if (AppPreferences.isAlreadyRegister(context)) {
                                saveTeamProfile();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.internetconnection, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored avatar path is reloaded on every resume with a fresh signature, so a file
        // replaced while another screen was open is shown in its current state.
        if (AppPreferences.getAvatar(context) != null) {
            com.bumptech.glide.Glide.with(context)
                    .load(AppPreferences.getAvatar(context))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .signature(new com.bumptech.glide.signature.StringSignature(Long.toString(System.currentTimeMillis())))
                    .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable arg0, String arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2,
                                         boolean arg3, boolean arg4) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception arg0, String arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2,
                                         boolean arg3) {
                            return false;
                        }
                    })
                    .into(profileLogo);
        }
    }
}
