package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test side: the services the app starts, run as the system runs them (Robolectric only records
 * the starts): each start goes to its service, created at its first start or once it has stopped
 * itself; an IntentService gets up to 10 s to finish its work.
 */
public final class RunningServices {
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    /** Hands every start the app has made since the last call to its service. */
    public void startAll() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("Service " + intent.getComponent().getShortClassName() + " " + intent.getAction());
            ServiceController<? extends Service> service = running.get(intent.getComponent().getClassName());
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create();
                running.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            for (int i = 0; i < 100 && service.get() instanceof IntentService && !shadowOf(service.get()).isStoppedBySelf(); i++) {
                Thread.sleep(100);
            }
        }
    }

    /** Runs the main looper and the started services until the condition holds; false after 30 s. */
    public boolean runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idle();
            startAll();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the app until it starts an activity, and returns its intent (null after 30 s). */
    public Intent nextActivity() throws Exception {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Whether the app has started the service since the last stopAll. */
    public boolean started(Class<? extends Service> cls) {
        return running.containsKey(cls.getName());
    }

    /** Stops the services, as the system does when the app's process ends. */
    public void stopAll() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        running.clear();
    }
}
