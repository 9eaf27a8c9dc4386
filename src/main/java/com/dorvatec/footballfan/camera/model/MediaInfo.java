package com.dorvatec.footballfan.camera.model;

/**
 * The media a camera capture produced; CameraCallback.onMediaCaptured hands it over with the
 * media and thumbnail paths.
 */
public class MediaInfo {
}
