package com.dorvatec.footballfan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvatec.footballfan.camera.FanUpdateCameraActivity;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.input.EmojiTextInputController;
import com.dorvatec.footballfan.service.FanUpdateUploadService;
import com.dorvatec.footballfan.task.FanUpdatePostTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.MediaTypeUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a fan update about one team (the primary team until another is picked): a text, or a
 * photo or video from the gallery or the camera with the text as its caption. Texts are posted
 * at once through FanUpdatePostTask; media goes to FanUpdateUploadService, which uploads it and
 * then posts. Title, text and caption travel Base64 encoded, as the feed reads them.
 */
public class NewFanUpdateActivity extends BasePermissionActivity implements TaskResult.TaskCallback, View.OnClickListener {

    private static final int REQUEST_TEAM = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CAMERA = 3;
    private static final int PERMISSION_GALLERY = 4;
    private static final int PERMISSION_CAMERA = 5;

    Context context;
    EmojiTextInputController emojiInput;
    EditText titleInput;
    ImageView teamImage, updateImage, playImage;
    TextView teamNameText;
    View mediaLayout;

    /**
     * The team the update is about.
     */
    protected int relatedTeam;
    /**
     * "image" or "video" while the update has media; null for a text update.
     */
    protected String mediaType;
    /**
     * The local file of newly picked media, or the link of media already posted.
     */
    protected String mediaValue;
    protected String thumbLink = "";
    /**
     * True when mediaValue is a local file that still has to be uploaded.
     */
    protected boolean newMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fan_update);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.label_new_fan_update);

        emojiInput = new EmojiTextInputController(this);
        titleInput = (EditText) findViewById(R.id.update_title);
        teamImage = (ImageView) findViewById(R.id.team_image);
        teamNameText = (TextView) findViewById(R.id.label_team_name);
        mediaLayout = findViewById(R.id.media_layout);
        updateImage = (ImageView) findViewById(R.id.update_image);
        playImage = (ImageView) findViewById(R.id.play_update_image);
        findViewById(R.id.team_layout).setOnClickListener(this);
        findViewById(R.id.add_gallery).setOnClickListener(this);
        findViewById(R.id.add_camera).setOnClickListener(this);
        findViewById(R.id.remove_media).setOnClickListener(this);

        relatedTeam = AppPreferences.getPrimaryTeam(this);
        showTeam();
    }

    protected void showTeam() {
        teamNameText.setText(DatabaseHelper.getInstance(this).getTeamName(relatedTeam));
        Glide.with(this).load(DatabaseHelper.getInstance(this).getTeamLogo(relatedTeam))
                .placeholder(R.drawable.ic_setting_team)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(teamImage);
    }

    /**
     * New media shows its file; posted media shows its link, or its thumbnail for a video.
     */
    protected void showMedia() {
        if (mediaType == null) {
            mediaLayout.setVisibility(View.GONE);
            return;
        }
        mediaLayout.setVisibility(View.VISIBLE);
        playImage.setVisibility(mediaType.equals("video") ? View.VISIBLE : View.GONE);
        if (newMedia) {
            Glide.with(this).load(Uri.fromFile(new File(mediaValue))).into(updateImage);
        } else {
            Glide.with(this).load(mediaType.equals("video") ? thumbLink : mediaValue)
                    .placeholder(R.drawable.logo_ceter)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(updateImage);
        }
    }

    /**
     * A picked file is a video or, for any other type, a photo.
     */
    private void setMedia(String path) {
        mediaType = MediaTypeUtils.getMediaType(path).equals("video") ? "video" : "image";
        mediaValue = path;
        thumbLink = "";
        newMedia = true;
        showMedia();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.team_layout:
                // Value 5 lists the team categories, then the teams, and returns the team's id.
                startActivityForResult(new Intent(context, TeamCategoryActivity.class).putExtra("value", 5), REQUEST_TEAM);
                break;
            case R.id.add_gallery:
                checkAndRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.media_permisson, PERMISSION_GALLERY);
                break;
            case R.id.add_camera:
                checkAndRequestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.camera_permission, PERMISSION_CAMERA);
                break;
            case R.id.remove_media:
                mediaType = null;
                mediaValue = null;
                newMedia = false;
                showMedia();
                break;
        }
    }

    @Override
    public void onPermissionGranted(int permissionCode) {
        if (permissionCode == PERMISSION_GALLERY) {
            startActivityForResult(new Intent(context, FanUpdateGalleryActivity.class), REQUEST_GALLERY);
        } else if (permissionCode == PERMISSION_CAMERA) {
            startActivityForResult(new Intent(context, FanUpdateCameraActivity.class), REQUEST_CAMERA);
        }
    }

    @Override
    public void onPermissionDenied(int permissionCode) {
        AppUtils.showPermissionDeniedAlert(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TEAM:
                relatedTeam = data.getIntExtra("id", relatedTeam);
                showTeam();
                break;
            case REQUEST_GALLERY:
                setMedia(data.getStringExtra("images"));
                break;
            case REQUEST_CAMERA:
                setMedia(data.getStringExtra("filePath"));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.change_number, menu);
        final MenuItem postItem = menu.findItem(R.id.action_menu_done);
        ((TextView) postItem.getActionView().findViewById(R.id.text1)).setText(R.string.label_post);
        // The custom action view takes the click; this routes it to onOptionsItemSelected.
        postItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(postItem.getItemId(), 0);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_menu_done:
                postUpdate();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With media the text is the caption and the service posts; without, the text is the update
     * and must not be blank.
     */
    protected void postUpdate() {
        String text = emojiInput.getText().trim();
        try {
            JSONObject update = new JSONObject();
            update.put("title", AppUtils.encodeBase64(titleInput.getText().toString().trim()));
            update.put("relatedteam", relatedTeam);
            update.put("subtype", "post");
            putEditFields(update);
            if (mediaType != null) {
                update.put("type", mediaType);
                update.put("is_new", newMedia);
                update.put("value", mediaValue);
                update.put("thumblink", thumbLink);
                update.put("caption", AppUtils.encodeBase64(text));
                Intent upload = new Intent("com.dorvatec.footballfan.intent.action.FanUpdateUploadService_MESSAGE_SEND",
                        null, context, FanUpdateUploadService.class);
                upload.putExtra("type", mediaType);
                upload.putExtra("object", update.toString());
                startService(upload);
                AppUtils.showToast(context, R.string.fan_update_post_service);
                onPosted();
            } else if (text.isEmpty()) {
                AppUtils.showToast(context, R.string.fan_update_empty);
            } else {
                update.put("type", "text");
                update.put("value", AppUtils.encodeBase64(text));
                new FanUpdatePostTask(this, context, getCommand(), update, null).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fields that name the update being edited; a new update has none.
     */
    protected void putEditFields(JSONObject update) throws JSONException {
    }

    protected String getCommand() {
        return "savefanupdates";
    }

    protected void onPosted() {
        finish();
    }

    /**
     * The feed reloads on the FanUpdate broadcast, as it does after an upload.
     */
    @Override
    public void onSuccess(Object result, Object extra) {
        JSONObject response = (JSONObject) extra;
        if (response != null && response.optBoolean("success")) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dorvatec.footballfan.FanUpdate"));
            onPosted();
        } else {
            AppUtils.showToast(context, R.string.fan_update_post_error);
        }
    }

    @Override
    public void onFailure(Exception cause) {
        AppUtils.showToast(context, R.string.fan_update_post_error);
    }
}
