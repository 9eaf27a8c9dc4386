package com.dorvatec.footballfan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The permission explainer: each type explains its permission; the profile's avatar shows it
 * before the system asks (BasePermissionActivity), then goes on or shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void explainerThenRequestGoesOnWhenGrantedAndExplainsWhenRefused() {
        int[][] types = {
                {R.string.camera_permission, R.drawable.per_camera},
                {R.string.notification_permisson, R.drawable.per_notification},
                {R.string.profilemedia_permisson, R.drawable.per_gallery},
                {R.string.profilecamera_permisson, R.drawable.per_camera},
                {R.string.microphone_permisson, R.drawable.per_gallery},
                {R.string.contact_permisson, R.drawable.per_contacts},
                {R.string.media_permisson, R.drawable.per_gallery},
                {R.string.location_permisson, R.drawable.per_location}};
        for (int type = 1; type <= 8; type++) {
            ActivityController<PermissionActivity> explainer = Robolectric.buildActivity(PermissionActivity.class,
                    new Intent(context, PermissionActivity.class).putExtra("type", type)).setup();
            assertEquals(context.getString(types[type - 1][0]),
                    ((TextView) explainer.get().findViewById(R.id.permission_label)).getText().toString());
            assertEquals(types[type - 1][1],
                    shadowOf(((ImageView) explainer.get().findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
            explainer.pause().stop().destroy();
        }

        // The profile's avatar without the media permissions: the explainer (type 3) first.
        ActivityController<NewProfileActivity> controller = Robolectric.buildActivity(NewProfileActivity.class,
                new Intent(context, NewProfileActivity.class)).setup();
        NewProfileActivity profile = controller.get();
        profile.findViewById(R.id.avatar).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(3, asked.intent.getIntExtra("type", 0));
        ActivityController<PermissionActivity> explainer = Robolectric.buildActivity(PermissionActivity.class, asked.intent).setup();
        explainer.get().findViewById(R.id.btn_done).performClick();
        assertTrue(explainer.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explainer.get()).getResultCode());
        explainer.pause().stop().destroy();

        // Its Done has the system ask for them.
        shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        String[] media = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(media, request.requestedPermissions);

        // Refused: the explanation, with a way to the settings.
        profile.onRequestPermissionsResult(request.requestCode, media, new int[]{0, -1});
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.profilemedia_permisson),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.dismiss();

        // Granted: on to the picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        profile.onRequestPermissionsResult(request.requestCode, media, new int[]{0, 0});
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(WallPaperGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("activity", 0));
        controller.pause().stop().destroy();
    }
}
