/*
 * Declares the events a camera screen reports to its host: closing, recording start and stop,
 * captured media, and preview errors.
 */
package com.dorvatec.footballfan.camera;

import com.dorvatec.footballfan.camera.model.MediaInfo;

public interface CameraCallback {
    void onCameraClosed();
    void onRecordStart();
    void onRecordStop();
    void onMediaCaptured(MediaInfo mediaInfo, String mediaPath, String thumbPath);
    void onPreviewError();
}
