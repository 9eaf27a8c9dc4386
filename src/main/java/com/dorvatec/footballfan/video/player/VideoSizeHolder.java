package com.dorvatec.footballfan.video.player;

/**
 * Size of the video now playing, written by the player when the video reports it and read by the
 * surface that shows it.
 */
class VideoSizeHolder {

    private static final VideoSizeHolder INSTANCE = new VideoSizeHolder();

    public int videoWidth;
    public int videoHeight;

    private VideoSizeHolder() {
    }

    public static VideoSizeHolder getInstance() {
        return INSTANCE;
    }
}
