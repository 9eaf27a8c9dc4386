/*
 * Acts on the wallpaper choice given as the launch intent's action, then closes. The default and
 * none choices only save wallpaper type 0 or 4 and report RESULT_OK, while the solid color,
 * gallery and library choices open the matching screen. A missing or unknown action returns early
 * without finishing, so the empty layout stays on screen.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

public class WallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        // Checked first so the equals calls below never run on a null action.
        if(getIntent() == null || getIntent().getAction() == null){
            return;
        }

        String itemclick = getIntent().getAction();

        if(itemclick.equals(ProfileImageUtils.ACTION_WALLPAPER_DEFAULT)){
            AppPreferences.setWallpaperType(this, 0);

            Intent result = new Intent();
            setResult(RESULT_OK, result);
        }
        else if(itemclick.equals(ProfileImageUtils.ACTION_WALLPAPER_NONE)){
            AppPreferences.setWallpaperType(this, 4);

            Intent result = new Intent();
            setResult(RESULT_OK, result);
        }
        else if(itemclick.equals(ProfileImageUtils.ACTION_WALLPAPER_FROM_SOLID_COLOR)){
            Intent intent = new Intent(WallpaperActivity.this, SolidColorActivity.class);
            startActivity(intent);
        }
        else if(itemclick.equals(ProfileImageUtils.ACTION_WALLPAPER_FROM_GALLERY)){
            Intent intent = new Intent(WallpaperActivity.this, WallPaperGalleryActivity.class);
            // This activity extra set to 1 uses the same key that WallPaperGalleryChildActivity
            // reads as its pickMode.
            intent.putExtra("activity", 1);
            startActivity(intent);
        }
        else if(itemclick.equals(ProfileImageUtils.ACTION_WALLPAPER_FROM_LIBRARY)){
            Intent intent = new Intent(WallpaperActivity.this, WallPaperLibraryActivity.class);
            startActivity(intent);
        }
        else{
            return;
        }

        finish();
    }
}
