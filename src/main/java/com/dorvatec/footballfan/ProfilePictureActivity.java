/*
 * Hands its launching intent's action straight back to the caller as an "action" extra with
 * RESULT_OK and finishes at once. With a null or empty action it stays open on its layout.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ProfilePictureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);


        if (getIntent() != null) {

            if (getIntent().getAction() != null) {
                String action = getIntent().getAction();

                if (action != null && !action.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("action", action);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }
}
