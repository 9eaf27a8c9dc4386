package com.dorvatec.footballfan.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import java.util.Locale;

/**
 * Bar of video controls laid out in the screen itself: a play/pause button and the position and
 * length of the video. It drives the player handed to its MediaController wrapper, which a
 * VideoView takes in place of the platform's floating controller.
 */
public class PlayerControlView extends LinearLayout {

    /** Time the bar stays up after show() unless it is always shown. */
    private static final int HIDE_DELAY = 3000;
    private static final int PROGRESS_INTERVAL = 1000;

    private final ViewHolder viewHolder;
    private final MediaControllerWrapper mediaControllerWrapper;
    private final Handler handler = new Handler();
    private MediaController.MediaPlayerControl player;
    private boolean alwaysShow;
    private VisibilityChangedListener visibilityChangedListener;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x80000000);
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        PausePlayButton playPauseButton = new PausePlayButton(context);
        addView(playPauseButton, new LayoutParams(size, size));
        TextView durationText = new TextView(context);
        durationText.setTextColor(Color.WHITE);
        addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        viewHolder = new ViewHolder(playPauseButton, durationText);
        mediaControllerWrapper = new MediaControllerWrapper(context);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
                show();
            }
        });
        // Hidden until show() is called.
        setVisibility(GONE);
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * The MediaController to give a VideoView; the player set on it is the one these controls
     * drive.
     */
    public MediaController getMediaControllerWrapper() {
        return mediaControllerWrapper;
    }

    /**
     * When true the bar stays up after show() until hidden; otherwise it hides after three
     * seconds.
     */
    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public void setOnVisibilityChangedListener(VisibilityChangedListener listener) {
        this.visibilityChangedListener = listener;
    }

    public void show() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        boolean wasShown = getVisibility() == VISIBLE;
        setVisibility(VISIBLE);
        progressRunnable.run();
        if (!alwaysShow) {
            handler.postDelayed(hideRunnable, HIDE_DELAY);
        }
        if (!wasShown && visibilityChangedListener != null) {
            visibilityChangedListener.onShown(this);
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        boolean wasShown = getVisibility() == VISIBLE;
        setVisibility(GONE);
        if (wasShown && visibilityChangedListener != null) {
            visibilityChangedListener.onHidden(this);
        }
    }

    public void togglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updateProgress();
    }

    /**
     * Stops the timers and lets go of the player; call it when the player is released.
     */
    public void release() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        player = null;
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        viewHolder.playPauseButton.setPlaying(player.isPlaying());
        viewHolder.durationText.setText(formatTime(player.getCurrentPosition()) + " / "
                + formatTime(player.getDuration()));
    }

    /**
     * For example 83500 ms gives "1:23".
     */
    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The views of the bar, for callers that style them.
     */
    public static class ViewHolder {
        public final PausePlayButton playPauseButton;
        public final TextView durationText;

        ViewHolder(PausePlayButton playPauseButton, TextView durationText) {
            this.playPauseButton = playPauseButton;
            this.durationText = durationText;
        }
    }

    public interface VisibilityChangedListener {
        void onShown(PlayerControlView view);

        void onHidden(PlayerControlView view);
    }

    /**
     * MediaController that builds no floating window of its own: the player it is given and its
     * show and hide calls all go to this bar.
     */
    private class MediaControllerWrapper extends MediaController {

        MediaControllerWrapper(Context context) {
            super(context, (AttributeSet) null);
        }

        @Override
        public void setMediaPlayer(MediaPlayerControl player) {
            PlayerControlView.this.player = player;
            updateProgress();
        }

        @Override
        public void setAnchorView(View view) {
            // The bar already sits in the screen's layout.
        }

        @Override
        public void show() {
            PlayerControlView.this.show();
        }

        @Override
        public void show(int timeout) {
            PlayerControlView.this.show();
        }

        @Override
        public void hide() {
            PlayerControlView.this.hide();
        }

        @Override
        public boolean isShowing() {
            return PlayerControlView.this.getVisibility() == VISIBLE;
        }
    }
}
