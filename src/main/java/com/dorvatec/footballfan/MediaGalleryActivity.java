/*
 * Shows a full-screen pager of one recipient's media messages from DatabaseHelper, with a
 * horizontal thumbnail strip kept in step with it. The pager opens on the message whose id came in
 * the intent. Tapping a thumbnail moves the pager there, and each page change scrolls and
 * highlights the strip. Video playback is released on every page change and whenever the activity
 * pauses. An optional "bgColor" extra can turn the background white.
 */
package com.dorvatec.footballfan;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvatec.footballfan.adapters.CustomViewPager;
import com.dorvatec.footballfan.adapters.MediaImageAdapter;
import com.dorvatec.footballfan.adapters.MediaPagerAdapter2;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.model.CountryLabel;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.video.player.JCVideoPlayer;
import com.dorvatec.footballfan.views.IndexListener;

import java.util.List;

public class MediaGalleryActivity extends AppCompatActivity {

    protected List<CountryLabel> mediaItems;
    protected Toolbar toolbar;
    MediaPagerAdapter2 galleryAdapter;
    private ProfileImageUtils.ColorMode background;
    private RelativeLayout mainLayout;
    RecyclerView thumbnailList;
    LinearLayoutManager thumbnailLayoutManager;
    MediaImageAdapter thumbnailAdapter;
    /**
     * Static, so the pager is reachable from outside this activity through the class, and it keeps
     * pointing at the last gallery created.
     */
    public static CustomViewPager viewPager;
    private String recipient;
    private String messageId;
    private int startIndex;
    Menu menu;
    /**
     * Index of the last page reported selected; it starts at 0.
     */
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediagallery);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recipient = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        messageId = getIntent().getStringExtra("com.dorvatec.footballfan.messageid");
        // When the theme supplies no action bar, the layout toolbar becomes the action bar.
        // Otherwise the toolbar is hidden and the theme's bar is used. Either way,
        // getSupportActionBar is non-null for the calls below.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitleTextColor(ContextCompat.getColor(MediaGalleryActivity.this, android.R.color.black));
        } else {
            toolbar.setVisibility(View.GONE);

        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        // The list order here sets both page order and thumbnail order, and every index used below
        // refers to it.
        mediaItems = DatabaseHelper.getInstance(MediaGalleryActivity.this).getMediaMessages(recipient);
        // If no item's name equals the message id, including when the extra is absent, the gallery
        // opens at index 0.
        startIndex = 0;
        for (int i = 0; i < mediaItems.size(); i++) {
            if (mediaItems.get(i).getName().equals(messageId)) {
                startIndex = i;
                // The first match wins, so a duplicate name later in the list is never chosen.
                break;
            }
        }
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        thumbnailList= (RecyclerView)findViewById(R.id.imagesHorizontalList);
        background = (ProfileImageUtils.ColorMode) getIntent().getSerializableExtra("bgColor");
        // Only WHITE changes the background. Any other value, or a missing extra, keeps the
        // layout's own background.
        if (background == ProfileImageUtils.ColorMode.WHITE) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        }
        galleryAdapter = new MediaPagerAdapter2(MediaGalleryActivity.this, mediaItems, toolbar, thumbnailList, startIndex);
        viewPager.setAdapter(galleryAdapter);
        thumbnailLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        thumbnailAdapter = new MediaImageAdapter(this, mediaItems, new IndexListener() {
            @Override
            public void onSelected(int position) {
                // Thumbnail taps scroll the pager smoothly. The page-change listener then updates
                // the strip and the current page.
                viewPager.setCurrentItem(position, true);
            }
        });
        thumbnailList.setLayoutManager(thumbnailLayoutManager);
        thumbnailList.setAdapter(thumbnailAdapter);
        thumbnailAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On onPageSelected(position) the thumbnail strip follows, every video player is released, and
                // the crop item is shown for images and hidden for videos. A MIME type matching
                // neither leaves the crop item unchanged, and nothing changes while menu is null.
                thumbnailList.scrollToPosition(position);
                thumbnailAdapter.setSelectedPosition(position);
                JCVideoPlayer.releaseAllVideos();
                String mime = MediaTypeUtils.getMimeType(mediaItems.get(viewPager.getCurrentItem()).getCode());
                if(menu!=null){
                    if(mime.contains("image")){
                        menu.findItem(R.id.crop_image_menu_crop).setVisible(true);
                    }
                    if(mime.contains("video")){
                        menu.findItem(R.id.crop_image_menu_crop).setVisible(false);
                    }
                }

                currentPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The highlight for the opening item is set directly rather than left to the page-change
        // listener.
        thumbnailAdapter.setSelectedPosition(startIndex);
        // Jumps to the start item without animation.
        viewPager.setCurrentItem(startIndex); //tells the view pager to start at the given index
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back. The call still falls through to the superclass, whose result is
            // returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from releasing the players is caught and printed, so it cannot break
            // the pause.
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
