package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.dorvatec.footballfan.camera.FanUpdateCameraActivity;
import com.dorvatec.footballfan.camera.PreviewActivity;
import com.dorvatec.footballfan.database.MessageTable;
import com.dorvatec.footballfan.database.MyTeamTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.document.FilePickerActivity;
import com.dorvatec.footballfan.model.FanUpdate;
import com.dorvatec.footballfan.model.NewsItem;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ProfileImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every screen of the manifest opens (create through resume) with the extras its callers put, for a
 * signed-in user and with no server to reach.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String TO = "447700900456@chat.service.example";
    private static final String ROOM = "fans@rooms.chatserver.example";
    // News and fan update titles travel base64-encoded, as the server sends them.
    private static final String TITLE = Base64.encodeToString("Derby day".getBytes(), Base64.NO_WRAP);

    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder failures = new StringBuilder();

    @Test
    public void everyScreenOpensWithItsCallersExtras() {
        AppPreferences.saveCredentials(context, "447700900123", "s3cret-pass");
        AppPreferences.setHelpVideo(context, true);
        AppPreferences.setMobileEntered(context, true);
        AppPreferences.setOtpVerified(context, true);
        AppPreferences.setPrimaryTeamFlag(context, true);
        AppPreferences.setPrimaryTeam(context, 1);
        AppPreferences.setMobileSaved(context, true);
        // The team list as UpdateMaintenance stores it, and a sent message of the open chat.
        context.getContentResolver().insert(ProviderContract.MyTeam.CONTENT_URI,
                MyTeamTable.myTeamFull(1, 1, "Reds", "", 1));
        context.getContentResolver().insert(ProviderContract.Message.CONTENT_URI, MessageTable.replyMessage(TO,
                "Hello", 1700000000000L, true, "m1", 0, 1, null, TO, 0, null, 0, null, null, null, null, 1));
        // The system binds ChatActivity to the running MessageService.
        MessageService service = Robolectric.setupService(MessageService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MessageService.class), service.onBind(null));

        FanUpdate update = new FanUpdate(2, 1, 5, 7, 1700000000000L, "447700900456", "", "Great goal",
                TITLE, "text", "What a match", "", false, 0, "", "Sam");
        NewsItem news = new NewsItem(1, 3, 2, 4, 9, 1700000000000L, "Match report", TITLE, "news",
                "Sports", "", "", false);

        open(AboutandHelpActivity.class);
        open(AccountActivity.class);
        open(AppInfoActivity.class);
        open(AudioListActivity.class);
        open(BlockAddUserActivity.class);
        open(BlockContactActivity.class);
        open(intent(BlockContactActivity.class).putExtra("ids", new long[]{1L}));
        open(intent(ChangePasswordActivity.class).putExtra("isfrom_mobile_activity", true));
        open(chat(ChatActivity.class, TO, 1).putExtra("com.dorvatec.footballfan.shareinfo", 1));
        open(chat(ChatActivity.class, ROOM, 4));
        open(chat(ChatActivity.class, ROOM, 2));
        open(ChatsSettingActivity.class);
        open(ContactActivity.class);
        open(CreateNewBanter.class);
        open(DataUsageActivity.class);
        open(DeleteMyAccountActivity.class);
        open(DeleteMyAccountConfirmationActivity.class);
        open(DeleteMyAccountFeedbackActivity.class);
        open(intent(EditFanUpdateActivity.class).putExtra("object", update));
        open(intent(FanUpdateDetailsActivity.class).putExtra("id", 7));
        open(FanUpdateGalleryActivity.class);
        open(intent(FanUpdateGalleryChildActivity.class).putExtra("bucket_id", "123"));
        open(intent(FanUpdatePlayViewActivity.class).putExtra("type", "image")
                .putExtra("value", "http://upload.service.example/files/a.jpg")
                .putExtra("thumblink", "http://upload.service.example/files/a_thumb.jpg").putExtra("caption", "Goal"));
        open(intent(FanUpdatePlayViewActivity.class).putExtra("type", "video")
                .putExtra("value", "http://upload.service.example/files/a.mp4")
                .putExtra("thumblink", "http://upload.service.example/files/a_thumb.jpg"));
        open(intent(ForgotActivity.class).putExtra("is_forgot_password", true));
        open(intent(ForwardFanUpdateActivity.class).putParcelableArrayListExtra("Data", new ArrayList<>()));
        open(intent(ForwardMessageActivity.class).putExtra("ids", new long[]{1L}));
        open(chat(GalleryActivity.class, TO, 1));
        open(chat(GalleryChildActivity.class, TO, 1).putExtra("albumid", "123"));
        open(chat(GalleryReviewActivity.class, TO, 1)
                .putExtra("images", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg")))
                .putExtra("title", "Sam").putExtra("toolbarColorId", R.color.header_color)
                .putExtra("toolbarTitleColor", ProfileImageUtils.ColorMode.WHITE).putExtra("selectedImgPos", 0)
                .putExtra("bgColor", ProfileImageUtils.ColorMode.WHITE));
        open(intent(GetStatusActivity.class).putExtra("status", "Up the Reds"));
        open(GroupAddUserActivity.class);
        open(intent(GroupUpdateUserActivity.class).putExtra("com.dorvatec.footballfan.To", ROOM)
                .putExtra("username", "447700900456"));
        open(HelpBanterActivity.class);
        open(intent(HelpVideoActivity.class).putExtra("isfrom_mobile_activity", true));
        open(MainActivity.class);
        open(intent(MainActivity.class).putExtra("id", "3"));
        open(intent(MediaGalleryActivity.class).putExtra("com.dorvatec.footballfan.To", TO));
        open(intent(MediaViewerActivity.class).putExtra("url", "http://upload.service.example/files/a.jpg")
                .putExtra("caption", "Goal"));
        open(intent(MessageInfoActivity.class).putExtra("com.dorvatec.footballfan.To", TO)
                .putExtra("com.dorvatec.footballfan.chattype", 1).putExtra("com.dorvatec.footballfan.messageid", "m1"));
        open(intent(MobileActivity.class).putExtra("isfrom_mobile_activity", true));
        open(intent(NavigationDrawerActivity.class).putExtra("id", "1"));
        open(NetworkUsageActivity.class);
        open(NewFanUpdateActivity.class);
        open(NewProfileActivity.class);
        open(intent(NewsCommentActivity.class).putExtra("id", 9).putExtra("title", TITLE).putExtra("position", 0));
        open(intent(NewsFeedDetailActivity.class).putExtra("position", 0).putExtra("object", news));
        open(NotificationActivity.class);
        open(intent(OTPActivity.class).putExtra("otp", "123456").putExtra("email", "fan@example.com"));
        open(intent(OTPChoiceActivity.class).putExtra("isfrom_mobile_activity", true));
        open(chat(OverviewOutgoingMedia.class, TO, 1)
                .putExtra("com.dorvatec.footballfan.fileuri", android.net.Uri.parse("file:///sdcard/DCIM/a.jpg"))
                .putExtra("com.dorvatec.footballfan.Type", 2));
        open(intent(PermissionActivity.class).putExtra("type", 4));
        open(PopupNotificationActivity.class);
        open(PrivacyActivity.class);
        open(ProfilePictureActivity.class);
        open(intent(SelectTeamActivity.class).putExtra("id", 1).putExtra("categoryName", "England"));
        open(SettingActivity.class);
        open(intent(SignupActivity.class).putExtra("isfrom_mobile_activity", true).putExtra("is_registered", true));
        open(intent(SignupTeamActivity.class).putExtra("isfrom_mobile_activity", true));
        open(intent(SignupTeamActivity.class).putExtra("isPrimaryTeamEmpty", true));
        open(SimChangeActivity.class);
        open(SolidColorActivity.class);
        open(TeamActivity.class);
        open(intent(TeamCategoryActivity.class).putExtra("value", 1).putExtra("isteamselection", true));
        open(intent(TeamCategoryActivity.class).putExtra("isAdmin", "filter").putExtra("value", 6));
        open(intent(TeamSearchActivity.class).putExtra("id", 1).putExtra("isteamselection", true)
                .putExtra("categoryName", "England"));
        open(TwoStepVerificationActivity.class);
        open(TwoStepVerificationAuthActivity.class);
        open(UpdateMaintenanceActivity.class);
        open(intent(UserActivity.class).putExtra("com.dorvatec.footballfan.To", TO)
                .putExtra("com.dorvatec.footballfan.chattype", 1));
        open(intent(UserProfileActivity.class).putExtra("com.dorvatec.footballfan.To", TO)
                .putExtra("com.dorvatec.footballfan.chattype", 1));
        open(intent(ViewCommentsActivity.class).putExtra("id", 7).putExtra("title", "Derby day").putExtra("position", 0));
        open(intent(ViewLikesActivity.class).putExtra("id", 7).putExtra("title", TITLE).putExtra("type", "FanUpdate"));
        open(intent(ViewLikesActivity.class).putExtra("id", 9).putExtra("title", TITLE).putExtra("type", "NewsFeed"));
        open(intent(ViewTeamListActivity.class).putExtra("id", 1).putExtra("categoryName", "England"));
        open(intent(WallPaperGalleryActivity.class).putExtra("activity", 1));
        open(intent(WallPaperGalleryChildActivity.class).putExtra("albumid", "123").putExtra("activity", 3)
                .putExtra("isfrom_mobile_activity", false));
        open(WallPaperLibraryActivity.class);
        open(WallpaperActivity.class);
        open(intent(WebviewActivity.class).putExtra("weburl", "http://site.example/faq.html").putExtra("websubject", "Help"));
        open(chat(FanUpdateCameraActivity.class, TO, 1));
        open(intent(FanUpdateCameraActivity.class).putExtra("com.dorvatec.footballfan.showmediaswitcher", false));
        open(chat(PreviewActivity.class, TO, 1).putExtra("file_path_arg", "/sdcard/DCIM/a.jpg")
                .putExtra("media_action_arg", 101).putExtra("show_crop", true));
        open(FilePickerActivity.class);

        assertEquals("", failures.toString());
    }

    private Intent intent(Class<? extends Activity> screen) {
        return new Intent(context, screen);
    }

    // The chat extras ChatActivity passes on (putChatExtras).
    private Intent chat(Class<? extends Activity> screen, String to, int chatType) {
        return intent(screen).putExtra("com.dorvatec.footballfan.To", to)
                .putExtra("com.dorvatec.footballfan.Nickname", "Sam")
                .putExtra("com.dorvatec.footballfan.chattype", chatType)
                .putExtra("com.dorvatec.footballfan.shareinfo", 1)
                .putExtra("com.dorvatec.footballfan.realtedteam", 1);
    }

    private void open(Class<? extends Activity> screen) {
        open(intent(screen));
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(screen, intent).setup();
        } catch (Throwable e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            failures.append(intent.getComponent().getShortClassName()).append(' ').append(intent.getExtras())
                    .append(":\n").append(trace.toString().split("\n\tat org.robolectric")[0]).append("\n\n");
        }
    }
}
