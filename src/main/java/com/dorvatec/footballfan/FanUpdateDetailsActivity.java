/*
 * Shows one fan update, fetched from the server by the id in the launch intent, and lets the
 * viewer like, comment on, share, open, delete or edit it. onCreate sends a "getfanupdatebyid"
 * request. The result arrives in onSuccess, which parses each returned record into a FanUpdate,
 * checks whether its media already sits complete in local storage, appends it to updates and then
 * calls bindViews to fill the layout and attach click listeners. Every later action reads
 * updates.get(0), so the list must be filled before any handler runs. Media taps check storage
 * permission, then either open the local copy in FanUpdatePlayViewActivity or start
 * FanUpdateDownloadService, whose progress returns through DownloadProgressReceiver and moves the
 * update's download status.
 */
package com.dorvatec.footballfan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.model.FanUpdate;
import com.dorvatec.footballfan.service.FanUpdateDownloadService;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.StoragePaths;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the untyped TaskCallback for the initial fetch only. The like and delete
 * requests pass their own anonymous callbacks, so their responses never reach onSuccess and
 * onFailure here.
 */
public class FanUpdateDetailsActivity extends BasePermissionActivity implements View.OnClickListener, TaskResult.TaskCallback {
    private static final String TAG = "FanUpdateDetailsActivity";
    CircularImageView userImage;
    ImageView teamImage, updateImage, playImage, likeImage, downloadImage;
    TextView userNameLabel, teamNameLabel, dateLabel, likedCountLabel, commentCountLabel, likeButton;
    EmojiTextView contentLabel, titleLabel;
    LinearLayout deleteLayout, editLayout, likeLayout, commentLayout, shareLayout, teamLayout;
    ProgressBar progressBar;
    Context context;
    /**
     * Filled only by onSuccess. Index 0 is the only record shown or acted on; further records in
     * the response are appended but never displayed. It stays empty if the fetch fails, and then
     * no click listeners are attached, so nothing calls get(0).
     */
    ArrayList<FanUpdate> updates = new ArrayList<>();
    /**
     * Loading overlay that is visible while the fetch runs; onFailure and each non-throwing branch
     * of onSuccess hide it again.
     */
    LinearLayout progressView;
    /**
     * Kept as a field so the two button handlers in confirmDelete can dismiss the dialog through
     * the outer reference rather than the DialogInterface they receive.
     */
    android.support.v7.app.AlertDialog dialog;

