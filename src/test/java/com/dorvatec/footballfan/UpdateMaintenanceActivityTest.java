package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvatec.footballfan.service.UpdateMaintenance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class UpdateMaintenanceActivityTest {

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void everyStartGoesToTheServersMessageUntilItIsBackToNormal() throws Exception {
        Intent screen = start("{\"main\":true,\"mainmsg\":\"Closed until the final whistle\"}");
        UpdateMaintenanceActivity maintenance = Robolectric.buildActivity(UpdateMaintenanceActivity.class, screen).setup().get();
        assertEquals("Closed until the final whistle", ((TextView) maintenance.findViewById(R.id.label_message)).getText().toString());
        assertEquals(View.GONE, maintenance.findViewById(R.id.label_update).getVisibility());

        screen = start("{\"manupdate\":true,\"manver\":5,\"manmsg\":\"Version 5 is out\"}");
        UpdateMaintenanceActivity update = Robolectric.buildActivity(UpdateMaintenanceActivity.class, screen).setup().get();
        assertEquals("Version 5 is out", ((TextView) update.findViewById(R.id.label_message)).getText().toString());
        update.findViewById(R.id.label_update).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.dorvatec.footballfan"), store.getData());

        // Not newer than the app's version 4: no forced update.
        screen = start("{\"manupdate\":true,\"manver\":4}");
        assertEquals(HelpVideoActivity.class.getName(), screen.getComponent().getClassName());
        screen = start(null);
        assertEquals(HelpVideoActivity.class.getName(), screen.getComponent().getClassName());
    }

    /**
     * Starts the app (StartupActivity) while the server's settings are the given ones (none: as
     * seeded), runs the ffconfig check it starts, and returns the one screen that the start opens.
     */
    private Intent start(String settings) throws Exception {
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (UpdateMaintenance.class.getName().equals(service.getComponent().getClassName())) {
                File file = new File("stubs/server/data/settings.json");
                if (settings != null) {
                    Files.write(file.toPath(), settings.getBytes(StandardCharsets.UTF_8));
                }
                try {
                    Robolectric.buildIntentService(UpdateMaintenance.class, service).create().handleIntent();
                } finally {
                    file.delete();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Set<String> opened = new TreeSet<>();
        Intent intent, last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            opened.add(intent.getComponent().getClassName());
            last = intent;
        }
        assertEquals(1, opened.size());
        return last;
    }
}
