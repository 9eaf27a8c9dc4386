package com.dorvatec.footballfan.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Button that shows the play icon while the video is stopped and the pause icon while it plays.
 */
public class PausePlayButton extends ImageView {

    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private boolean playing;

    public PausePlayButton(Context context) {
        super(context);
    }

    public PausePlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PausePlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateIcon();
    }

    public void setPlayDrawable(Drawable playDrawable) {
        this.playDrawable = playDrawable;
        updateIcon();
    }

    public void setPauseDrawable(Drawable pauseDrawable) {
        this.pauseDrawable = pauseDrawable;
        updateIcon();
    }

    private void updateIcon() {
        setImageDrawable(playing ? pauseDrawable : playDrawable);
    }
}
