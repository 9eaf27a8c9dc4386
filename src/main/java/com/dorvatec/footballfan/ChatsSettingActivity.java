package com.dorvatec.footballfan;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

/**
 * Chat settings: the chat wallpaper, the message font size and whether Enter sends. The wallpaper
 * is chosen through WallpaperActivity's actions; the gallery pick comes back here (CLEAR_TOP), the
 * solid colour and library screens just close, so the summary is read again on every resume.
 */
public class ChatsSettingActivity extends BasePermissionActivity {
    /**
     * WallpaperActivity's actions in the order of R.array.wallpaper_types, which is also the
     * order of the stored wallpaper types: 0 default, 1 gallery, 2 solid colour, 3 library,
     * 4 none.
     */
    private static final String[] WALLPAPER_ACTIONS = {
            ProfileImageUtils.ACTION_WALLPAPER_DEFAULT,
            ProfileImageUtils.ACTION_WALLPAPER_FROM_GALLERY,
            ProfileImageUtils.ACTION_WALLPAPER_FROM_SOLID_COLOR,
            ProfileImageUtils.ACTION_WALLPAPER_FROM_LIBRARY,
            ProfileImageUtils.ACTION_WALLPAPER_NONE};
    final int REQUEST_WALLPAPER = 1;
    final int REQUEST_MEDIA_PERMISSION = 2;

    CardView wallpaperCard, fontSizeCard, enterSendCard;
    TextView wallpaperStatus, fontSizeStatus;
    CheckBox enterSendCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatssetting);
        getSupportActionBar().setTitle(R.string.label_chats);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        wallpaperCard = (CardView) findViewById(R.id.wallpaper);
        wallpaperStatus = (TextView) findViewById(R.id.wallpaper_status);
        fontSizeCard = (CardView) findViewById(R.id.fontsize);
        fontSizeStatus = (TextView) findViewById(R.id.fontsize_status);
        enterSendCard = (CardView) findViewById(R.id.entersend);
        enterSendCheck = (CheckBox) findViewById(R.id.entersend_checkbox);

        enterSendCheck.setChecked(AppPreferences.isEnterSend(this));
        fontSizeStatus.setText(getResources().getStringArray(R.array.font_sizes)[AppPreferences.getFontSize(this)]);

        wallpaperCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperDialog();
            }
        });

        fontSizeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizeDialog();
            }
        });

        // The checkbox does not take clicks itself; the card flips it and the preference together.
        enterSendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.setEnterSend(ChatsSettingActivity.this, !enterSendCheck.isChecked());
                enterSendCheck.setChecked(!enterSendCheck.isChecked());
            }
        });
    }

    private void showWallpaperDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.label_wallpaper)
                .setItems(R.array.wallpaper_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The gallery reads external storage, so it is asked for first.
                        if (WALLPAPER_ACTIONS[which].equals(ProfileImageUtils.ACTION_WALLPAPER_FROM_GALLERY)) {
                            String[] permissionsArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE};
                            checkAndRequestPermissions(permissionsArray, R.string.media_permisson, REQUEST_MEDIA_PERMISSION);
                        } else {
                            openWallpaper(WALLPAPER_ACTIONS[which]);
                        }
                    }
                }).show();
    }

    /**
     * Default and none are stored by WallpaperActivity itself, which reports RESULT_OK.
     */
    private void openWallpaper(String action) {
        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.setAction(action);
        startActivityForResult(intent, REQUEST_WALLPAPER);
    }

    private void showFontSizeDialog() {
        // The positions are the stored font sizes: 0 small, 1 medium, 2 large.
        new AlertDialog.Builder(this).setTitle(R.string.label_font_size)
                .setSingleChoiceItems(R.array.font_sizes, AppPreferences.getFontSize(this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.setFontSize(ChatsSettingActivity.this, which);
                        fontSizeStatus.setText(getResources().getStringArray(R.array.font_sizes)[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showWallpaperStatus() {
        wallpaperStatus.setText(getResources().getStringArray(R.array.wallpaper_types)[AppPreferences.getWallpaperType(this)]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_WALLPAPER) {
            showWallpaperStatus();
        }
    }

    @Override
    public void onPermissionGranted(int permissionCode) {
        if (permissionCode == REQUEST_MEDIA_PERMISSION) {
            openWallpaper(ProfileImageUtils.ACTION_WALLPAPER_FROM_GALLERY);
        }
    }

    @Override
    public void onPermissionDenied(int permissionCode) {
        if (permissionCode == REQUEST_MEDIA_PERMISSION) {
            AppUtils.showPermissionDialog(this, getString(R.string.media_permisson));
        }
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

    @Override
    protected void onResume() {
        super.onResume();
        showWallpaperStatus();
    }
}