    /**
     * Looks up every view, then fills them from updates.get(0) and finally registers click
     * listeners. Everything after the lookups is inside one try, so an empty list or a missing
     * field stops binding part way and skips listener setup instead of crashing.
     */
    private void bindViews() {
        userImage = findViewById(R.id.user_image);
        teamImage = findViewById(R.id.team_image);
        updateImage = findViewById(R.id.update_image);
        playImage = findViewById(R.id.play_update_image);
        likeImage = findViewById(R.id.image_like);
        downloadImage = findViewById(R.id.download_update_image);
        titleLabel = findViewById(R.id.label_title);
        userNameLabel = findViewById(R.id.label_user_name);
        teamNameLabel = findViewById(R.id.label_team_name);
        dateLabel = findViewById(R.id.label_date_time);
        likedCountLabel = findViewById(R.id.label_liked_count);
        commentCountLabel = findViewById(R.id.label_comment_count);
        contentLabel = findViewById(R.id.label_content);
        likeButton = findViewById(R.id.btn_like);
        editLayout = findViewById(R.id.layout_edit);
        deleteLayout = findViewById(R.id.layout_delete);
        likeLayout = findViewById(R.id.like_layout);
        commentLayout = findViewById(R.id.comment_layout);
        shareLayout = findViewById(R.id.share_layout);
        teamLayout = findViewById(R.id.team_layout);
        progressBar = findViewById(R.id.view_progress);
        try {
            final FanUpdate update = updates.get(0);
            // The avatar is decoded at 200x200 with a profile placeholder; DiskCacheStrategy.ALL
            // keeps both the source and the resized copy on disk.
            com.bumptech.glide.Glide.with(context).load(update.getAvatar()).override(200, 200).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(userImage);
            // The team logo and team name come from the local database keyed by the relatedTeam
            // id, not from the server response.
            com.bumptech.glide.Glide.with(context).load(DatabaseHelper.getInstance(context).getTeamLogo(update.getRelatedTeam())).placeholder(R.drawable.ic_setting_team).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(teamImage);
            teamNameLabel.setText(DatabaseHelper.getInstance(context).getTeamName(update.getRelatedTeam()));
            dateLabel.setText(AppUtils.formatDateTime(update.getTime()));
            // The icon, text colour and label are switched together; toggleLike repeats the same
            // three settings, so a change to one place must be mirrored in the other.
            if (update.isLiked()) {
                likeImage.setImageResource(R.drawable.ic_action_liked);
                likeButton.setTextColor(context.getResources().getColor(R.color.liked));
                likeButton.setText("Liked");
            } else {
                likeImage.setImageResource(R.drawable.ic_action_thumb_up);
                likeButton.setTextColor(context.getResources().getColor(R.color.setting_status_color));
                likeButton.setText("Like");
            }
            // Titles are stored Base64-encoded and are decoded here; an empty decoded title gives
            // an empty label.
            titleLabel.setText(AppUtils.decodeBase64(update.getTitle()).isEmpty() ? "" : AppUtils.decodeBase64(update.getTitle()));
            // Wording by count: 0 gives "0 Like", 1 gives "1 Like", and anything larger goes
            // through formatCompactNumber before " Likes" is appended.
            if (update.getLikeCount() != 0) {
                if (update.getLikeCount() == 1)
                    likedCountLabel.setText(update.getLikeCount() + " Like");
                else
                    likedCountLabel.setText(AppUtils.formatCompactNumber(update.getLikeCount()) + " Likes");
            } else
                likedCountLabel.setText("0 Like");
            // Same scheme as the like count: 0 gives "0 Comment", 1 gives "1 Comment", and larger
            // counts are compacted and followed by " Comments".
            if (update.getCommentCount() != 0) {
                if (update.getCommentCount() == 1)
                    commentCountLabel.setText(update.getCommentCount() + " Comment");
                else
                    commentCountLabel.setText(AppUtils.formatCompactNumber(update.getCommentCount()) + " Comments");
            } else
                commentCountLabel.setText("0 Comment");
            // The update type decides which media views show. A type other than the three cases
            // below leaves every visibility as the layout set it.
            switch (update.getType()) {
                case "image":
                    playImage.setVisibility(View.GONE);
                    updateImage.setVisibility(View.VISIBLE);
                    // Status 2 means a complete local copy exists, so the image is loaded from the
                    // fan-updates directory using the last path segment of value. For example, a
                    // value of "a/b/c.jpg" yields "c.jpg" joined to that directory.
                    if (update.getDownloadStatus() == 2) {
                        downloadImage.setVisibility(View.GONE);
                        if (update.getDownloadStatus() == 2) {
                            String s = update.getValue().substring(update.getValue().lastIndexOf("/") + 1, update.getValue().length());
                            String s1 = StoragePaths.Paths.fanUpdatesSlashDir + s;
                            com.bumptech.glide.Glide.with(context).load(s1).placeholder(R.drawable.logo_ceter).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(updateImage);
                        } else {
                            com.bumptech.glide.Glide.with(context).load(update.getValue()).placeholder(R.drawable.logo_ceter).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(updateImage);
                        }
                    } else if (update.getDownloadStatus() == 1) {
                        // Status 1 means a download is running: the download icon is hidden and
                        // the remote value is still shown until the download finishes.
                        downloadImage.setVisibility(View.GONE);
                        com.bumptech.glide.Glide.with(context).load(update.getValue()).placeholder(R.drawable.logo_ceter).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(updateImage);
                    } else {
                        // Status 0 means there is no local copy, so the download icon is shown
                        // beside the remote image.
                        downloadImage.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(context).load(update.getValue()).placeholder(R.drawable.logo_ceter).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(updateImage);
                    }
                    // The caption is Base64 like the title; an empty caption hides the content
                    // label entirely.
                    if (!update.getCaption().isEmpty()) {
                        contentLabel.setVisibility(View.VISIBLE);
                        contentLabel.setText(AppUtils.decodeBase64(update.getCaption()));
                    } else {
                        contentLabel.setVisibility(View.GONE);
                    }
                    break;
                case "text":
                    contentLabel.setVisibility(View.VISIBLE);
                    playImage.setVisibility(View.GONE);
                    updateImage.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.GONE);
                    // For text updates the body itself is carried in value, not in caption.
                    contentLabel.setText(AppUtils.decodeBase64(update.getValue()));
                    break;
                // Video never shows the download icon; instead the play icon is shown over a
                // thumbnail loaded from thumbLink and centre-cropped.
                case "video":
                    downloadImage.setVisibility(View.GONE);
                    playImage.setVisibility(View.VISIBLE);
                    updateImage.setVisibility(View.VISIBLE);
                    updateImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    com.bumptech.glide.Glide.with(context).load(update.getThumbLink()).placeholder(R.drawable.logo_ceter).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(updateImage);
                    if (!update.getCaption().isEmpty()) {
                        contentLabel.setVisibility(View.VISIBLE);
                        contentLabel.setText(AppUtils.decodeBase64(update.getCaption()));
                    } else {
                        contentLabel.setVisibility(View.GONE);
                    }
                    break;
            }
            // The progress bar follows status 1, so a download that is already running shows as in
            // progress when the view binds.
            if (update.getDownloadStatus() == 1)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
            // The white play icon marks a video that can play from local storage; the grey one
            // means it still has to be downloaded.
            if (update.getDownloadStatus() == 2)
                playImage.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            else
                playImage.setImageResource(R.drawable.ic_play_grey);
            // Edit and delete are offered only when the update's username equals the stored
            // username of the current user.
            if (update.getUsername().equals(AppPreferences.getUsername(context))) {
                deleteLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
            }
            // Any subtype other than null, empty or "post" switches the header. The team logo is
            // hidden, the team label shows the capitalised subtype in black, the date becomes an
            // "End Date" short date, and the user label shows the nickname. onClick uses the same
            // test to block chat.
            if (update.getSubType() != null && !update.getSubType().equals("") && !update.getSubType().equals("post")) {
                dateLabel.setVisibility(View.VISIBLE);
                teamImage.setVisibility(View.GONE);
                teamNameLabel.setText(AppUtils.capitalize(update.getSubType()));
                teamNameLabel.setTextColor(context.getResources().getColor(R.color.black));
                dateLabel.setText("End Date: " + AppUtils.formatShortDate(update.getTime()));
                userNameLabel.setText(update.getNickname());
            } else {
                dateLabel.setVisibility(View.VISIBLE);
                teamImage.setVisibility(View.VISIBLE);
                userNameLabel.setText(AppUtils.getDisplayName(context, update.getUsername()));
            }
            // Listeners are attached only after the data is bound, which is what lets every click
            // handler assume updates.get(0) exists.
            likedCountLabel.setOnClickListener(this);
            commentCountLabel.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            playImage.setOnClickListener(this);
            updateImage.setOnClickListener(this);
            userImage.setOnClickListener(this);
            userNameLabel.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            editLayout.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An "id" extra of 0, or a missing one, skips the fetch entirely, leaving an empty screen with
     * no listeners attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanupdatedetail);
        context = this;
        progressView = findViewById(R.id.progress_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        int id = getIntent().getIntExtra("id", 0);
        if (id != 0) {
            // The UpdateMaintenance service is started on every open that carries a usable id,
            // before the fetch begins.
            startService(new Intent(context, UpdateMaintenance.class));
            progressView.setVisibility(View.VISIBLE);
            try {
                JSONObject object = new JSONObject();
                object.put("id", id);
                object.put("username", AppPreferences.getUsername(context));
                // The request body is {"id": id, "username": stored username}. Passing this
                // activity as the callback routes the result to onSuccess or onFailure below.
                SendJsonTask task = new SendJsonTask(this, context, "getfanupdatebyid", object, null, false);
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The keyboard is hidden before any menu item is handled. Home goes through the onBackPressed
     * override, which relaunches MainActivity rather than simply finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.hideKeyboard(this);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds {"id": update id, "type": "fanupdate"}, Base64-encodes it into the q parameter of a
     * share link, and hands the text to the system chooser as text/plain.
     */
    private void shareUpdate() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", updates.get(0).getId());
            object.put("type", "fanupdate");
            String shareString = "Interesting update shared via Football Fan app.\n";
            shareString += "Please follow the link:\n";
            shareString += "http://share.example/invite.php?q=" + AppUtils.encodeBase64(object.toString()) + " ";
            progressBar.setVisibility(View.GONE);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
            context.startActivity(Intent.createChooser(shareIntent, "Share Post"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same "savelike" request whether liking or unliking. The local like state and count
     * flip from the current isLiked only after the server reports success. A failure or a false
     * success changes nothing on screen.
     */
    private void toggleLike() {
        try {
            JSONObject object = new JSONObject();
            object.put("fanupdateid", updates.get(0).getId());
            object.put("username", AppPreferences.getUsername(context));
            object.put("time", System.currentTimeMillis());
            SendJsonTask task = new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                @Override
                public void onSuccess(Boolean result, JSONObject response) {
                    try {
                        if (response != null) {
                            if (response.optBoolean("success")) {
                                if (updates.get(0).isLiked()) {
                                    updates.get(0).setLiked(false);
                                    // The count is clamped so an unlike can never drive it below
                                    // 0.
                                    if (updates.get(0).getLikeCount() > 0)
                                        updates.get(0).setLikeCount(updates.get(0).getLikeCount() - 1);
                                    else
                                        updates.get(0).setLikeCount(0);
                                    likeImage.setImageResource(R.drawable.ic_action_thumb_up);
                                    likeButton.setTextColor(context.getResources().getColor(R.color.setting_status_color));
                                    likeButton.setText("Like");
                                } else {
                                    updates.get(0).setLiked(true);
                                    updates.get(0).setLikeCount(updates.get(0).getLikeCount() + 1);
                                    likeImage.setImageResource(R.drawable.ic_action_liked);
                                    likeButton.setTextColor(context.getResources().getColor(R.color.liked));
                                    likeButton.setText("Liked");
                                }
                                // Here every non-zero count uses the plural suffix without
                                // compacting, so for example 1 shows as "1 Likes" and 1500 as
                                // "1500 Likes", unlike the wording in bindViews.
                                if (updates.get(0).getLikeCount() != 0)
                                    likedCountLabel.setText(updates.get(0).getLikeCount() + " Likes");
                                else
                                    likedCountLabel.setText("0 Likes");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, context, "savelike", object, null, false);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, so the user must press a button. OK dismisses it and then
     * calls deleteUpdate; Cancel only dismisses it.
     */
    private void confirmDelete() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Delete Update")
                .setMessage("Are you sure? You want to delete this post.");
        builder.setPositiveButton(context.getResources().getString(R.string.ok_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FanUpdateDetailsActivity.this.dialog.dismiss();
                        deleteUpdate();
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FanUpdateDetailsActivity.this.dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts {"fanupdateid", "username"} to "deletefanupdate". Only a success response leaves the
     * screen, through onBackPressed and so back to a fresh MainActivity; otherwise the screen
     * stays as it is.
     */
    private void deleteUpdate() {
        try {
            JSONObject object = new JSONObject();
            object.put("fanupdateid", updates.get(0).getId());
            object.put("username", AppPreferences.getUsername(context));
            SendJsonTask task = new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                @Override
                public void onSuccess(Boolean result, JSONObject response) {
                    if (response != null) {
                        if (response.optBoolean("success"))
                            onBackPressed();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, context, "deletefanupdate", object, null, false);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure of the initial fetch only hides the overlay, so the screen stays unbound with no
     * listeners attached.
     */
    @Override
    public void onFailure(Exception e) {
        if (progressView.getVisibility() == View.VISIBLE)
            progressView.setVisibility(View.GONE);
    }

    /**
     * Expects a JSONObject with success true and a "responseData" array. Each element holds
     * counts, ids, username, avatar, liked and nickname at top level. Its "message" field is a
     * JSON string carrying time, caption, title, type, value, thumblink and subtype.
     */
    @Override
    public void onSuccess(Object result, Object response) {
        try {
            if (response != null) {
                JSONObject object = (JSONObject) response;
                if (object != null) {
                    if (object.optBoolean("success")) {
                        // The stored fan update object in preferences is cleared as soon as the
                        // fetch succeeds, before any record is parsed.
                        AppPreferences.setFanUpdateObject(context, null);
                        JSONArray array = object.optJSONArray("responseData");
                        FanUpdate update;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            // The second JSON level is parsed from a string; invalid JSON throws
                            // into the outer catch, which skips bindViews for the whole response.
                            JSONObject object1 = new JSONObject(jsonObject.optString("message"));
                            // The download status starts at 0 and is only raised to 2 when a
                            // complete local file is found below.
                            int status = 0;
                            String value = object1.optString("value");
                            // Only image or video records with a non-empty value are checked
                            // against local storage; text records always keep status 0.
                            if ((object1.optString("type").equals("image") || object1.optString("type").equals("video")) && value != null && !value.equals("")) {
                                // The local file name is the last path segment of the remote
                                // value, e.g. "x/y/clip.mp4" gives "clip.mp4".
                                String fileName = value.substring(value.lastIndexOf("/") + 1, value.length());
                                if (AppUtils.fileExistsWithPermission(context, fileName)) {
                                    File file = new File(StoragePaths.Paths.fanUpdatesSlashDir + fileName);
                                    try {
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        URL url = new URL(value);
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        conn.connect();
                                        // getContentLength returns -1 when the server sends no
                                        // length, and any file length is at least -1, so such a
                                        // file counts as complete. Example: a local size of 5000
                                        // with a header of 5000 gives status 2, while a local size
                                        // of 3000 deletes the file and keeps 0.
                                        int contentLength = conn.getContentLength();
                                        conn.disconnect();
                                        // A complete local copy counts as downloaded (2); a partial one is discarded
                                        if (file.length() >= contentLength)
                                            status = 2;
                                        else
                                            file.delete();
                                    } catch (Exception e) {
                                        // Any error during the check leaves the status at 0 and
                                        // the local file in place.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The action bar title is set once per record, so with several records
                            // the last decoded title is the one shown.
                            getSupportActionBar().setTitle(AppUtils.decodeBase64(object1.optString("title")));
                            // value is stored as the remote address even when status is 2;
                            // playVideo and openImage rebuild the local path from its file name.
                            update = new FanUpdate(jsonObject.optInt("commentcount"), jsonObject.optInt("relatedteam"), jsonObject.optInt("likecount"), jsonObject.optInt("id"), object1.optLong("time"), jsonObject.optString("username"), jsonObject.optString("avatar"), object1.optString("caption"), object1.optString("title"), object1.optString("type"), object1.optString("value"), object1.optString("thumblink"), jsonObject.optBoolean("liked"), status, object1.optString("subtype"), jsonObject.optString("nickname"));
                            updates.add(update);
                        }
                        // bindViews runs once, after all records are appended, and always binds
                        // index 0.
                        bindViews();
                        if (progressView.getVisibility() == View.VISIBLE)
                            progressView.setVisibility(View.GONE);
                    } else {
                        if (progressView.getVisibility() == View.VISIBLE)
                            progressView.setVisibility(View.GONE);
                    }
                } else {
                    if (progressView.getVisibility() == View.VISIBLE)
                        progressView.setVisibility(View.GONE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE)
                    progressView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Branches on the download status of updates.get(0). Status 2 plays the local file. Status 0
     * either adopts a file already on disk or starts a download. Status 1 matches neither outer
     * branch, so a tap while a download is running does nothing here.
     */
    public void playVideo(String videoURL, String title, String thumbLink) {
        if (updates.get(0).getDownloadStatus() == 2) {
            downloadImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // This works whether value still holds the remote address or was already rewritten to
            // a local path, because both end in the same file name.
            String fileName = videoURL.substring(videoURL.lastIndexOf("/") + 1, videoURL.length());
            String mediaFilePath = StoragePaths.Paths.fanUpdatesSlashDir + fileName;
            Intent intent = new Intent(context, FanUpdatePlayViewActivity.class);
            intent.putExtra("type", "video");
            intent.putExtra("value", mediaFilePath);
            intent.putExtra("thumblink", thumbLink);
            if (!title.isEmpty())
                intent.putExtra("caption", title);
            context.startActivity(intent);
        } else if (updates.get(0).getDownloadStatus() == 0) {
            if (videoURL == null || videoURL.equals("")) {
                AppUtils.showToast(context, "Video Not Exist.");
            } else {
                String fileName = videoURL.substring(videoURL.lastIndexOf("/") + 1, videoURL.length());
                // A file found under that name is adopted directly: the status becomes 2 and value
                // becomes the local path. Unlike onSuccess, no length comparison is made.
                if (AppUtils.fileExistsWithPermission(context, fileName)) {
                    updates.get(0).setDownloadStatus(2);
                    String mediaFilePath = StoragePaths.Paths.fanUpdatesSlashDir + fileName;
                    updates.get(0).setValue(mediaFilePath);
                    Intent intent = new Intent(context, FanUpdatePlayViewActivity.class);
                    intent.putExtra("type", "video");
                    intent.putExtra("value", mediaFilePath);
                    intent.putExtra("thumblink", thumbLink);
                    if (!title.isEmpty())
                        intent.putExtra("caption", title);
                    startActivity(intent);
                } else {
                    if (updates.get(0).getDownloadStatus() == 0) {
                        File file = new File(StoragePaths.Paths.fanUpdatesSlashDir + fileName);
                        progressBar.setVisibility(View.VISIBLE);
                        // Setting status 1 before starting the service is what lets
                        // DownloadProgressReceiver accept the progress reports that follow.
                        updates.get(0).setDownloadStatus(1);
                        AppUtils.showToast(context, "Downloading video.");
                        // The service receives the remote url, the target path, position 0 for the
                        // single update on this screen, and a receiver. The receiver's Handler is
                        // created on the calling thread, so progress is delivered there.
                        Intent intent = new Intent(context, FanUpdateDownloadService.class);
                        intent.putExtra("url", videoURL);
                        intent.putExtra("filepath", file.getAbsolutePath());
                        intent.putExtra("position", 0);
                        intent.putExtra("receiver", new DownloadProgressReceiver(new Handler()));
                        context.startService(intent);
                    } else if (updates.get(0).getDownloadStatus() == 1) {
                        AppUtils.showToast(context, "Downloading video.");
                    }
                }
            }
        }
    }

    /**
     * Mirrors playVideo for images, but builds the intent and starts it once at the end. Unlike
     * playVideo, a tap while the status is 1 shows a "please wait" toast.
     */
    public void openImage(String mediaUrl, String title, String thumbLink) {
        Intent intent = null;
        if (updates.get(0).getDownloadStatus() == 2) {
            String fileName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1, mediaUrl.length());
            String mediaFilePath = StoragePaths.Paths.fanUpdatesSlashDir + fileName;
            intent = new Intent(context, FanUpdatePlayViewActivity.class);
            intent.putExtra("type", "image");
            intent.putExtra("value", mediaFilePath);
            intent.putExtra("thumblink", thumbLink);
            if (!title.isEmpty())
                intent.putExtra("caption", title);
        } else if (updates.get(0).getDownloadStatus() == 0) {
            if (mediaUrl == null || mediaUrl.equals("")) {
                AppUtils.showToast(context, "File Not Exist.");
            } else {
                String fileName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1, mediaUrl.length());
                if (AppUtils.fileExistsWithPermission(context, fileName)) {
                    updates.get(0).setDownloadStatus(2);
                    String mediaFilePath = StoragePaths.Paths.fanUpdatesSlashDir + fileName;
                    updates.get(0).setValue(mediaFilePath);
                    intent = new Intent(context, FanUpdatePlayViewActivity.class);
                    intent.putExtra("type", "image");
                    intent.putExtra("value", mediaFilePath);
                    intent.putExtra("thumblink", thumbLink);
                    if (!title.isEmpty())
                        intent.putExtra("caption", title);
                } else {
                    if (updates.get(0).getDownloadStatus() == 0) {
                        File file = new File(StoragePaths.Paths.fanUpdatesSlashDir + fileName);
                        progressBar.setVisibility(View.VISIBLE);
                        updates.get(0).setDownloadStatus(1);
                        AppUtils.showToast(context, "Downloading image.");
                        Intent intent1 = new Intent(context, FanUpdateDownloadService.class);
                        intent1.putExtra("url", mediaUrl);
                        intent1.putExtra("filepath", file.getAbsolutePath());
                        intent1.putExtra("position", 0);
                        intent1.putExtra("receiver", new DownloadProgressReceiver(new Handler()));
                        context.startService(intent1);
                    } else if (updates.get(0).getDownloadStatus() == 1) {
                        AppUtils.showToast(context, "Downloading image.");
                    }
                }
            }
        } else {
            AppUtils.showToast(context, "Downloading media, please wait.");
        }
        if (intent != null)
            context.startActivity(intent);
    }

    /**
     * Re-dispatches the media action after permission is granted, choosing by the media type
     * MediaTypeUtils derives from value; a type other than video or image is ignored.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        String type = MediaTypeUtils.getMediaType(updates.get(0).getValue());
        if (type.equals("video"))
            playVideo(updates.get(0).getValue(), updates.get(0).getCaption(), updates.get(0).getThumbLink());
        else if (type.equals("image"))
            openImage(updates.get(0).getValue(), updates.get(0).getCaption(), updates.get(0).getThumbLink());
    }

    /**
     * On denial only a toast is shown; the media is neither opened nor downloaded.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
        AppUtils.showToast(context, getString(R.string.media_permisson));
    }

    /**
     * Only RESULT_OK is handled. 2005 is the request code used when launching
     * ViewCommentsActivity, and 12545 the one used when launching PermissionActivity from onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2005) {
                // The new comment count arrives under the "type" extra. The label always uses the
                // plural form, so a count of 1 shows as "1 Comments".
                int count = resultData.getIntExtra("type", 0);
                resultData.getIntExtra("id", 0);
                updates.get(0).setCommentCount(count);
                updates.get(0).setCommentCount(count);
                commentCountLabel.setText(String.format("%s Comments", updates.get(0).getCommentCount()));
            } else if (requestCode == 12545) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                // Asks for both storage permissions through the base class, with the same request
                // code; a grant leads to onPermissionGranted.
                checkAndRequestPermissions(permissions, R.string.media_permisson, 12545);
            }
        }
    }

    /**
     * An inner class so it can update the activity's views and the shared updates list directly.
     * Its Handler comes from playVideo or openImage, so results are handled on that thread.
     */
    public class DownloadProgressReceiver extends ResultReceiver {
        DownloadProgressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Only results with this code are processed; any other result code is ignored.
            if (resultCode == 8345) {
                int progress = resultData.getInt("progress");
                String filepath = resultData.getString("filepath");
                // Progress counts only while status is 1. Once the status has moved on, a late
                // report just hides the bar.
                if (updates.get(0).getDownloadStatus() == 1) {
                    // 100 marks completion: status becomes 2 and value is replaced by the
                    // service's filepath, so the next tap opens the file locally. Any value other
                    // than 100 or -1 keeps the bar showing.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                        downloadImage.setVisibility(View.GONE);
                        updates.get(0).setDownloadStatus(2);
                        updates.get(0).setValue(filepath);
                    } else if (progress == -1) {
                        // The download failed: a tap starts it again.
                        progressBar.setVisibility(View.GONE);
                        // Resetting to 0 makes the next tap in playVideo or openImage start a
                        // fresh download.
                        updates.get(0).setDownloadStatus(0);
                    } else
                        progressBar.setVisibility(View.VISIBLE);
                } else
                    progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets a static flag on ProfileImageUtils, then starts MainActivity with extra "id" = "1" in a
     * new task. CLEAR_TASK removes the current back stack before this activity also finishes
     * through the superclass.
     */
    @Override
    public void onBackPressed() {
        ProfileImageUtils.debugEnabled = true;
        Intent intent = new Intent(context, MainActivity.class).putExtra("id", "1").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Routes every registered view to its action; ids without a case fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.update_image:
                // Both storage permissions are required. Without them PermissionActivity is opened
                // with type 7, and its OK result comes back to onActivityResult under 12545.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    openImage(updates.get(0).getValue(), updates.get(0).getCaption(), updates.get(0).getThumbLink());
                else {
                    intent = new Intent(context, PermissionActivity.class);
                    startActivityForResult(intent.putExtra("type", 7), 12545);
                }
                break;
            case R.id.play_update_image:
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    playVideo(updates.get(0).getValue(), updates.get(0).getCaption(), updates.get(0).getThumbLink());
                else {
                    intent = new Intent(context, PermissionActivity.class);
                    startActivityForResult(intent.putExtra("type", 7), 12545);
                }
                break;
            case R.id.label_liked_count:
                // The likes list receives the still-encoded Base64 title, whereas the comments
                // screen below receives the decoded one.
                intent = new Intent(context, ViewLikesActivity.class).putExtra("id", updates.get(0).getId()).putExtra("title", updates.get(0).getTitle()).putExtra("type", "FanUpdate");
                startActivity(intent);
                break;
            case R.id.label_comment_count:
            case R.id.comment_layout:
                intent = new Intent(context, ViewCommentsActivity.class);
                intent.putExtra("id", updates.get(0).getId());
                intent.putExtra("title", AppUtils.decodeBase64(updates.get(0).getTitle()));
                intent.putExtra("position", 0);
                // Started for result with request code 2005, so the comment count returned from
                // ViewCommentsActivity refreshes the label.
                startActivityForResult(intent, 2005);
                break;
            case R.id.like_layout:
                toggleLike();
                break;
            case R.id.share_layout:
                shareUpdate();
                break;
            case R.id.user_image:
            case R.id.label_user_name:
                // Chat opens only for plain posts (subtype null, empty or "post") by another user;
                // taps on your own posts or on subtype updates are ignored.
                if (!((updates.get(0).getSubType() != null && !updates.get(0).getSubType().equals("") && !updates.get(0).getSubType().equals("post")) || updates.get(0).getUsername().equals(AppPreferences.getUsername(context)))) {
                    String ChatTo = updates.get(0).getUsername() + "@chat.service.example/Smack".split("/")[0];
                    intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("com.dorvatec.footballfan.To", ChatTo);
                    intent.putExtra("com.dorvatec.footballfan.chattype", 1);
                    context.startActivity(intent);
                }
                break;
            case R.id.layout_delete:
                confirmDelete();
                break;
            case R.id.layout_edit:
                intent = new Intent(context, EditFanUpdateActivity.class);
                // The whole FanUpdate is passed as an extra, together with the type "DeepLink", to
                // the edit screen.
                intent.putExtra("object", updates.get(0));
                intent.putExtra("type", "DeepLink");
                startActivity(intent);
                break;
        }
    }

}
