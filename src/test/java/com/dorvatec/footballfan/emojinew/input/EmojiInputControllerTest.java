package com.dorvatec.footballfan.emojinew.input;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvatec.footballfan.OverviewOutgoingMedia;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmojiInputControllerTest {

    @Test
    public void emojiPickedFromThePanelGoesIntoTheCaptionAtTheCursor() {
        // Started as ChatActivity starts it for a picked song.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverviewOutgoingMedia.class)
                .putExtra("com.dorvatec.footballfan.To", "447700900123@chat.service.example")
                .putExtra("com.dorvatec.footballfan.Nickname", "Sam")
                .putExtra("com.dorvatec.footballfan.fileuri", Uri.fromFile(new File("/sdcard/Music/anthem.mp3")))
                .putExtra("com.dorvatec.footballfan.Type", 10);
        OverviewOutgoingMedia activity = Robolectric.buildActivity(OverviewOutgoingMedia.class, intent).setup().get();
        EmojiEditText input = activity.findViewById(R.id.input);
        View emojiButton = activity.findViewById(R.id.emojiButton);
        ViewGroup root = activity.findViewById(R.id.main_activity_root_view);
        GridView panel = (GridView) root.getChildAt(root.getChildCount() - 1);
        input.setText("Goal!");
        input.setSelection(4);

        emojiButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first cell holds the first of the faces, U+1F600.
        TextView cell = (TextView) panel.getChildAt(0);
        assertEquals("\uD83D\uDE00", cell.getText().toString());
        panel.performItemClick(cell, 0, panel.getItemIdAtPosition(0));

        assertEquals("Goal\uD83D\uDE00!", input.getText().toString());
        emojiButton.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
