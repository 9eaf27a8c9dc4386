/*
 * Previews one file before it is sent to a chat, and sends it with an optional caption. onCreate
 * reads the recipient, nickname, file Uri, media type and chat details from the launching Intent,
 * then fills the toolbar and preview by type: 6 image, 8 video, 10 audio, 12 document, and
 * anything else a generic image preview. onSendClick starts the task for that type with this
 * activity as callback, and onSuccess returns to ChatActivity once a task reports true. Leaving
 * through the toolbar's Up action deletes the file.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dorvatec.footballfan.document.model.FileItem;
import com.dorvatec.footballfan.emojinew.input.EmojiInputController;
import com.dorvatec.footballfan.emojinew.input.OnSendListener;
import com.dorvatec.footballfan.task.ApiResult;
import com.dorvatec.footballfan.task.AudioMessageTask;
import com.dorvatec.footballfan.task.DocumentMessageTask;
import com.dorvatec.footballfan.task.ImageMessageTask;
import com.dorvatec.footballfan.task.MediaMessageTask;
import com.dorvatec.footballfan.utils.FileOpener;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;

public class OverviewOutgoingMedia extends AppCompatActivity implements ApiResult.Callback<Boolean>,
        OnSendListener {
    private String videoPath;
    private String recipient;
    private String nickname;
    /**
     * mediaType chooses the preview, the tap action and the send task. chatType, shareInfo and
     * relatedTeamId come from the Intent, default to 0, and are passed unchanged to every task.
     */
    int mediaType,shareInfo,chatType;
    public int relatedTeamId;
    Uri fileUri;
    XmppManager networkStatus;
    ImageView previewImage, playButton;
    Toolbar toolbar;
    private EmojiInputController emojiController;

    /**
     * Deletes the file at fileUri's path if it exists. For type 8 it also deletes the file at
     * videoPath when that is set. Only the Up action calls this method.
     */
    private void deleteTempFiles() {
        File file = new File(fileUri.getPath());
        if (new File(fileUri.getPath()).exists()) {
            new File(fileUri.getPath()).delete();
        }
        if (mediaType == 8 && videoPath != null) {
            file = new File(videoPath);
            if (new File(videoPath).exists()) {
                new File(videoPath).delete();
            }
        }

    }

    /**
     * A true result reopens ChatActivity for the same recipient. With CLEAR_TOP, an existing
     * ChatActivity in the task has the screens above it cleared instead of a new one being
     * stacked. A false result leaves the preview open.
     */
    @Override
    public void onSuccess(Boolean data) {
        if (data) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.dorvatec.footballfan.To", recipient);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Task failures are ignored and the preview stays open.
     */
    @Override
    public void onFailure(Exception error) {

    }

    /**
     * Types 6, 8, 10 and 12 have a send path here. The image task is given the Uri, while video,
     * audio and document tasks get the file path.
     */
    @Override
    public void onSendClick() {

        // The caption is trimmed; a type other than the four handled ones does nothing on send.
        String inputText = emojiController.getText().toString().trim();
        if (mediaType == 6) {
            new ImageMessageTask(this, this, recipient,
                    nickname, getString(R.string.image_message_body), fileUri, false, null, null, inputText.trim(), chatType, shareInfo,null, relatedTeamId, 1).execute();
        } else if (mediaType == 8) {
            new MediaMessageTask(this, this, recipient,
                    nickname, getString(R.string.video_message_body), new File(fileUri.getPath()), false, null, null, inputText.trim(), true, chatType, shareInfo, null, relatedTeamId, 1).execute();
        } else if (mediaType == 10) {
            new AudioMessageTask(this, this, recipient,
                    nickname, getString(R.string.audio_message_body), fileUri.getPath(), false, null, inputText.trim(), chatType, shareInfo, relatedTeamId, 1).execute();
        } else if (mediaType == 12) {
            new DocumentMessageTask(this, this, recipient,
                    nickname, getString(R.string.document_message_body), fileUri.getPath(), false, null, null, inputText.trim(), chatType, shareInfo, relatedTeamId, 1).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipient = getIntent().getStringExtra("com.dorvatec.footballfan.To");
        nickname = getIntent().getStringExtra("com.dorvatec.footballfan.Nickname");
        fileUri = getIntent().getParcelableExtra("com.dorvatec.footballfan.fileuri");
        // Each int extra defaults to 0, which matches no type branch, so an Intent without a type
        // gets the generic Send preview and its send does nothing.
        mediaType = getIntent().getIntExtra("com.dorvatec.footballfan.Type", 0);
        chatType=getIntent().getIntExtra("com.dorvatec.footballfan.chattype",0);
        shareInfo=getIntent().getIntExtra("com.dorvatec.footballfan.shareinfo",0);
        relatedTeamId=getIntent().getIntExtra("com.dorvatec.footballfan.realtedteam",0);
        setContentView(R.layout.overviewmediapreview);
        this.networkStatus = XmppManager.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        previewImage = (ImageView) findViewById(R.id.imgPreview);
        playButton = (ImageView) findViewById(R.id.VideoPreviewPlayButton);
        emojiController = new EmojiInputController(this, this, R.color.colorPrimary);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        toolbar.setSubtitle(nickname);
        // Images and videos are loaded into the preview from the Uri with Glide. Audio shows a
        // fixed icon with a visible play button, and documents show the icon that FileItem returns
        // for the Uri.
        if (mediaType == 6) {
            playButton.setVisibility(View.INVISIBLE);
            getSupportActionBar().setTitle("Send image");
            com.bumptech.glide.Glide.with(this).load(fileUri).into(previewImage);
        } else if (mediaType == 8) {
            playButton.setVisibility(View.INVISIBLE);
            toolbar.setTitle("Send video");
            getSupportActionBar().setTitle("Send video");
            com.bumptech.glide.Glide.with(this).load(fileUri).into(previewImage);
        } else if (mediaType == 10) {
            playButton.setVisibility(View.VISIBLE);
            previewImage.setImageResource(R.drawable.music_icon);
            toolbar.setTitle("Send audio");
            getSupportActionBar().setTitle("Send audio");
        } else if (mediaType == 12) {
            playButton.setVisibility(View.INVISIBLE);
            FileItem item = new FileItem(1, fileUri.toString(), fileUri.toString());
            previewImage.setImageResource(item.getIconRes());
            toolbar.setTitle("Send document");
            getSupportActionBar().setTitle("Send document");
        } else {
            playButton.setVisibility(View.INVISIBLE);
            toolbar.setTitle("Send");
            getSupportActionBar().setTitle("Send");
            com.bumptech.glide.Glide.with(this).load(fileUri).into(previewImage);
        }

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaType != 6) {
                    if (mediaType == 8) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "video/*");
                        startActivity(intent);
                    }
                }
                if (mediaType == 10){
                    try {
                        File file = new File(fileUri.getPath());
                        FileOpener.openFile(OverviewOutgoingMedia.this, fileUri.getPath(), null, false);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                if (mediaType == 12){
                    try {
                        File file = new File(fileUri.getPath());
                        FileOpener.openFile(OverviewOutgoingMedia.this, fileUri.getPath(), null, false);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The Up arrow, enabled in onCreate, discards the file before the screen closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                deleteTempFiles();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
