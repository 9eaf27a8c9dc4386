package com.dorvatec.footballfan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.dorvatec.footballfan.adapters.StringImageAdapter;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.views.IndexListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the wallpapers of ProfileImageUtils.wallpaperResIds, the current one in full colour. A
 * tap stores wallpaper type 3 with the picked index into wallpaperResIds and closes the screen.
 */
public class WallPaperLibraryActivity extends AppCompatActivity implements IndexListener {

    RecyclerView wallpaperList;
    StringImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaperlibrary);
        getSupportActionBar().setTitle(R.string.wallpaperlibraryactivity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        // The adapter loads strings, so each drawable goes in as its android.resource Uri.
        List<String> wallpapers = new ArrayList<>();
        for (Integer resId : ProfileImageUtils.wallpaperResIds) {
            wallpapers.add("android.resource://" + getPackageName() + "/" + resId);
        }

        wallpaperList = (RecyclerView) findViewById(R.id.wallpaper_list);
        wallpaperList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new StringImageAdapter(this, wallpapers, this);
        wallpaperList.setAdapter(adapter);
        if (AppPreferences.getWallpaperType(this) == 3) {
            adapter.setSelectedPosition(Integer.parseInt(AppPreferences.getWallpaper(this)));
        }
    }

    @Override
    public void onSelected(int index) {
        AppPreferences.setWallpaperType(this, 3);
        AppPreferences.setWallpaper(this, String.valueOf(index));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
