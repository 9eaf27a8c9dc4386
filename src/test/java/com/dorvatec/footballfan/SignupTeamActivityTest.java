package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static com.dorvatec.footballfan.OnboardingSteps.nextStartedActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.service.UpdateMaintenance;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.xmpp.XmppManager;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Job 4: registering with a primary team, three followed teams and an avatar from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTeamActivityTest {

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void registersTeamsAndAvatarAndQueuesTheTeamsBanterRooms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String number = OnboardingSteps.newMobile();
        String username = "+44" + number;
        OnboardingSteps.signUp(number);
        // The team catalogue, as the start syncs it.
        Robolectric.buildIntentService(UpdateMaintenance.class, new Intent(app, UpdateMaintenance.class))
                .create().startCommand(0, 1);
        assertTrue(ServerAccounts.waitFor(() -> DatabaseHelper.getInstance(app).hasTeams()));
        // The screen OTPChoiceActivity opens once the number is verified.
        AppPreferences.setOtpVerified(app, true);
        SignupTeamActivity teams = Robolectric.buildActivity(SignupTeamActivity.class,
                new Intent(app, SignupTeamActivity.class).putExtra("isfrom_mobile_activity", true)).setup().get();

        // No primary team: the screen asks for one, and there is no Done to send with.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, teams.findViewById(R.id.addprimaryteam).getVisibility());
        assertFalse(doneShown(teams));

        pickTeam(teams, R.id.primaryteam, "England", "Northbridge United");
        pickTeam(teams, R.id.followed1, "England", "Kingsport City");
        pickTeam(teams, R.id.followed2, "Spain", "Real Solana");
        pickTeam(teams, R.id.followed3, "Germany", "FC Rheinstadt");
        assertEquals("Northbridge United", ((TextView) teams.findViewById(R.id.primaryteamname)).getText().toString());
        assertEquals("FC Rheinstadt", ((TextView) teams.findViewById(R.id.followed3title)).getText().toString());
        assertTrue(doneShown(teams));

        byte[] picture = pickAvatarFromGallery(teams);

        shadowOf(teams).clickMenuItem(R.id.action_menu_done);
        Intent main = nextStartedActivity(teams);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(AppPreferences.isAlreadyRegister(app));
        assertFalse(AppPreferences.getBanterNickname(app).isEmpty());

        // The banter rooms of the primary team are queued as invites.
        List<String> invited = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(teams).getNextStartedService()) != null) {
            if ("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED".equals(service.getAction())) {
                invited.add(service.getStringExtra("com.dorvatec.footballfan.From"));
            }
        }
        assertTrue(invited.toString(), invited.contains("northbridge-eastfield@rooms.chatserver.example"));

        // The server keeps the profile, and the own vCard links the uploaded avatar.
        XmppManager xmpp = XmppManager.getInstance(app);
        JSONObject profile = xmpp.sendApiRequest("getmyteam", new JSONObject().put("jid", username))
                .getJSONArray("responseData").getJSONObject(0);
        assertEquals(1, profile.getInt("primaryteam"));
        assertEquals(3, profile.getInt("followedteam1"));
        assertEquals(5, profile.getInt("followedteam2"));
        assertEquals(9, profile.getInt("followedteam3"));
        assertEquals(username, profile.getString("mobilewithcc"));
        String avatar = xmpp.getOwnVCard().getField("avatar");
        assertTrue(avatar, avatar.startsWith("http://api.example/api/"));
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    /** Whether the action bar shows Done. */
    private static boolean doneShown(Activity activity) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View done = activity.getWindow().getDecorView().findViewById(R.id.text1);
        return done != null && done.isShown() && "Done".equals(((TextView) done).getText().toString());
    }

    /** Taps the team card, then the category and the team in the app's pickers, and returns. */
    private static void pickTeam(SignupTeamActivity teams, int card, String category, String team) throws Exception {
        teams.findViewById(card).performClick();
        Intent categoryIntent = shadowOf(teams).getNextStartedActivity();
        TeamCategoryActivity categories = Robolectric.buildActivity(TeamCategoryActivity.class, categoryIntent).setup().get();
        clickRow((AdapterView<?>) categories.findViewById(R.id.listView), "categoryname", category);
        Intent searchIntent = shadowOf(categories).getNextStartedActivity();
        TeamSearchActivity search = Robolectric.buildActivity(TeamSearchActivity.class, searchIntent).setup().get();
        clickRow((AdapterView<?>) search.findViewById(R.id.grid_view_image_text), "teamname", team);
        shadowOf(categories).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        shadowOf(teams).receiveResult(categoryIntent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
    }

    /** Waits for the list's rows and taps the one whose column holds the value. */
    private static void clickRow(AdapterView<?> list, String column, String value) throws Exception {
        assertTrue(ServerAccounts.waitFor(() -> list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (value.equals(row.getString(row.getColumnIndex(column)))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + value);
    }

    /**
     * Edit avatar, gallery, the album, the picture, and the square crop (UCrop's own screen needs
     * its native library, so its result is given as it gives it: the cropped picture at the output
     * Uri, here the unchanged copy). Returns the picture's bytes.
     */
    private static byte[] pickAvatarFromGallery(SignupTeamActivity teams) throws Exception {
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "match.jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        GalleryProvider.picture = picture;
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        teams.findViewById(R.id.edit_avatar).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView options = (RecyclerView) sheet.findViewById(R.id.recyclerView);
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent galleryIntent = shadowOf(teams).getNextStartedActivity();
        WallPaperGalleryActivity gallery = Robolectric.buildActivity(WallPaperGalleryActivity.class, galleryIntent).setup().get();
        clickRow((AdapterView<?>) gallery.findViewById(R.id.gridView), "bucket_display_name", "Camera");
        Intent albumIntent = shadowOf(gallery).getNextStartedActivity();
        WallPaperGalleryChildActivity album = Robolectric.buildActivity(WallPaperGalleryChildActivity.class, albumIntent).setup().get();
        AdapterView<?> pictures = (AdapterView<?>) album.findViewById(R.id.gridView);
        assertTrue(ServerAccounts.waitFor(() -> pictures.getAdapter().getCount() == 1));
        pictures.performItemClick(null, 0, pictures.getAdapter().getItemId(0));
        Intent cropIntent = shadowOf(album).getNextStartedActivity();
        assertNotNull(teams.getPackageManager().resolveActivity(cropIntent, 0));
        Uri output = cropIntent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(album).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        shadowOf(gallery).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        shadowOf(teams).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(output.getPath(), AppPreferences.getAvatar(teams));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(output.getPath()).toPath()));
        return Files.readAllBytes(picture.toPath());
    }

    /** The device's media store, holding one picture in its Camera album. */
    public static class GalleryProvider extends ContentProvider {
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = new String[projection.length];
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                columns[i] = projection[i].replaceAll("(?i).* AS ", "");
                switch (columns[i]) {
                    case "_id": row[i] = 1; break;
                    case "bucket_id": row[i] = "camera"; break;
                    case "bucket_display_name": row[i] = "Camera"; break;
                    case "_data": row[i] = picture.getAbsolutePath(); break;
                    case "_display_name": row[i] = picture.getName(); break;
                    case "mime_type": row[i] = "image/jpeg"; break;
                    case "_size": row[i] = picture.length(); break;
                    case "count": row[i] = 1; break;
                    default: row[i] = 0;
                }
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
