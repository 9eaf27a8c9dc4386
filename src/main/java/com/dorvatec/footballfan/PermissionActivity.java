/*
 * Shows a one-screen explanation for a permission chosen by the int extra type, and returns
 * RESULT_OK when the user taps done. Each known type from 1 to 8 sets a label string and an icon.
 * Any other value, including the default 0, leaves the layout's own text and image.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PermissionActivity extends AppCompatActivity {

    Context context;
    int permissionType;
    TextView labelText,doneButton;
    ImageView iconView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        context=this;
        labelText= (TextView) findViewById(R.id.permission_label);
        iconView= (ImageView) findViewById(R.id.imageView);
        doneButton= (TextView) findViewById(R.id.btn_done);


        // Done is the only path that sets RESULT_OK; leaving with back gives the caller the
        // default RESULT_CANCELED.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        permissionType=getIntent().getIntExtra("type",0);

        // The types map to permissions as follows: 1 camera, 2 notifications, 3 profile media, 4
        // profile camera, 5 microphone, 6 contacts, 7 media, 8 location. Types 3, 5 and 7 share
        // the gallery icon, and types 1 and 4 share the camera icon.
        switch (permissionType) {

            case 1:
            {
                String labelString=getString(R.string.camera_permission);
                iconView.setImageResource(R.drawable.per_camera);
                labelText.setText(labelString);
                break;
            }
            case 6:
            {
                String labelString=getString(R.string.contact_permisson);
                iconView.setImageResource(R.drawable.per_contacts);
                labelText.setText(labelString);
                break;
            }
            case 8:
            {
                String labelString=getString(R.string.location_permisson);
                iconView.setImageResource(R.drawable.per_location);
                labelText.setText(labelString);
                break;
            }
            case 7:
            {
                String labelString=getString(R.string.media_permisson);
                iconView.setImageResource(R.drawable.per_gallery);
                labelText.setText(labelString);
                break;
            }
            case 5:
            {
                String labelString=getString(R.string.microphone_permisson);
                iconView.setImageResource(R.drawable.per_gallery);
                labelText.setText(labelString);
                break;
            }
            case 2:
            {
                String labelString=getString(R.string.notification_permisson);
                iconView.setImageResource(R.drawable.per_notification);
                labelText.setText(labelString);
                break;
            }
            case 3:
            {
                String labelString=getString(R.string.profilemedia_permisson);
                iconView.setImageResource(R.drawable.per_gallery);
                labelText.setText(labelString);
                break;
            }
            case 4:
            {
                String labelString=getString(R.string.profilecamera_permisson);
                iconView.setImageResource(R.drawable.per_camera);
                labelText.setText(labelString);
                break;
            }

        }




    }
}
