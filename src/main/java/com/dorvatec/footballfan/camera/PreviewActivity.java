/*
 * Shows a just-captured photo or video so the user can caption and send it, retake it or cancel
 * it. The media mode comes from media_action_arg, or from the file's MIME type for any other
 * value. Video mode creates a MediaPlayer only once the VideoView surface exists and prepares it
 * asynchronously. When preparation finishes, it wires the player to a PlayerControlView. Playback
 * position and playing state survive recreation through the saved-instance bundle and survive
 * surface loss through the surface callback. Image mode shows the file in a UCropView used as a
 * plain viewer, optionally with a crop button. Sending starts an image or video message task, and
 * the outcome returns to the caller as response code 900, 901 or 902.
 */
package com.dorvatec.footballfan.camera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.camera.internal.ui.view.AspectFrameLayout;
import com.dorvatec.footballfan.emojinew.input.EmojiMediaInputController;
import com.dorvatec.footballfan.emojinew.input.OnSendListener;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.ImageMessageTask;
import com.dorvatec.footballfan.task.MediaMessageTask;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.video.PausePlayButton;
import com.dorvatec.footballfan.video.PlayerControlView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

/**
 * Serves as click listener for the retake and cancel views, result callback for the message tasks,
 * and send listener for the caption input.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener
        , ApiResult.Callback<Boolean>, OnSendListener {

    private static final String TAG = "PreviewActivity";
    /**
     * Read from the intent only near the end of onCreate, after the listeners that use it are
     * registered. Cropping overwrites this file in place, and retake or cancel deletes it.
     */
    private String filePath;
    /**
     * These five values come from intent extras and are passed unchanged to the message task in
     * onSendClick.
     */
    private String recipient;
    private String nickname;
    private int chatType;
    private int shareInfo;
    private int relatedTeam;
    private VideoView videoView;
    private ViewGroup controlPanel;
    /**
     * Null until the video surface is first created, and nulled again in onDestroy. Handlers check
     * it before use.
     */
    private MediaPlayer mediaPlayer;
    private AspectFrameLayout aspectFrame;
    private FrameLayout photoContainer;
    private PlayerControlView playerControl;
    /**
     * The overlay button on the video, separate from the play/pause button inside
     * PlayerControlView.
     */
    PausePlayButton playPauseButton;
    private UCropView cropView;
    private PreviewActivity activity;
    /**
     * Position in milliseconds that onPrepared seeks to. It is 0 on a fresh open and comes from
     * the bundle after recreation.
     */
    private int savedPosition = 0;
    /**
     * Defaults to true so a freshly opened video starts playing on its own. surfaceDestroyed
     * updates it, and surfaceCreated and onPrepared read it.
     */
    private boolean wasPlaying = true;
    private EmojiMediaInputController emojiInput;
    /**
     * 100 selects video mode and 101 selects image mode; any other value is resolved from the
     * file's MIME type.
     */
    private int mediaAction;
    private boolean showCrop = false;
    /**
     * Lets PlayerControlView's media controller drive this activity's own MediaPlayer instead of
     * the VideoView's player. It is attached only in onPrepared, when mediaPlayer already exists.
     */
    private MediaController.MediaPlayerControl mediaControl = new MediaController.MediaPlayerControl() {
        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return mediaPlayer.getAudioSessionId();
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return mediaPlayer.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        @Override
        public void pause() {
            // Pausing also reveals the overlay button so the user can resume by tapping it.
            mediaPlayer.pause();
            playPauseButton.setVisibility(View.VISIBLE);

        }

        @Override
        public void seekTo(int i) {
            mediaPlayer.seekTo(i);
        }

        @Override
        public void start() {
            mediaPlayer.start();
        }
    };

    /**
     * Prepares video mode. Saved state must be restored before the surface callback is registered,
     * because setupMediaPlayer reads savedPosition and wasPlaying once the surface is created.
     */
    private void initViews(Bundle savedInstanceState) {
        findViewById(R.id.crop_image).setVisibility(View.GONE);
        if (savedInstanceState != null) {
            restoreVideoState(savedInstanceState);
        }
        photoContainer.setVisibility(View.GONE);
        videoView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * prepareAsync returns at once, and the rest of the setup happens in onPrepared. An exception
     * from setDataSource or the other calls closes the activity.
     */
    private void setupMediaPlayer(SurfaceHolder holder) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setDisplay(holder);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // At the end of playback the overlay switches back to its play icon and stays visible.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playPauseButton.setPlaying(false);
                    playPauseButton.setVisibility(View.VISIBLE);
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // playerControl stays null until preparation completes. The overlay click
                    // handler and surfaceCreated treat null as not ready yet.
                    playerControl = (PlayerControlView) findViewById(R.id.player_control_view);
                    playerControl.setAlwaysShow(true);
                    playerControl.setOnVisibilityChangedListener(new PlayerControlView.VisibilityChangedListener() {
                        @Override
                        public void onShown(PlayerControlView view) {
                        }

                        @Override
                        public void onHidden(PlayerControlView view) {
                        }
                    });
                    PlayerControlView.ViewHolder holder = playerControl.getViewHolder();
                    holder.playPauseButton.setPauseDrawable(ContextCompat.getDrawable(PreviewActivity.this
                            , R.drawable.ic_pause_circle_filled_white_36dp_vector));
                    holder.playPauseButton.setPlayDrawable(ContextCompat.getDrawable(PreviewActivity.this
                            , R.drawable.ic_play_circle_filled_white_36dp_vector));
                    holder.durationText.setTextSize(18f);
                    // The VideoView gets the control view's controller wrapper, and the wrapper is
                    // pointed at mediaControl so its buttons act on mediaPlayer.
                    videoView.setMediaController(playerControl.getMediaControllerWrapper());
                    playerControl.getMediaControllerWrapper().setMediaPlayer(mediaControl);
                    playerControl.show();
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    // Resumes from the restored position, or from 0 on a fresh open, and starts
                    // only if the video was playing.
                    mediaPlayer.seekTo(savedPosition);
                    if (wasPlaying) {
                        mediaPlayer.start();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                    finish();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Writes nothing in image mode or before a player exists, so a later restore falls back to
     * position 0 and playing.
     */
    private void saveVideoState(Bundle outState) {
        if (mediaPlayer != null) {
            outState.putInt("current_video_position", mediaPlayer.getCurrentPosition());
            outState.putBoolean("is_played", mediaPlayer.isPlaying());
        }
    }

    private void restoreVideoState(Bundle savedInstanceState) {
        savedPosition = savedInstanceState.getInt("current_video_position", 0);
        wasPlaying = savedInstanceState.getBoolean("is_played", true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipient = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        nickname = getIntent().getStringExtra("com.dorvatec.footballfan.Nickname");
        chatType = getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 0);
        shareInfo = getIntent().getIntExtra("com.dorvatec.footballfan.shareinfo", 0);
        relatedTeam = getIntent().getIntExtra("com.dorvatec.footballfan.realtedteam", 0);
        // Extras are read before the layout is set, but filePath is read further down, after all
        // views and listeners are in place.
        setContentView(R.layout.activity_preview);
        activity = this;
        videoView = (VideoView) findViewById(R.id.video_preview);
        playPauseButton = (PausePlayButton) findViewById(R.id.VideoPreviewPlayButton);
        playPauseButton.setPauseDrawable(ContextCompat.getDrawable(this
                , R.drawable.ic_pause_white_36dp));
        playPauseButton.setPlayDrawable(ContextCompat.getDrawable(this
                , R.drawable.ic_play_arrow_white_36dp));
        // Taps are ignored until the player is prepared. After a tap, the icon is synced to the
        // real playing state and a hide is scheduled.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerControl == null || mediaPlayer == null) {
                    return;
                }
                playerControl.togglePlayPause();
                playPauseButton.setPlaying(mediaPlayer.isPlaying());
                scheduleHidePlayButton();
            }
        });
        aspectFrame = (AspectFrameLayout) findViewById(R.id.previewAspectFrameLayout);
        // Reacts only for video files. While playing, a touch toggles the overlay, and showing it
        // schedules a hide. While paused or not yet prepared, it shows the play icon. Returning
        // true consumes the touch.
        aspectFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MediaTypeUtils.getMimeType(filePath).contains("video")) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (playPauseButton.getVisibility() == View.GONE) {
                            playPauseButton.setVisibility(View.VISIBLE);
                            scheduleHidePlayButton();
                        } else {
                            playPauseButton.setVisibility(View.GONE);
                        }
                    } else {
                        playPauseButton.setPlaying(false);
                        playPauseButton.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
        photoContainer = (FrameLayout) findViewById(R.id.photo_preview_container);
        cropView = (UCropView) findViewById(R.id.image_view);
        controlPanel = (ViewGroup) findViewById(R.id.preview_control_panel);
        // Only the text field and send button of the caption input remain visible. Its send click
        // arrives in onSendClick.
        emojiInput = new EmojiMediaInputController(this, this, R.color.sub_text_color);
        emojiInput.getEmojiButton().setVisibility(View.GONE);
        emojiInput.getAttachButton().setVisibility(View.GONE);
        View retakeMedia = findViewById(R.id.re_take_media);
        View cancelMedia = findViewById(R.id.cancel_media_action);
        // Source and destination are the same Uri, and onActivityResult reloads the view after a
        // successful crop.
        findViewById(R.id.crop_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(ContextCompat.getColor(activity, android.R.color.black));
                options.setStatusBarColor(ContextCompat.getColor(activity, android.R.color.black));
                Uri source = Uri.fromFile(new File(filePath));
                // The cropped image overwrites the original file
                UCrop.of(source, source)
                        .withOptions(options)
                        .start(activity);
            }
        });
        // Both views are looked up by id and null-checked, so listeners are set only on the ones
        // the layout provides.
        if (retakeMedia != null) {
            retakeMedia.setOnClickListener(this);
        }
        if (cancelMedia != null) {
            cancelMedia.setOnClickListener(this);
        }
        Bundle arguments = getIntent().getExtras();
        mediaAction = arguments.getInt("media_action_arg");
        filePath = arguments.getString("file_path_arg");
        showCrop = arguments.getBoolean("show_crop");
        // Example: mediaAction 0 with a MIME type containing "video" takes the default branch into
        // video mode. A type containing neither "video" nor "image" closes the activity.
        switch (mediaAction) {
            case 100:
                initViews(savedInstanceState);
                break;
            case 101:
                showImageMode();
                break;
            default:
                String type = MediaTypeUtils.getMimeType(filePath);
                if (type.contains("video")) {
                    playPauseButton.setVisibility(View.VISIBLE);
                    initViews(savedInstanceState);
                } else if (type.contains("image")) {
                    playPauseButton.setVisibility(View.GONE);
                    showImageMode();
                } else {
                    // finish only schedules closing, so the visibility check below still runs.
                    finish();
                }
                break;
        }
        // Runs after every branch and decides the overlay's visibility from the MIME type alone.
        // With mediaAction 100 on an image file, for example, the button ends up hidden.
        if (MediaTypeUtils.getMimeType(filePath).contains("video")) {
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The crop button appears only when show_crop was passed as true. The video frame and view are
     * hidden before the image loads.
     */
    private void showImageMode() {
        if (showCrop) {
            findViewById(R.id.crop_image).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.crop_image).setVisibility(View.GONE);
        }
        aspectFrame.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        setupCropView();
    }

    /**
     * Loads filePath into the UCropView and turns off the crop frame, grid and rotation, and sets
     * dim colour 0, fully transparent in ARGB, so it shows as a plain image.
     */
    private void setupCropView() {
        try {
            Uri sourceUri = Uri.fromFile(new File(filePath));
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile reads only the image header and allocates no
            // pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(new File(sourceUri.getPath()).getAbsolutePath(), options);
            cropView.getCropImageView().setImageUri(sourceUri, null);
            cropView.getCropImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            cropView.getOverlayView().setShowCropFrame(false);
            cropView.getOverlayView().setShowCropGrid(false);
            cropView.getCropImageView().setRotateEnabled(false);
            cropView.getOverlayView().setDimmedColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveVideoState(outState);
    }

    /**
     * Releases the player and the control view and nulls both, so later callbacks see them as
     * absent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerControl != null) {
            playerControl.release();
            playerControl = null;
        }
    }

    /**
     * A surface is created on first display and again whenever the activity returns to the
     * foreground. The first time, it builds the player; later it reattaches the existing player.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer == null) {
                setupMediaPlayer(holder);
            } else {
                mediaPlayer.setDisplay(holder);
                // A non-null playerControl means onPrepared has already run. Before that,
                // onPrepared handles starting by itself.
                if (playerControl != null && wasPlaying) {
                    mediaPlayer.start();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Playing state is recorded only after preparation, so an earlier surface loss keeps
            // the previous wasPlaying value. The display is detached because the surface is gone.
            if (mediaPlayer != null) {
                if (playerControl != null) {
                    wasPlaying = mediaPlayer.isPlaying();
                    if (wasPlaying) {
                        mediaPlayer.pause();
                    }
                }
                mediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * Helpers for the caller to decode this activity's result intent: 900 means sent, 901 retake
     * and 902 cancel. The default of -1 matches none of them.
     */
    public static boolean isSentResult(Intent data) {
        return 900 == data.getIntExtra("response_code_arg", -1);
    }

    /**
     * Only a sent result carries file_path_arg; retake and cancel results return null here.
     */
    public static String getFilePath(Intent data) {
        return data.getStringExtra("file_path_arg");
    }

    public static boolean isRetakeResult(Intent data) {
        return 901 == data.getIntExtra("response_code_arg", -1);
    }

    public static boolean isCancelResult(Intent data) {
        return 902 == data.getIntExtra("response_code_arg", -1);
    }

    /**
     * Callers ignore whether the delete succeeded.
     */
    private boolean deleteFile() {
        return new File(filePath).delete();
    }

    @Override
    public void onSuccess(Boolean okay) {
        // Only a true result closes the screen with code 900 and the path. False leaves the user
        // on the preview.
        if (okay) {
            AppUtils.hideKeyboard(this);
            Intent data = new Intent();
            data.putExtra("response_code_arg", 900);
            data.putExtra("file_path_arg", filePath);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onFailure(Exception e) {

    }

    /**
     * Each call posts its own 2000 ms hide through a Handler on the calling thread's looper and
     * cancels none. An earlier pending hide can therefore fire sooner than 2000 ms after the
     * latest tap.
     */
    void scheduleHidePlayButton() {
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playPauseButton.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * The caption is trimmed, and the task is chosen from the MIME type. A type containing neither
     * "image" nor "video" sends nothing. The task result returns through onSuccess.
     */
    @Override
    public void onSendClick() {
        final String text = emojiInput.getText().toString().trim();
        final String type = MediaTypeUtils.getMimeType(filePath);
        if (type.contains("image")) {
            new ImageMessageTask(this, this, recipient, nickname
                    , getString(R.string.image_message_body)
                    , Uri.parse(filePath), false
                    , null, null, text.trim(), chatType
                    , shareInfo, null, relatedTeam
                    , 1).execute();
        }
        if (type.contains("video")) {
            new MediaMessageTask(this, this, recipient, nickname
                    , getString(R.string.video_message_body)
                    , new File(filePath), false, null, null, text.trim()
                    , false, chatType, shareInfo, null, relatedTeam
                    , 1).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop reloads the viewer. Because the crop overwrote filePath, the
        // reload shows the cropped image.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            setupCropView();
        }
    }

    /**
     * Leaving by back sets no result, so the caller receives RESULT_CANCELED with no data intent,
     * and the file is kept.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Retake and cancel both delete the file and report RESULT_OK; the caller tells them apart by
     * response_code_arg.
     */
    @Override
    public void onClick(View view) {
        AppUtils.hideKeyboard(this);
        Intent data = new Intent();
        if (view.getId() == R.id.re_take_media) {
            deleteFile();
            data.putExtra("response_code_arg", 901);
        } else if (view.getId() == R.id.cancel_media_action) {
            deleteFile();
            data.putExtra("response_code_arg", 902);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
