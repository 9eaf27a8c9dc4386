package com.dorvatec.footballfan.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvatec.footballfan.R;

/**
 * Video player view: a thumbnail with a start button over it until the video plays, then the
 * video itself at its own aspect ratio. A tap on the playing video pauses it; the start button
 * resumes. Only one player plays at a time: starting one releases any other.
 * <p>
 * Until setUp gives it a video it shows nothing but its thumbnail and takes no touches, so it can
 * lie over an image page without hiding it.
 */
public class JCVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    /** The player that is playing or preparing, if any. */
    private static JCVideoPlayer currentPlayer;

    /** Shown until the video plays; callers load the video's preview image into it. */
    public ImageView thumbImageView;
    public ImageView startButton;
    private FrameLayout surfaceContainer;
    private AspectRatioSurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private String url;
    private boolean looping;

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        surfaceContainer = new FrameLayout(context);
        addView(surfaceContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(R.drawable.ic_play_circle_filled_white_36dp_vector);
        int size = Math.round(64 * getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    startPlayback();
                } else {
                    mediaPlayer.start();
                    startButton.setVisibility(GONE);
                }
            }
        });
        // Nothing to play until setUp.
        startButton.setVisibility(GONE);
        startButton.setEnabled(false);
        startButton.setClickable(false);
    }

    /**
     * Sets the video to play.
     *
     * @param url      local path or web address of the video
     * @param title    spoken description of the player
     * @param looping  whether the video starts over when it ends
     * @param autoPlay whether to start playing now, rather than on the start button
     */
    public void setUp(String url, String title, boolean looping, boolean autoPlay) {
        this.url = url;
        this.looping = looping;
        setContentDescription(title);
        startButton.setVisibility(VISIBLE);
        startButton.setEnabled(true);
        startButton.setClickable(true);
        if (autoPlay) {
            startPlayback();
        }
    }

    /**
     * Stops and releases whichever player is playing, showing its thumbnail again.
     */
    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            currentPlayer.release();
        }
    }

    /**
     * The player is created once the surface exists, since it needs the surface to draw on.
     */
    private void startPlayback() {
        releaseAllVideos();
        currentPlayer = this;
        startButton.setVisibility(GONE);
        surfaceView = new AspectRatioSurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    startButton.setVisibility(VISIBLE);
                }
            }
        });
        surfaceContainer.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceContainer.removeView(surfaceView);
            surfaceView = null;
        }
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        if (currentPlayer == this) {
            currentPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    VideoSizeHolder.getInstance().videoWidth = width;
                    VideoSizeHolder.getInstance().videoHeight = height;
                    if (surfaceView != null) {
                        surfaceView.requestLayout();
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    thumbImageView.setVisibility(GONE);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    release();
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A source that cannot be opened leaves the thumbnail and start button showing.
            e.printStackTrace();
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    // The surface goes with the page or screen, and the video with it.
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }
}
