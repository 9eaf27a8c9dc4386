package com.dorvatec.footballfan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.MediaChat;
import com.dorvatec.footballfan.R;
import com.yalantis.ucrop.view.UCropView;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    private MediaChat chat;

    @After
    public void tearDown() throws Exception {
        if (chat != null) chat.close();
    }

    @Test
    public void capturedPhotoIsPreviewedAndSentWithItsCaptionOrRetakenOrCancelled() throws Exception {
        chat = MediaChat.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chatScreen = chat.openChat().get();

        // A cancel (902) throws the photo away and closes the camera.
        FanUpdateCameraActivity camera = openCamera(chatScreen);
        ShadowActivity.IntentForResult preview = capture(camera);
        PreviewActivity cancelled = Robolectric.buildActivity(PreviewActivity.class, preview.intent).setup().get();
        cancelled.findViewById(R.id.cancel_media_action).performClick();
        assertFalse(new File(preview.intent.getStringExtra("file_path_arg")).exists());
        shadowOf(camera).receiveResult(preview.intent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());

        // A retake (901) throws the photo away and leaves the camera open.
        camera = openCamera(chatScreen);
        preview = capture(camera);
        PreviewActivity first = Robolectric.buildActivity(PreviewActivity.class, preview.intent).setup().get();
        File firstPhoto = new File(preview.intent.getStringExtra("file_path_arg"));
        assertTrue(firstPhoto.isFile());
        first.findViewById(R.id.re_take_media).performClick();
        assertFalse(firstPhoto.exists());
        assertEquals(901, shadowOf(first).getResultIntent().getIntExtra("response_code_arg", 0));
        shadowOf(camera).receiveResult(preview.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        assertFalse(camera.isFinishing());

        // The next photo is previewed and sent with a caption (900): the camera closes.
        preview = capture(camera);
        PreviewActivity second = Robolectric.buildActivity(PreviewActivity.class, preview.intent).setup().get();
        UCropView shown = (UCropView) second.findViewById(R.id.image_view);
        assertTrue(chat.waitFor(() -> shown.isShown() && shown.getCropImageView().getDrawable() != null));
        ((EditText) second.findViewById(R.id.input)).setText("From the stands");
        second.findViewById(R.id.send).performClick();
        assertTrue(chat.waitFor(second::isFinishing));
        assertEquals(900, shadowOf(second).getResultIntent().getIntExtra("response_code_arg", 0));
        shadowOf(camera).receiveResult(preview.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // The queue uploads it: Bob gets the photo with its caption.
        Message sent = chat.awaitAtBob(m -> "image".equals(new JSONObject(m.getBody()).optString("type")));
        assertNotNull(sent);
        JSONObject body = new JSONObject(sent.getBody());
        assertEquals("From the stands", body.getString("caption"));
        MediaChat.assertPicture(MediaChat.fetch(body.getString("value")), 480, 640, Color.BLACK);
    }

    private static FanUpdateCameraActivity openCamera(ChatActivity chatScreen) {
        chatScreen.findViewById(R.id.cameraButtonWrapper).performClick();
        return Robolectric.buildActivity(FanUpdateCameraActivity.class,
                shadowOf(chatScreen).getNextStartedActivity()).setup().get();
    }

    /**
     * Presses the camera's shutter; the photo goes to the preview, started for its result.
     */
    private static ShadowActivity.IntentForResult capture(FanUpdateCameraActivity camera) {
        ViewGroup screen = (ViewGroup) camera.getSupportFragmentManager().findFragmentById(R.id.camera_container).getView();
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        return preview;
    }
}
