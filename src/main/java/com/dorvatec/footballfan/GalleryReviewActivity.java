/*
 * Shows chosen images and videos full-size in a pager with a thumbnail strip, and lets the user
 * caption, crop or discard each item before sending it to the chat. It works on inherited fields
 * such as imageList, recipient and nickname, and keeps a captions list aligned index by index with
 * imageList. The caption editor holds only the text of the page at currentPosition; page changes,
 * discards and sends copy its text into captions. onSendClick starts one message task per existing
 * file, opens ChatActivity and finishes both gallery screens.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvatec.footballfan.adapters.CustomViewPager;
import com.dorvatec.footballfan.adapters.MediaPagerAdapter;
import com.dorvatec.footballfan.adapters.StringImageAdapter;
import com.dorvatec.footballfan.emojinew.input.EmojiMediaInputController;
import com.dorvatec.footballfan.emojinew.input.OnSendListener;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.ImageMessageTask;
import com.dorvatec.footballfan.task.MediaMessageTask;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.views.IndexListener;
import com.dorvatec.footballfan.video.player.JCVideoPlayer;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryReviewActivity extends BaseToolbarActivity implements ApiResult.Callback<Boolean>, OnSendListener {
	public static CustomViewPager pager;
	StringImageAdapter thumbnailAdapter;
	MediaPagerAdapter pagerAdapter;
	LinearLayoutManager thumbnailLayoutManager;
	RecyclerView thumbnailList;
	List<String> captions = new ArrayList<String>();
	ImageView addMediaButton;
	/**
	 * Page whose caption the editor currently shows; it moves only after that page's caption has
	 * been saved.
	 */
	int currentPosition = 0;
	private RelativeLayout mainLayout;
	private int selectedPosition;
	private ProfileImageUtils.ColorMode backgroundColor;
	private EmojiMediaInputController captionEditor;
	Menu optionsMenu;


	@Override
	public void onSuccess(Boolean success) { }

	@Override
	public void onFailure(Exception e) { }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_galleryreview;
	}

	@Override
	protected void setupViews() {
		if (nickname != null)
			getSupportActionBar().setTitle("Send to " + nickname);
		else
			getSupportActionBar().setTitle("Send to " + recipient.split("@")[0]);
		mainLayout = findViewById(R.id.mainLayout);
		pager = findViewById(R.id.pager);
		thumbnailList = findViewById(R.id.imagesHorizontalList);
		addMediaButton = findViewById(R.id.add_media);
		addMediaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { onBackPressed(); }
		});

		// selectedImgPos picks the first page and highlighted thumbnail; both gallery screens pass
		// 0.
		selectedPosition = getIntent().getIntExtra("selectedImgPos", 0);
		backgroundColor = (ProfileImageUtils.ColorMode) getIntent().getSerializableExtra("bgColor");
		int index = 0;
		// Each path is rewritten by AppUtils.getPathWithExtension with ".jpg" for images and
		// ".mp4" for videos, and an empty caption is added at the same index, so captions starts
		// with the same size as imageList; other MIME types keep their path.
		for (String path : imageList) {
			String type = MediaTypeUtils.getMimeType(imageList.get(index));
			if (type.contains("image")) {
				imageList.set(index, AppUtils.getPathWithExtension(Uri.parse(path), ".jpg"));
			} else if (type.contains("video")) {
				imageList.set(index, AppUtils.getPathWithExtension(Uri.parse(path), ".mp4"));
			}
			captions.add(index, "");
			index++;
		}

		if (backgroundColor == ProfileImageUtils.ColorMode.WHITE) {
			mainLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
		}

		thumbnailLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		pagerAdapter = new MediaPagerAdapter(this, imageList, toolbar, thumbnailList);
		pager.setAdapter(pagerAdapter);

		// Tapping a thumbnail moves the pager with animation; the page-change listener then syncs
		// the strip and the caption.
		thumbnailAdapter = new StringImageAdapter(this, imageList, new IndexListener() {
			@Override
			public void onSelected(int index) {
				pager.setCurrentItem(index, true);
			}
		});

		thumbnailList.setLayoutManager(thumbnailLayoutManager);
		thumbnailList.setAdapter(thumbnailAdapter);
		thumbnailAdapter.notifyDataSetChanged();

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int i) { }

			@Override
			public void onPageScrolled(int i, float v, int i1) { }

			@Override
			public void onPageSelected(int position) {
				thumbnailList.scrollToPosition(position);
				thumbnailAdapter.setSelectedPosition(position);

				// Stops any playing video before the new page is shown.
				JCVideoPlayer.releaseAllVideos();

				// Crop is offered only on image pages; the menu may not exist yet, hence the null
				// check.
				String type = MediaTypeUtils.getMimeType(imageList.get(pager.getCurrentItem()));
				if (optionsMenu != null) {
					if (type.contains("image")) { optionsMenu.findItem(R.id.crop_image_menu_crop).setVisible(true); }
					if (type.contains("video")) { optionsMenu.findItem(R.id.crop_image_menu_crop).setVisible(false); }
				}

				// The editor's text belongs to the page being left, so it is stored under
				// currentPosition before the editor is cleared and refilled from the new page's
				// caption.
				captions.set(currentPosition, captionEditor.getText().toString());

				captionEditor.setText("");
				if (captions.size() > position && !captions.get(position).toString().isEmpty()) {
					captionEditor.setText(captions.get(position));
				}
				currentPosition = position;
			}
		});
		thumbnailAdapter.setSelectedPosition(selectedPosition);
		pager.setCurrentItem(selectedPosition);

		// Created after the page listener is registered; that listener reads it on every page
		// change.
		captionEditor = new EmojiMediaInputController(this, this, R.color.sub_text_color);
		captionEditor.getEmojiButton().setVisibility(View.GONE);
	}

	@Override
	public void onSendClick() {
		// The current page's caption is only saved on a page change, so it is stored here first.
		captions.set(pager.getCurrentItem(), captionEditor.getText().toString());
		int imageIndex = 0;
		for (String path : imageList) {
		    System.out.println(path);
			File upLoadFile = new File(path);
			// Files missing on disk are skipped, but imageIndex still advances so each caption
			// stays paired with its own file.
			if(upLoadFile.exists()) {
				String typeFile = MediaTypeUtils.getMimeType(path);
				if (typeFile.contains("image")) {
					ImageMessageTask imageTask = new ImageMessageTask(this, this, recipient, nickname, getString(R.string.image_message_body), Uri.parse(path), false, null, null, captions.get(imageIndex).toString().trim(), chatType, shareInfo, null, relatedTeamId, 1);
					imageTask.execute();
				}
				//For Video
				if (typeFile.contains("video")) {
					MediaMessageTask videoMessage = new MediaMessageTask(this, this, recipient, nickname, getString(R.string.video_message_body), new File(path), false, null, null, captions.get(imageIndex).toString().trim(), true, chatType, shareInfo, null, relatedTeamId, 1);
					videoMessage.execute();
				}
			}
			imageIndex++;
		}
		// CLEAR_TOP returns to an existing ChatActivity in the task and drops the screens above
		// it, with the recipient passed as the To extra.
		Intent send = new Intent(GalleryReviewActivity.this, ChatActivity.class);
		send.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		send.putExtra("com.dorvatec.footballfan.To",recipient);
		startActivity(send);
		// The gallery screens are finished through their static instance fields so going back from
		// the chat does not show them again.
		if(GalleryActivity.instance != null) GalleryActivity.instance.finish();
		if(GalleryChildActivity.instance != null) GalleryChildActivity.instance.finish();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// UCrop writes into the same file it read, so the list keeps its path and only the
			// adapters need to redraw.
			if (requestCode == UCrop.REQUEST_CROP) {
				thumbnailAdapter.notifyDataSetChanged();
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.media_review, menu);
		optionsMenu = menu;

		// Needs a non-empty imageList; the crop item is shown for an image page and hidden for a
		// video page.
		String type = MediaTypeUtils.getMimeType(imageList.get(pager.getCurrentItem()));
		if (type.contains("image")) { optionsMenu.findItem(R.id.crop_image_menu_crop).setVisible(true); }
		if (type.contains("video")) { optionsMenu.findItem(R.id.crop_image_menu_crop).setVisible(false); }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // toolbar items press events
		if (item.getItemId() == android.R.id.home) { onBackPressed(); }
		else if (item.getItemId() == R.id.menu_discard) {
			// Removed at the same index from both lists to keep captions aligned with imageList.
			captions.remove(pager.getCurrentItem());
			imageList.remove(pager.getCurrentItem());
			// An empty list leaves the screen, yet the code below still runs with both lists
			// empty.
			if(imageList.size() < 1) { onBackPressed(); }
			captionEditor.setText("");
			// With three items, discarding on page 2 leaves size 2, equal to the page index, so
			// the pager falls back to page 1: currentPosition becomes 1 and captions[1] is shown.
			// Otherwise the item that slid into the current index supplies the caption.
			if (pager.getCurrentItem() == imageList.size()) {
				if (imageList.size() > 0) { currentPosition = pager.getCurrentItem() - 1; }
				if (pager.getCurrentItem() > 0) {
					if (captions.size() > pager.getCurrentItem() - 1 && !captions.get(pager.getCurrentItem() - 1).toString().isEmpty()) {
						captionEditor.setText(captions.get(pager.getCurrentItem() - 1));
					}
				} else {
					if (captions.size() > pager.getCurrentItem() && !captions.get(pager.getCurrentItem()).toString().isEmpty()) {
						captionEditor.setText(captions.get(pager.getCurrentItem()));
					}
				}
			} else {
				if (captions.size() > pager.getCurrentItem() && !captions.get(pager.getCurrentItem()).toString().isEmpty()) {
					captionEditor.setText(captions.get(pager.getCurrentItem()));
				}
			}
			thumbnailAdapter.notifyDataSetChanged();
			pagerAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == R.id.crop_image_menu_crop) {
			UCrop.Options options = new UCrop.Options();
			options.setToolbarColor(ContextCompat.getColor(this, android.R.color.black));
			options.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
			// Source and destination are the same Uri, so the crop overwrites the file; the result
			// comes back through onActivityResult.
			Uri imageToCrop = Uri.fromFile(new File(imageList.get(pager.getCurrentItem())));
			UCrop.of(imageToCrop, imageToCrop)
					.withOptions(options)
					.start(GalleryReviewActivity.this);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Video playback is released whenever the screen leaves the foreground; any error is
		// printed and ignored.
		try{JCVideoPlayer.releaseAllVideos();}catch(Exception e){e.printStackTrace();}
	}
}
