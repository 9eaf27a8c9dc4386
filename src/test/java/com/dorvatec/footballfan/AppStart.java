package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start on its host: Robolectric creates FootBallFanApp from the manifest, this launches
 * StartupActivity as the launcher would, lets the app's own routing run, and writes a PNG of each
 * screen shown to target/screens/. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private final RunningServices services = new RunningServices();

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(StartupActivity.class, intent).setup();
        for (int n = 1; n <= 10; n++) {
            Activity activity = shown.get();
            System.out.println("Screen " + n + ": " + activity.getClass().getSimpleName());
            savePng(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
            services.startAll();
            // The app routes on the main looper (the router waits 3 s after the splash resumes).
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // As the system would: the shown screen pauses, the started one comes up, the old one stops.
            shown.pause();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            shown.stop();
            if (activity.isFinishing() || (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                shown.destroy();
            }
            shown = started;
        }
    }

    private static void savePng(Activity activity, File file) throws Exception {
        shadowOf(getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
