package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Job 6: the chat wallpaper from the chats settings: the default, none, a solid colour, a library
 * picture or a gallery picture (cropped square), stored and shown behind a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsSettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> service;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        ServerAccounts.reset();
    }

    @Test
    public void eachWallpaperChoiceIsStoredAndShownBehindTheChat() throws Exception {
        ServerAccounts.register(context);
        service = ServerAccounts.connect(context);
        // Screens that bind MessageService (ChatActivity) get the running one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MessageService.class), service.get().onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", "6")).setup().get();
        main.findViewById(R.id.chats).performClick();
        ActivityController<ChatsSettingActivity> settingsScreen = Robolectric.buildActivity(ChatsSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ChatsSettingActivity settings = settingsScreen.get();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class)
                .putExtra("com.dorvatec.footballfan.To", "bob@" + Fans.DOMAIN)
                .putExtra("com.dorvatec.footballfan.chattype", 1)).setup();

        // A solid colour: the first of the grid (white).
        Activity colours = pick(settings, 2);
        GridView grid = (GridView) colours.findViewById(R.id.color_grid);
        grid.performItemClick(null, 0, 0);
        assertTrue(colours.isFinishing());
        assertEquals(Color.WHITE, ((ColorDrawable) wallpaper(chat)).getColor());
        assertEquals("Solid colour", status(settingsScreen));

        // The fifth picture of the library.
        Activity library = pick(settings, 3);
        RecyclerView pictures = (RecyclerView) library.findViewById(R.id.wallpaper_list);
        layout(pictures);
        pictures.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv).performClick();
        assertTrue(library.isFinishing());
        assertEquals(ProfileImageUtils.wallpaperResIds[4].intValue(), shadowOf(wallpaper(chat)).getCreatedFromResId());
        assertEquals("Wallpaper library", status(settingsScreen));

        // None, then the default (the first library picture).
        pick(settings, 4);
        assertNull(wallpaper(chat));
        assertEquals("No wallpaper", status(settingsScreen));
        pick(settings, 0);
        assertEquals(ProfileImageUtils.wallpaperResIds[0].intValue(), shadowOf(wallpaper(chat)).getCreatedFromResId());
        assertEquals("Default", status(settingsScreen));

        // A picture of the gallery, cropped square (UCrop's screen needs its native library, so
        // its result is given as it gives it: the picture at the output Uri).
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "stand.jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        SignupTeamActivityTest.GalleryProvider.picture = picture;
        Robolectric.setupContentProvider(SignupTeamActivityTest.GalleryProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity gallery = pick(settings, 1);
        click((AdapterView<?>) gallery.findViewById(R.id.gridView));
        WallPaperGalleryChildActivity album = Robolectric.buildActivity(WallPaperGalleryChildActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        click((AdapterView<?>) album.findViewById(R.id.gridView));
        Intent crop = shadowOf(album).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(album).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        Intent back = shadowOf(album).getNextStartedActivity();
        assertEquals(ChatsSettingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, AppPreferences.getWallpaperType(context));
        assertEquals(output.getPath(), AppPreferences.getWallpaper(context));
        assertNotNull(wallpaper(chat));
    }

    /**
     * Picks the wallpaper type in the chats settings' dialog and runs WallpaperActivity as the
     * settings start it; returns the screen it opens, if any, otherwise hands its result back.
     */
    private static Activity pick(ChatsSettingActivity settings, int type) {
        settings.findViewById(R.id.wallpaper).performClick();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getChildAt(type), type, type);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        assertTrue(wallpaper.isFinishing());
        Intent next = shadowOf(wallpaper).getNextStartedActivity();
        if (next == null) {
            shadowOf(settings).receiveResult(intent, shadowOf(wallpaper).getResultCode(), shadowOf(wallpaper).getResultIntent());
            return null;
        }
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The wallpaper the chat shows when it comes to the front again. */
    private static Drawable wallpaper(ActivityController<ChatActivity> chat) {
        chat.pause().resume();
        return ((ImageView) chat.get().findViewById(R.id.wallpaper)).getDrawable();
    }

    /** The wallpaper line of the chats settings, as shown when they come to the front again. */
    private static String status(ActivityController<ChatsSettingActivity> settings) {
        settings.pause().resume();
        return ((TextView) settings.get().findViewById(R.id.wallpaper_status)).getText().toString();
    }

    /** Waits for the album or picture grid's first row and taps it. */
    private static void click(AdapterView<?> grid) throws Exception {
        assertTrue(ServerAccounts.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
