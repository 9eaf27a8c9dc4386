/*
 * Sizes a SurfaceView so that it keeps the video's aspect ratio. Each measure pass reads
 * videoWidth and videoHeight from the shared VideoSizeHolder.getInstance(), so those fields must
 * be set before a layout pass for a new ratio to take effect. Nothing in this class asks for a new
 * measure when they change. The surface format is set to TRANSPARENT when the view is built.
 */
package com.dorvatec.footballfan.video.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.view.View;

class AspectRatioSurfaceView extends SurfaceView {

    public AspectRatioSurfaceView(Context context) {
        super(context);

        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int videoWidth = VideoSizeHolder.getInstance().videoWidth;
        int videoHeight = VideoSizeHolder.getInstance().videoHeight;

        // These defaults are kept only when either video dimension is zero or negative; in that
        // case the ratio is ignored.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);

            // When both sides are fixed, the ratios are compared by cross-multiplying and the side
            // that is too long is shrunk. Example: a 16x9 video in a 1000x1000 box gives
            // widthByHeight 16000 and heightByWidth 9000, so height becomes 9000/16 = 562 and
            // width stays 1000.
            if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                int widthByHeight = videoWidth * height;
                int heightByWidth = videoHeight * width;
                if (widthByHeight < heightByWidth) {
                    width = widthByHeight / videoHeight;
                } else if (widthByHeight > heightByWidth) {
                    height = heightByWidth / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // Only the width is fixed, so the height follows from it. An AT_MOST height limit
                // is still respected: if the derived height is larger, the spec size is kept.
                int heightByWidth = videoHeight * width / videoWidth;
                if (heightSpecMode != View.MeasureSpec.AT_MOST || heightByWidth <= height) {
                    height = heightByWidth;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                int widthByHeight = videoWidth * height / videoHeight;
                if (widthSpecMode != View.MeasureSpec.AT_MOST || widthByHeight <= width) {
                    width = widthByHeight;
                }
            } else {
                int widthByHeight;
                // Neither side is fixed, so the video's native size is the starting point. It is
                // scaled down to fit an AT_MOST height, then scaled down again to fit an AT_MOST
                // width. Example: a 1920x1080 video with limits of 800 wide and 540 high gives
                // widthByHeight 960, which is over 800, so height becomes 1080*800/1920 = 450 and
                // width stays 800.
                if (heightSpecMode == View.MeasureSpec.AT_MOST && videoHeight > height) {
                    widthByHeight = height * videoWidth / videoHeight;
                } else {
                    widthByHeight = videoWidth;
                    height = videoHeight;
                }

                if (widthSpecMode == View.MeasureSpec.AT_MOST && widthByHeight > width) {
                    height = videoHeight * width / videoWidth;
                } else {
                    width = widthByHeight;
                }
            }
        }

        setMeasuredDimension(width, height);
    }
}
