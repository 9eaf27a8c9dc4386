/*
 * Base screen that inflates the subclass layout, copies launch extras into fields, and sets up a
 * toolbar as the action bar before handing control to the subclass. The order in onCreate matters:
 * setContentView must run before the toolbar is looked up, and setupViews runs last so subclasses
 * see the extras and the configured action bar.
 */
package com.dorvatec.footballfan;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvatec.footballfan.utils.ProfileImageUtils;

import java.util.ArrayList;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected ArrayList<String> imageList;
    protected ProfileImageUtils.ColorMode toolbarTitleColor;
    protected int toolbarColorId;
    private String title;

    public String recipient;
    public String nickname;
    public int chatType;
    public int shareInfo;
    public int relatedTeamId;

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        toolbar = findViewById(R.id.toolbar);
        // Missing extras leave the strings and the image list null, and the int fields at their
        // defaults: -1 for toolbarColorId and 0 for the others.
        imageList = getIntent().getStringArrayListExtra("images");
        toolbarColorId = getIntent().getIntExtra("toolbarColorId", -1);
        title = getIntent().getStringExtra("title");
        toolbarTitleColor = (ProfileImageUtils.ColorMode) getIntent().getSerializableExtra("toolbarTitleColor");
        recipient = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        nickname = getIntent().getStringExtra("com.dorvatec.footballfan.Nickname");
        chatType = getIntent().getIntExtra("com.dorvatec.footballfan.chattype", 0);
        shareInfo = getIntent().getIntExtra("com.dorvatec.footballfan.shareinfo", 0);
        relatedTeamId = getIntent().getIntExtra("com.dorvatec.footballfan.realtedteam", 0);

        // A toolbar is installed only when the theme provides no action bar; otherwise the
        // layout's toolbar is hidden and the existing bar is used.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            toolbar.setVisibility(View.VISIBLE);

            if(toolbarTitleColor == ProfileImageUtils.ColorMode.BLACK){
                toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.black));
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
            }
            else{
                toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.black));
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            }

            // toolbarColorId is used here as a color resource id.
            toolbar.setBackgroundColor(getResources().getColor(toolbarColorId));

            if(title != null){
                getSupportActionBar().setTitle(title);
            }
        }
        else {
            toolbar.setVisibility(View.GONE);
        }

        // getSupportActionBar is non-null in both branches at this point, and the black arrow set
        // below replaces whichever arrow the branch above chose.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        setupViews();
    }
}
