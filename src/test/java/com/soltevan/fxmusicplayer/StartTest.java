/*
 * Starts the app through AppStarter, which resets app state, seeds the media store from a folder,
 * grants the runtime permissions and creates the services the app asks for. The first test then
 * checks the song list, the running service and the dialog. The second test starts once more with
 * the storage and phone-state permissions denied, so the list stays empty until the permission
 * result arrives.
 */
package com.soltevan.fxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.device.AppStarter;
import com.soltevan.fxmusicplayer.device.ShadowMediaScanner;
import com.soltevan.fxmusicplayer.device.ShadowServiceStarter;
import com.soltevan.fxmusicplayer.service.SongService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app starts on a folder of songs, lists them, and asks for consent and permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class StartTest {

    @Test
    public void startListsTheSeededSongs() {
        // AppStarter.start runs setup and then idles the main looper, so by get() the activity is
        // resumed and any services it started have been created.
        final MainActivity activity = AppStarter.start(new File("samples/music")).get();

        final ListView list = activity.findViewById(R.id.songList);
        final ListAdapter adapter = list.getAdapter();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated with a null convert view, so every title comes from a freshly
            // built row.
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txtMediaTitle)).getText().toString());
        }
        assertEquals(4, titles.size());
        assertTrue(titles.toString(), titles.containsAll(List.of("Morning A", "Evening E", "Deep C", "Bell G")));
        // service returns null unless deliverServices took the start request and built the
        // service, so this shows SongService was asked for during start.
        assertTrue(AppStarter.service(SongService.class) != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConsentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void grantingThePermissionsAskedForLoadsTheSongsAndPlaylists() {
        // This call only resets state and seeds the media store; its activity is left aside and a
        // new one is built below.
        AppStarter.start(new File("samples/music"));
        final String[] storage = { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };
        // Denying comes after AppStarter.start granted these, so the activity built next sees them
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStarter.idle();
        final ListView list = activity.findViewById(R.id.songList);
        assertNull(list.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Each result is 0, which is PackageManager.PERMISSION_GRANTED, and the shadow grant above
        // comes first so any recheck in the activity agrees.
        activity.onRequestPermissionsResult(101, storage, new int[] { 0, 0, 0 });
        AppStarter.idle();
        assertEquals(4, list.getAdapter().getCount());
        assertNotNull(activity.playlistAdapter);
    }
}
