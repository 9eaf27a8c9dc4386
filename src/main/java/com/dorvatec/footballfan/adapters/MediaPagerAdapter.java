/*
 * Pages through local media files, one page per path, handling each page by the media type found
 * for its path. Image paths show in a UCropView set up as a plain preview without crop controls.
 * Video paths set up a JCVideoPlayer with a Glide-loaded thumbnail and hide the crop view.
 * onImageTransformed toggles the toolbar and the RecyclerView out of and back into view on
 * alternate calls, with toolbarVisible recording the current state.
 */
package com.dorvatec.footballfan.adapters;

import android.app.Activity;
import android.content.Context;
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

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.video.player.JCVideoPlayer;
import com.dorvatec.footballfan.views.ImageTransformListener;
import com.dorvatec.footballfan.views.OverlayHelper;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter implements ImageTransformListener {

    OverlayHelper overlayHelper;
    /**
     * playButton, videoPlayer and overlayHelper point to views of the most recently built page.
     * The pager builds neighbouring pages ahead, so that need not be the visible one.
     */
    ImageView playButton;
    LayoutInflater inflater;
    Activity activity;
    private RecyclerView recyclerView;
    List<String> paths;
    private JCVideoPlayer videoPlayer;

    private Toolbar toolbar;
    /**
     * Starts true; each onImageTransformed call flips it and animates to match.
     */
    private boolean toolbarVisible = true;

    public MediaPagerAdapter(Activity activity, List<String> paths, Toolbar toolbar, RecyclerView recyclerView) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.paths = paths;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;

    }


    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its inflated view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pager_item, container, false);
        UCropView iv = (UCropView) itemView.findViewById(R.id.iv);
        playButton = (ImageView) itemView.findViewById(R.id.VideoPreviewPlayButton);
        videoPlayer = (JCVideoPlayer)itemView.findViewById(R.id.video_preview);

        // A type containing "image" or "video" selects the setup below. A type containing neither
        // leaves the page with only its inflated layout.
        String messageType = MediaTypeUtils.getMediaType(paths.get(position));

        if (messageType.contains("image")) {
            playButton.setVisibility(View.GONE);
            try {
                // Builds a file Uri from the local path. If loading fails, the trace is printed
                // and the page is still added.
                Uri uri = Uri.fromFile(new File(paths.get(position)));
                iv.getCropImageView().setImageUri(uri,null);

                // Show the image as a plain preview without any cropping controls
                iv.getCropImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.getCropImageView().setAdjustViewBounds(true);
                iv.getOverlayView().setShowCropFrame(false);
                iv.getOverlayView().setShowCropGrid(false);
                iv.getCropImageView().setRotateEnabled(false);
                iv.getOverlayView().setDimmedColor(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (messageType.contains("video")) {
            playButton.setVisibility(View.GONE);

            videoPlayer.setUp(paths.get(position),paths.get(position).toString(),false, false);
            // Copied into a final local so the Glide callback uses this page's player even after
            // videoPlayer is reassigned for a later page.
            final JCVideoPlayer pageVideoPlayer = videoPlayer;
            com.bumptech.glide.Glide.with(activity)
                    .load(paths.get(position))
                    .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Once the thumbnail is ready, an OverlayHelper is created on it.
                        // Returning false lets Glide set the image into the target itself.
                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                             overlayHelper = new OverlayHelper(pageVideoPlayer.thumbImageView);
                            return false;
                        }
                    })
                    .into(videoPlayer.thumbImageView);

            // INVISIBLE keeps the crop view's layout space while the video player fills the page.
            iv.getCropImageView().setVisibility(View.INVISIBLE);
            iv.setVisibility(View.INVISIBLE);

        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so changes to
        // paths appear.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root of pager_item to be a RelativeLayout; any other root type
        // would throw here.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public void onImageTransformed(ImageView target, float scale, float rotation) {
        if (toolbarVisible) {
            toolbarVisible = false;
            // Shifts the toolbar up by its bottom coordinate and the RecyclerView down by its own,
            // moving both off screen. The next call animates both back to translation 0.
            toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
            recyclerView.animate().translationY(recyclerView.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        } else {
            toolbarVisible = true;
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
            recyclerView.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        }
    }


}
