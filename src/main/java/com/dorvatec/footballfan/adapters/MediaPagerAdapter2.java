/*
 * Builds ViewPager pages for a list of CountryLabel media items. Each item's code is a local path
 * or an http URL. instantiateItem picks a layout by MIME type: images go into a UCropView set up
 * as a plain zoomable viewer, and videos go into a JCVideoPlayer that has a Glide-loaded
 * thumbnail. onImageTransformed toggles the toolbar and the thumbnail RecyclerView off-screen and
 * back. Because getItemPosition returns POSITION_NONE, every page is rebuilt on
 * notifyDataSetChanged. The playButton and videoPlayer fields are overwritten by each page as it
 * is created.
 */
package com.dorvatec.footballfan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.model.CountryLabel;
import com.dorvatec.footballfan.video.player.JCVideoPlayer;
import com.dorvatec.footballfan.views.OverlayHelper;

import java.io.File;
import java.util.List;

public class MediaPagerAdapter2 extends PagerAdapter implements com.dorvatec.footballfan.views.ImageTransformListener {
    private static final String TAG = "p";
    LayoutInflater inflater;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Tracks whether the toolbar and strip are on screen; each onImageTransformed call flips it.
     */
    private boolean toolbarVisible = true;
    private JCVideoPlayer videoPlayer;
    Activity activity;
    ImageView playButton;
    private boolean autoPlay = false;
    /**
     * The page that was opened first; only a video on this page starts playing on its own.
     */
    int currentPosition;
    List<CountryLabel> items;
    com.dorvatec.footballfan.views.OverlayHelper overlayHelper;

    public MediaPagerAdapter2(Activity activity, List<CountryLabel> items, Toolbar toolbar, RecyclerView recyclerView, int position) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.currentPosition = position;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View layout = inflater.inflate(R.layout.pager_item, container, false);
        final com.yalantis.ucrop.view.UCropView iv = (com.yalantis.ucrop.view.UCropView) layout.findViewById(R.id.iv);
        TextView caption = (TextView) layout.findViewById(R.id.caption);
        playButton = (ImageView) layout.findViewById(R.id.VideoPreviewPlayButton);
        videoPlayer = (JCVideoPlayer) layout.findViewById(R.id.video_preview);
        // The type is checked by substring, so an item is treated as an image only if the type
        // contains "image", and as a video only if it contains "video".
        String mimeType = com.dorvatec.footballfan.utils.MediaTypeUtils.getMimeType(items.get(position).getCode());
        if (mimeType.contains("image")) {
            playButton.setVisibility(View.GONE);
            try {
                File f = new File(items.get(position).getCode());
                Uri imageUri;
                // Codes starting with "http" are parsed as remote URIs; anything else is treated
                // as a local file path.
                if (items.get(position).getCode().startsWith("http")) {
                    imageUri = Uri.parse(items.get(position).getCode());
                } else {
                    imageUri = Uri.fromFile(f);
                }
                // The crop view is configured as a viewer: no frame, no grid, no rotation and a
                // transparent dim layer. Any error here is printed and the page is still added,
                // without its image.
                iv.getCropImageView().setImageUri(imageUri,null);
                iv.getCropImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.getCropImageView().setAdjustViewBounds(true);
                iv.getOverlayView().setShowCropFrame(false);
                iv.getOverlayView().setShowCropGrid(false);
                iv.getCropImageView().setRotateEnabled(false);
                iv.getOverlayView().setDimmedColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mimeType.contains("video")) {
            playButton.setVisibility(View.GONE);
            // Example: if the pager opened at position 3, only the video on page 3 gets autoPlay
            // true; neighbours created earlier or later get false.
            if (currentPosition == position) {
                autoPlay = true;
            } else {
                autoPlay = false;
            }
            videoPlayer.setUp(items.get(position).getCode(), items.get(position).getCode(), false, autoPlay);
            // Held in a final local so the Glide callback targets this page's player, not whatever
            // the field holds later.
            final JCVideoPlayer pageVideoPlayer = videoPlayer;
            com.bumptech.glide.Glide.with(activity)
                    .load(items.get(position).getCode())
                    .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Runs only once the thumbnail has loaded, and attaches an
                            // OverlayHelper to that player's thumbnail view. Returning false lets
                            // Glide still put the image into the target.
                            overlayHelper=new OverlayHelper(pageVideoPlayer.thumbImageView);
                            return false;
                        }
                    })
                    .into(videoPlayer.thumbImageView);
            // For videos the crop view is hidden but stays in the layout, and the player is shown
            // instead.
            iv.getCropImageView().setVisibility(View.INVISIBLE);
            iv.setVisibility(View.INVISIBLE);
        }

        // getCaption must not return null. An empty caption hides its TextView so no blank line
        // takes space.
        if (!items.get(position).getCaption().isEmpty()) {
            caption.setText(items.get(position).getCaption());
        } else {
            caption.setVisibility(View.GONE);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires pager_item's root view to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void onImageTransformed(ImageView iv, float scale, float rotation) {

        if (toolbarVisible) {
            toolbarVisible = false;
            // Each bar is moved out by its own bottom coordinate: the toolbar upward and the strip
            // downward, so both leave the screen. The next call animates both back to 0.
            toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
            recyclerView.animate().translationY(recyclerView.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        } else {
            toolbarVisible = true;
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
            recyclerView.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        }

    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages after a data
        // change, instead of keeping stale views.
        return POSITION_NONE;
    }

}
