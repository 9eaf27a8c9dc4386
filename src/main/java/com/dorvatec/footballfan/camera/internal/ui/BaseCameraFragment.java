package com.dorvatec.footballfan.camera.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.camera.CameraCallback;
import com.dorvatec.footballfan.camera.config.CameraOptions;
import com.dorvatec.footballfan.camera.internal.ui.view.AspectFrameLayout;
import com.dorvatec.footballfan.camera.model.MediaInfo;
import com.dorvatec.footballfan.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen: a preview surface and a capture button. The activity it is added to must be the
 * CameraCallback that the captured photo is reported to.
 * <p>
 * The camera device is a stand-in, as the host has no camera: nothing draws on the preview, and a
 * capture writes a black frame of a camera picture's shape as a real JPEG, with a small one as its
 * thumbnail, under the app's Temp folder.
 */
public class BaseCameraFragment extends Fragment {

    private static final String ARG_OPTIONS = "camera_options";
    private static final int PHOTO_WIDTH = 480;
    private static final int PHOTO_HEIGHT = 640;
    private static final int THUMB_WIDTH = 96;
    private static final int THUMB_HEIGHT = 128;

    private CameraCallback callback;

    /**
     * Puts the options in the fragment's arguments.
     *
     * @return the same fragment
     */
    public static Fragment withOptions(Fragment fragment, CameraOptions options) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_OPTIONS, options);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (CameraCallback) context;
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        AspectFrameLayout previewFrame = new AspectFrameLayout(context);
        previewFrame.addView(new SurfaceView(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(previewFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(64 * density);
        ImageView captureButton = new ImageView(context);
        captureButton.setImageResource(R.drawable.ic_photo_camera_white_24dp);
        captureButton.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(size, size,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        buttonParams.bottomMargin = Math.round(24 * density);
        root.addView(captureButton, buttonParams);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePhoto();
            }
        });
        return root;
    }

    /**
     * Writes the photo and its thumbnail, e.g. Temp/IMG_1500000000000.jpg and
     * Temp/thumb/IMG_1500000000000.jpg, and reports both paths.
     */
    private void capturePhoto() {
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        File photo = new File(StoragePaths.Paths.tempSlashDir + name);
        File thumb = new File(StoragePaths.Paths.tempSlashDir + StoragePaths.Paths.thumbSubPath + name);
        try {
            thumb.getParentFile().mkdirs();
            writeFrame(photo, PHOTO_WIDTH, PHOTO_HEIGHT);
            writeFrame(thumb, THUMB_WIDTH, THUMB_HEIGHT);
        } catch (IOException e) {
            // Nothing is reported for a capture that could not be stored.
            e.printStackTrace();
            return;
        }
        callback.onMediaCaptured(new MediaInfo(), photo.getPath(), thumb.getPath());
    }

    private static void writeFrame(File file, int width, int height) throws IOException {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        FileOutputStream out = new FileOutputStream(file);
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            frame.recycle();
        }
    }
}
