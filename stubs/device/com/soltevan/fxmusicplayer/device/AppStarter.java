/*
 * Stand-in for the phone's part in starting the app: the system's media store and scanner (see
 * MediaStoreProvider, ShadowMediaScanner), the runtime permission grant, and the activity manager
 * that creates and starts the services the app asks for and lists them as running. Robolectric
 * hosts the app but records service starts without creating the services.
 *
 * A test (with @Config(shadows = {ShadowMediaScanner.class, ShadowServiceStarter.class})):
 *   ActivityController<MainActivity> app = AppStarter.start(new File("samples/music"));
 *   ... click ...; AppStarter.idle();
 *   SongService service = AppStarter.service(SongService.class);
 */
package com.soltevan.fxmusicplayer.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.controls.PlaybackActions;
import com.soltevan.fxmusicplayer.media.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppStarter {

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "mp4", "m4a", "amr", "aif",
            "aiff", "flac", "ogg", "wma", "mid", "midi");

    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static int startId;
    private static MediaStoreProvider store;

    private AppStarter() {
    }

    /** Starts the app on a folder of audio files, as its launcher icon does. */
    public static ActivityController<MainActivity> start(File musicDir) {
        return start(musicDir, null);
    }

    /**
     * Registers the media store stand-in and seeds it from musicDir, grants the runtime
     * permissions, then creates MainActivity (PlayerApplication already runs) with the intent
     * (null: the launcher's) up to resumed and visible, and runs the main looper.
     */
    public static ActivityController<MainActivity> start(File musicDir, Intent intent) {
        running.clear();
        startId = 0;
        report();
        // A new process loads the engine afresh (no track, no effect values) and the app's state.
        MainActivity.Cleanup();
        AppState.songs = AppState.playlist = new ArrayList<>();
        AppState.currentIndex = 0;
        AppState.paused = true;
        PlaybackActions.playing = PlaybackActions.repeat = PlaybackActions.shuffle = false;
        final Application app = RuntimeEnvironment.getApplication();
        if (store != null) store.shutdown();
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        seed(app, musicDir);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Adds every audio file under dir to the media store, in name order. */
    public static void seed(Context context, File dir) {
        final File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            final String name = f.getName().toLowerCase();
            if (f.isDirectory()) seed(context, f);
            else if (AUDIO.contains(name.substring(name.lastIndexOf('.') + 1))) ShadowMediaScanner.scan(context, f);
        }
    }

    /** Runs the main looper's due tasks, creating and starting the services asked for meanwhile. */
    public static void idle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!deliverServices()) return;
        }
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        final ServiceController<? extends Service> c = running.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    /**
     * Creates (onCreate) each service asked for that isn't running and starts it (onStartCommand),
     * destroys those stopped, and reports the running ones to the activity manager. True when
     * anything changed.
     */
    static boolean deliverServices() {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean changed = false;
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            final String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = running.get(name);
            if (c == null) {
                c = Robolectric.buildService(serviceClass(name), intent).create();
                running.put(name, c);
                report();
            }
            c.withIntent(intent).startCommand(0, ++startId);
            changed = true;
        }
        while ((intent = app.getNextStoppedService()) != null) {
            final ServiceController<? extends Service> c = running.remove(intent.getComponent().getClassName());
            if (c != null) {
                report();
                c.destroy();
                changed = true;
            }
        }
        for (String name : new ArrayList<>(running.keySet())) {
            final ServiceController<? extends Service> c = running.get(name);
            if (shadowOf(c.get()).isStoppedBySelf()) {
                running.remove(name);
                report();
                c.destroy();
                changed = true;
            }
        }
        return changed;
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service class " + name, e);
        }
    }

    /** Lists the running services where ActivityManager.getRunningServices reads them. */
    private static void report() {
        final Application app = RuntimeEnvironment.getApplication();
        final List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running.keySet()) {
            final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            info.process = app.getPackageName();
            info.pid = Process.myPid();
            info.uid = Process.myUid();
            info.started = true;
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }
}
