package com.dorvatec.footballfan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorvatec.footballfan.adapters.ColorArrayAdapter;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

import java.util.Locale;

/**
 * Grid of the solid colours of ProfileImageUtils.colorPalette for the chat wallpaper. A tap stores
 * wallpaper type 2 with the colour as a "#AARRGGBB" string, which Color.parseColor reads back, and
 * closes the screen.
 */
public class SolidColorActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    GridView colorGrid;
    String[] colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solidcolor);
        getSupportActionBar().setTitle(R.string.solidcoloractivity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        // Index 0 of the palette is transparent, which is no colour, so the grid starts at 1.
        colors = new String[ProfileImageUtils.colorPalette.length - 1];
        for (int i = 1; i < ProfileImageUtils.colorPalette.length; i++) {
            colors[i - 1] = String.format(Locale.US, "#%08X", ProfileImageUtils.colorPalette[i]);
        }

        colorGrid = (GridView) findViewById(R.id.color_grid);
        colorGrid.setAdapter(new ColorArrayAdapter(this, R.layout.solid_color_item, colors));
        colorGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppPreferences.setWallpaperType(this, 2);
        AppPreferences.setWallpaper(this, colors[position]);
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
