/*
 * Full-screen viewer for one media URL passed in the launching intent, with an optional caption.
 * onCreate reads the url and caption extras and then picks a display path from substrings of the
 * URL. Image extensions load into the zoomable photo view through Glide. An .mp4 goes to the video
 * player, with a Glide-loaded thumbnail. Any other URL shows only the caption area. A shared
 * progress bar is hidden by whichever Glide callback fires, and leaving the screen releases all
 * video players in onPause.
 */
package com.dorvatec.footballfan;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.video.player.JCVideoPlayer;
import com.dorvatec.footballfan.views.OverlayHelper;
import com.dorvatec.footballfan.views.PhotoView;

public class MediaViewerActivity extends android.support.v7.app.AppCompatActivity {
    String mediaUrl, caption;
    PhotoView photoView;
    ImageView playButton;
    ProgressBar progressBar;
    OverlayHelper previewHolder;
    private JCVideoPlayer videoPlayer;
    EmojiTextView captionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before the layout is set; the caption must be non-null, because
        // isEmpty is called on it below.
        mediaUrl = getIntent().getStringExtra("url");
        caption = getIntent().getStringExtra("caption");


        setContentView(R.layout.activity_mediaviewer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        playButton = (ImageView) findViewById(R.id.VideoPreviewPlayButton);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        photoView = (PhotoView) findViewById(R.id.iv);

        captionView = (EmojiTextView) findViewById(R.id.msg_caption);

        // An empty caption hides the whole caption container, not just the text view.
        if (!caption.isEmpty())
            captionView.setText(caption);
        else
            findViewById(R.id.cap_rel).setVisibility(View.GONE);

        videoPlayer = (JCVideoPlayer) findViewById(R.id.video_preview);


        MediaTypeUtils.getFileType(mediaUrl);

        // Matching uses contains rather than an ending check, and images are tested first, so a
        // URL like clip.jpg.mp4 takes the image branch.
        if (mediaUrl.contains(".jpg") ||  mediaUrl.contains(".jpeg") ||  mediaUrl.contains(".png")) {
            playButton.setVisibility(View.GONE);

            // Skipping the memory cache and adding a signature built from the current time gives
            // every load a new cache key. An earlier cached copy is therefore never matched, and
            // the image is fetched again each time the screen opens.
            Glide.with(this).load(mediaUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .signature(new StringSignature(Long.toString(System.currentTimeMillis())))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide apply its own error or loaded drawable to
                            // the target; the listener only hides the spinner.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photoView);


        } else if (mediaUrl.contains(".mp4")) {
            playButton.setVisibility(View.GONE);
            videoPlayer.setUp(mediaUrl, mediaUrl, false, true);

            // The video URL itself is handed to Glide to fill the player's thumb image view.
            Glide.with(this).load(mediaUrl).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    // The overlay helper is created only once the thumbnail is ready, so
                    // previewHolder stays null before that or if the load fails.
                    previewHolder = new OverlayHelper(videoPlayer.thumbImageView);
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

            }
            ).into(videoPlayer.thumbImageView);

            // INVISIBLE rather than GONE keeps the photo view's layout space.
            photoView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An exception thrown while releasing players is printed and swallowed, so it does not
        // stop the pause.
        try {
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
