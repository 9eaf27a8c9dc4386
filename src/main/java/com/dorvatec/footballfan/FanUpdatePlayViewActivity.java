/*
 * Displays one image or video, given by the "type", "value" and "caption" extras, with an optional
 * caption. A value containing "http" is loaded by Glide into the video player's thumbnail. Any
 * other non-empty value is treated as a local path and shown by showMedia: images go into a
 * UCropView set up as a plain viewer, and videos go into the JCVideoPlayer. onPause and onDestroy
 * release all players so that playback ends when the screen leaves.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.video.player.JCVideoPlayer;
import com.dorvatec.footballfan.views.OverlayHelper;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

public class FanUpdatePlayViewActivity extends AppCompatActivity {

    private static final String TAG = "FanUpdatePlayViewActivity";

    /**
     * These fields start as empty strings, but onCreate replaces them with the extras, which are
     * null when missing.
     */
    String mediaValue = "", mediaType = "", caption = "";
    UCropView cropView;
    ImageView playButton;
    JCVideoPlayer videoPlayer;

    Context context;
    RelativeLayout captionLayout;
    EmojiTextView captionView;
    ProgressBar progressBar;

    OverlayHelper overlayHelper;


    private void showMedia(String path) {
        // mediaType picks the view: "image" draws into the crop view and "video" prepares the
        // player. Any other value shows nothing.
        if (mediaType.equals("image")) {
            playButton.setVisibility(View.GONE);
            try {
                Uri uri = Uri.fromFile(new File(path));
                // The path becomes a file Uri. The crop view then has its frame, grid and rotation
                // switched off and its dim colour set to 0, which is fully transparent, so it acts
                // as a plain image display.
                cropView.getCropImageView().setImageUri(uri, null);
                cropView.getCropImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                cropView.getCropImageView().setAdjustViewBounds(true);
                cropView.getOverlayView().setShowCropFrame(false);
                cropView.getOverlayView().setShowCropGrid(false);
                cropView.getCropImageView().setRotateEnabled(false);
                cropView.getOverlayView().setDimmedColor(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (mediaType.equals("video")) {
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            videoPlayer.setUp(path, path, false, true);
            // The crop view is made INVISIBLE rather than GONE, so it keeps its place in the
            // layout while the player is shown.
            cropView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_update_play_view);
        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        Intent i = getIntent();
        mediaType = i.getStringExtra("type");
        mediaValue = i.getStringExtra("value");
        caption = i.getStringExtra("caption");

        cropView = (UCropView) findViewById(R.id.iv);
        playButton = (ImageView) findViewById(R.id.VideoPreviewPlayButton);
        videoPlayer = (JCVideoPlayer) findViewById(R.id.video_preview);
        captionLayout = (RelativeLayout) findViewById(R.id.caption_layout);
        captionView = (EmojiTextView) findViewById(R.id.caption);
        progressBar = (ProgressBar) findViewById(R.id.view_progress);
        // The caption is shown only when it is non-empty. It is passed through
        // AppUtils.decodeBase64 before display.
        if (caption != null && !caption.equals("")) {
            captionLayout.setVisibility(View.VISIBLE);
            captionView.setText(AppUtils.decodeBase64(caption));
        } else {
            captionLayout.setVisibility(View.GONE);
        }

        if (mediaValue != null && !mediaValue.equals("") && mediaValue.contains("http")) {
            // Both listener methods return false, so Glide still does its default work of setting
            // the drawable on the thumbnail or handling the error. The overlay helper is created
            // only once the image is ready.
            Glide.with(context).load(mediaValue).listener(new RequestListener<String, GlideDrawable>() {

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    overlayHelper = new OverlayHelper(videoPlayer.thumbImageView);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(videoPlayer.thumbImageView);
        } else if (mediaValue != null && !mediaValue.equals("") && !mediaValue.contains("http")) {
            showMedia(mediaValue);
            // For local media nothing loads over the network, so the progress bar is hidden at
            // once and the player's start button is enabled.
            progressBar.setVisibility(View.GONE);
            videoPlayer.startButton.setClickable(true);
            videoPlayer.startButton.setEnabled(true);
        } else {
            AppUtils.showToast(context, "Media Not Exist.");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any menu item is handled.
        AppUtils.hideKeyboard(FanUpdatePlayViewActivity.this);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The release is wrapped in try so that an error in a player during teardown is only
        // printed.
        try {
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
