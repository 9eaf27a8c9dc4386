package com.dorvatec.footballfan.camera.config;

import java.io.Serializable;

/**
 * Settings a camera fragment is created with; they travel in the fragment's arguments.
 */
public class CameraOptions implements Serializable {
}
