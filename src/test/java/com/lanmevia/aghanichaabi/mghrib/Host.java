package com.lanmevia.aghanichaabi.mghrib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Android host's part, which Robolectric leaves out, and no more: it creates the real
 * services, binds them, and hands every intent the app starts to the real service, whose worker
 * it then waits for. Songs play through Robolectric's MediaPlayer shadow, each lasting DURATION.
 */
final class Host {
    static final int DURATION = 10000;

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Service> services = new HashMap<>();
    final AudioService audio;
    final AudioCacheService cache;
    /**
     * The actions of the intents delivered, in order.
     */
    final List<String> delivered = new ArrayList<>();
    ActivityController<Audio49851> controller;
    /**
     * Robolectric lists bound intents among the started ones; these two the app only binds with.
     */
    private final Intent[] bindOnly = {
            new Intent("com.sampledev.aghanichaabi.mghrib.audio.action.START", null, app, AudioService.class),
            new Intent(app, AudioCacheService.class)};

    Host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audio = Robolectric.setupService(AudioService.class);
        cache = Robolectric.setupService(AudioCacheService.class);
        // The intents the app binds with; unbinding tells the connection nothing, as on a device.
        bindable(bindOnly[0], audio);
        bindable(new Intent(audio.getPlayAction(), null, app, AudioService.class), audio);
        bindable(bindOnly[1], cache);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    private void bindable(Intent intent, Service service) {
        services.put(service.getClass().getName(), service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /**
     * Delivers the started intents, and the broadcasts and posted work they bring, until none is left.
     */
    void run() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            deliver(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void deliver(Intent intent) {
        if (intent.filterEquals(bindOnly[0]) || intent.filterEquals(bindOnly[1])) {
            return;
        }
        finish(send(intent));
    }

    /**
     * Hands the intent to its service without waiting for the service's worker.
     */
    Service send(Intent intent) {
        delivered.add(intent.getAction());
        final Service service = service(intent.getComponent().getClassName());
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /**
     * Waits until an IntentService's worker has handled all it was given.
     */
    static void finish(Service service) {
        if (service instanceof IntentService) {
            shadowOf(worker(service)).idle();
        }
    }

    /**
     * Launches the screen and lets its services answer.
     */
    Audio49851 start() {
        controller = Robolectric.buildActivity(Audio49851.class).setup();
        run();
        return controller.get();
    }

    /**
     * Leaves the screen for good.
     */
    void leave() {
        controller.pause().stop().destroy();
        run();
    }

    void click(Audio49851 activity, int viewId) {
        activity.findViewById(viewId).performClick();
        run();
    }

    void tap(Audio49851 activity, int row) {
        shadowOf(activity.getListView()).performItemClick(row);
        run();
    }

    void contextItem(Audio49851 activity, int group, int row) {
        final RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        run();
    }

    void menuItem(Audio49851 activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        run();
    }

    /**
     * Lets the given time pass on the main looper's clock.
     */
    void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        run();
    }

    static String text(Audio49851 activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    Service service(String className) {
        return services.computeIfAbsent(className, name -> {
            try {
                return Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static Looper worker(Service service) {
        try {
            final Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            return (Looper) looper.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
