/*
 * Builds a camera fragment by handing a new instance and the options to withOptions, then casting
 * what it returns back to CameraFragment.
 */
package com.dorvatec.footballfan.camera;

import com.dorvatec.footballfan.camera.config.CameraOptions;
import com.dorvatec.footballfan.camera.internal.ui.BaseCameraFragment;

public class CameraFragment extends BaseCameraFragment {
    /**
     * The cast needs withOptions to return a CameraFragment; any other type throws
     * ClassCastException.
     */
    public static CameraFragment create(CameraOptions options) {
        return (CameraFragment) withOptions(new CameraFragment(), options);
    }
}
