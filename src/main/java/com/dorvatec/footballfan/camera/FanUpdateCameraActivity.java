package com.dorvatec.footballfan.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.camera.config.CameraOptions;
import com.dorvatec.footballfan.camera.model.MediaInfo;
import com.dorvatec.footballfan.utils.AppUtils;

/**
 * Hosts the camera. Opened for a chat (a "To" extra), a capture goes to PreviewActivity with the
 * chat's extras, which sends it; this screen closes once it is sent or cancelled and stays for a
 * retake. Opened without a chat, the capture is returned to the caller under "filePath".
 */
public class FanUpdateCameraActivity extends AppCompatActivity implements CameraCallback {

    private static final int REQUEST_PREVIEW = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_update_camera);
        getSupportActionBar().hide();
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.camera_container, CameraFragment.create(new CameraOptions()))
                    .commit();
        }
    }

    @Override
    public void onMediaCaptured(MediaInfo mediaInfo, String mediaPath, String thumbPath) {
        if (getIntent().getStringExtra("com.dorvatec.footballfan.To") != null) {
            Intent preview = new Intent(this, PreviewActivity.class);
            preview.putExtras(getIntent());
            preview.putExtra("file_path_arg", mediaPath);
            preview.putExtra("media_action_arg", 101);
            preview.putExtra("show_crop", true);
            startActivityForResult(preview, REQUEST_PREVIEW);
        } else {
            Intent data = new Intent();
            data.putExtra("filePath", mediaPath);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back on the preview returns no data and leaves the camera open, as a retake does.
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            if (PreviewActivity.isSentResult(data)) {
                setResult(RESULT_OK);
                finish();
            } else if (PreviewActivity.isCancelResult(data)) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onCameraClosed() {
        finish();
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onPreviewError() {
        AppUtils.showToast(this, R.string.something);
        finish();
    }
}
