package com.dorvatec.footballfan.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.MediaChat;
import com.dorvatec.footballfan.OverviewOutgoingMedia;
import com.dorvatec.footballfan.PhoneMediaProvider;
import com.dorvatec.footballfan.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    private MediaChat chat;

    @After
    public void tearDown() throws Exception {
        if (chat != null) chat.close();
    }

    @Test
    public void pdfFoundByThePickerIsSentWithItsTypeAndOpenedAtThePeer() throws Exception {
        chat = MediaChat.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's documents: a PDF, a text file and a photo (which is no document).
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File tickets = write(new File(documents, "tickets.pdf"), "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n");
        File notes = write(new File(documents, "notes.txt"), "Line-ups at 2pm\n");
        File photo = write(new File(documents, "photo.jpg"), "not a document");
        PhoneMediaProvider.add(chat.context.getContentResolver(), tickets, 0, "application/pdf", "Documents");
        PhoneMediaProvider.add(chat.context.getContentResolver(), notes, 0, "text/plain", "Documents");
        PhoneMediaProvider.add(chat.context.getContentResolver(), photo, 1, "image/jpeg", "Documents");

        // The picker, from the chat's attach sheet, lists the documents; with the filters cleared
        // none is left, and a "pdf" filter keeps the PDF.
        ChatActivity chatScreen = chat.openChat().get();
        chat.attach(chatScreen, 1);
        ShadowActivity.IntentForResult pick = shadowOf(chatScreen).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.recyclerView);
        assertTrue(chat.waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2));
        shadowOf(picker).clickMenuItem(R.id.action_file_filter);
        DialogFragment filter = filterDialog(picker);
        filter.getDialog().findViewById(R.id.btnClear).performClick();
        assertTrue(chat.waitFor(() -> found.getAdapter().getItemCount() == 0
                && picker.getFragmentManager().findFragmentByTag("filter") == null));
        shadowOf(picker).clickMenuItem(R.id.action_file_filter);
        filter = filterDialog(picker);
        ((EditText) filter.getDialog().findViewById(R.id.editAdd)).setText("pdf");
        filter.getDialog().findViewById(R.id.btnAdd).performClick();
        assertTrue(chat.waitFor(() -> found.getAdapter().getItemCount() == 1));
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        found.layout(0, 0, 1080, found.getMeasuredHeight());
        View row = found.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(tickets.getPath(), ((TextView) row.findViewById(R.id.txtPath)).getText().toString());
        row.performClick();
        shadowOf(chatScreen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Shown, and left by the up arrow: the phone's PDF stays.
        Intent shown = shadowOf(chatScreen).getNextStartedActivity();
        shadowOf(Robolectric.buildActivity(OverviewOutgoingMedia.class, shown).setup().get()).clickMenuItem(android.R.id.home);
        assertTrue(tickets.isFile());

        // Picked again, shown, then sent: Bob gets it as a PDF.
        chat.attach(chatScreen, 1);
        pick = shadowOf(chatScreen).getNextStartedActivityForResult();
        FilePickerActivity pickerAgain = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        RecyclerView again = (RecyclerView) pickerAgain.findViewById(R.id.recyclerView);
        assertTrue(chat.waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0));
        again.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        again.layout(0, 0, 1080, again.getMeasuredHeight());
        for (int i = 0; i < again.getAdapter().getItemCount(); i++) {
            View item = again.findViewHolderForAdapterPosition(i).itemView;
            if (tickets.getPath().equals(((TextView) item.findViewById(R.id.txtPath)).getText().toString())) {
                item.performClick();
            }
        }
        shadowOf(chatScreen).receiveResult(pick.intent, shadowOf(pickerAgain).getResultCode(), shadowOf(pickerAgain).getResultIntent());
        shown = shadowOf(chatScreen).getNextStartedActivity();
        OverviewOutgoingMedia outgoing = Robolectric.buildActivity(OverviewOutgoingMedia.class, shown).setup().get();
        assertEquals("Send document", outgoing.getSupportActionBar().getTitle().toString());
        ((EditText) outgoing.findViewById(R.id.input)).setText("Tickets for Saturday");
        outgoing.findViewById(R.id.send).performClick();
        Message sent = chat.awaitAtBob(m -> "document".equals(new JSONObject(m.getBody()).optString("type")));
        assertNotNull(sent);
        JSONObject body = new JSONObject(sent.getBody());
        assertEquals("Tickets for Saturday", body.getString("caption"));
        assertTrue(body.getString("value").endsWith(".pdf"));
        assertArrayEquals(Files.readAllBytes(tickets.toPath()), MediaChat.fetch(body.getString("value")));

        // Bob's app sends it back: the app downloads it as a PDF, and a tap opens it through FileOpener.
        String echoId = chat.echo(sent);
        File downloaded = chat.downloaded(echoId);
        assertTrue(downloaded.getName().endsWith(".pdf"));
        assertTrue(chat.waitFor(() -> downloaded.length() == tickets.length()));
        ListView messages = (ListView) chatScreen.findViewById(R.id.list);
        assertTrue(chat.waitFor(() -> messages.getAdapter().getCount() == 2));
        // The sender's own row opens the PDF as it was picked.
        messages.performItemClick(null, 0, 0);
        Intent own = shadowOf(chatScreen).getNextStartedActivity();
        assertArrayEquals(Files.readAllBytes(tickets.toPath()), Files.readAllBytes(new File(own.getData().getPath()).toPath()));
        messages.performItemClick(null, 1, 0);
        Intent viewer = shadowOf(chatScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(downloaded), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
    }

    private DialogFragment filterDialog(FilePickerActivity picker) throws Exception {
        assertTrue(chat.waitFor(() -> picker.getFragmentManager().findFragmentByTag("filter") != null
                && ((DialogFragment) picker.getFragmentManager().findFragmentByTag("filter")).getDialog() != null));
        return (DialogFragment) picker.getFragmentManager().findFragmentByTag("filter");
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }
}
