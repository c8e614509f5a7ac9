/*
 * Drives the music player through Robolectric as a user would and checks what the song list, the
 * media store's playlists, the file browser and the song service show afterwards. Every test
 * starts the app with AppStarter.start, either on the samples/music library or on folders of
 * silent WAV files that the wav helper writes. The "hands" helpers click tabs, buttons, list rows
 * and row popup menus, then call AppStarter.idle so that work posted to the main looper has run
 * before the next assertion. Screens the app launches are built from the intent it started, using
 * next. The "sees" helpers read row titles, file-browser keys and media-store rows.
 */
package com.soltevan.fxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.controls.SortTabControl;
import com.soltevan.fxmusicplayer.device.AppStarter;
import com.soltevan.fxmusicplayer.device.ShadowMediaScanner;
import com.soltevan.fxmusicplayer.device.ShadowServiceStarter;
import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.service.SongService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Search, sort tabs, playlists, share, open by VIEW, file browser, rescan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class ListJobsTest {

    @Test
    public void searchFiltersAndVoiceSearchPlaysFirstMatch() {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        // The list's rows are read through its adapter with rows, so the assertions see the titles
        // the adapter binds.
        final ListView list = a.findViewById(R.id.songList);
        final EditText box = a.findViewById(R.id.searchText);
        // 'ing' matches Evening E and Morning A but not Deep C or Bell G; idle lets the filtering
        // finish before the rows are read.
        box.setText("ing");
        AppStarter.idle();
        assertEquals(List.of("Evening E", "Morning A"), rows(list));
        // Narrowing the query to 'ing e' keeps Evening E and drops Morning A.
        box.setText("ing e");
        AppStarter.idle();
        assertEquals(List.of("Evening E"), rows(list));
        // Clicking clearSearchBtn here starts a speech-recognition activity for a result, and the
        // test answers it below.
        a.findViewById(R.id.clearSearchBtn).performClick();
        final Intent voice = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // Two candidates come back, and the assertions show that the first one, 'bell', becomes
        // the search text.
        shadowOf(a).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("bell", "ball"))));
        // The 150 ms idleFor runs delayed main-looper work posted after the result; after that,
        // the only match, Bell G, is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        AppStarter.idle();
        assertEquals("bell", box.getText().toString());
        assertEquals(List.of("Bell G"), rows(list));
        assertTrue(SongService.getCurrentPath().endsWith("Bell G.wav"));
        assertTrue(MainActivity.IsPlaying());
    }

    @Test
    public void sortTabsGroupAndOpenTheirTracks() {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        final ListView list = a.findViewById(R.id.songList);
        // A song row is inflated before the tab changes so it can be passed back as convertView
        // for a group row.
        final View songRow = list.getAdapter().getView(0, null, list);
        // Tab 1 lists two groups by name; a group row's title is that name.
        tab(1);
        assertEquals(List.of("Aurora Tones", "Harbor Bells"), rows(list));
        // A song's row reused for a group shows none of the song's details.
        assertEquals("", ((TextView) list.getAdapter().getView(0, songRow, list).findViewById(R.id.txtMediaSubTitle)).getText().toString());
        // Opening the second group, Harbor Bells, lists its one track.
        tap(list, 1);
        assertEquals(List.of("Bell G"), rows(list));
        // Tab 3 lists three groups; opening the second, Sine Studies, lists its two tracks.
        tab(3);
        assertEquals(List.of("Low Notes", "Sine Studies", "Chimes"), rows(list));
        tap(list, 1);
        assertEquals(List.of("Evening E", "Morning A"), rows(list));
        // Tab 0 lists all four songs again, in the adapter's order.
        tab(0);
        assertEquals(List.of("Deep C", "Evening E", "Morning A", "Bell G"), rows(list));
        // Searching the albums, then opening the one found, lists its tracks.
        tab(3);
        ((EditText) a.findViewById(R.id.searchText)).setText("evening");
        AppStarter.idle();
        assertEquals(List.of("Sine Studies"), rows(list));
        tap(list, 0);
        assertEquals(List.of("Evening E", "Morning A"), rows(list));
        // Tab 4 hides the song list, shows the file-browser list and marks that tab selected.
        tab(4);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.filelistview).getVisibility());
        assertTrue(SortTabControl.instance.getChildAt(4).isSelected());
    }

    @Test
    public void playlistsAreCreatedEditedAndPlayed() throws Exception {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        final ListView list = a.findViewById(R.id.songList);
        // Create "Mix" from a song's "add to playlist": the picker's create button, a name, save; it gets the songs in view.
        ((EditText) a.findViewById(R.id.searchText)).setText("ing");
        AppStarter.idle();
        // The first visible song's menu opens the playlist picker, and create makes and names the
        // new playlist.
        menu(list, 0, R.id.menu_add_to_playlist);
        create(next(a, PlaylistActivity.class), "Mix");
        // store gives 'name: titles' for each playlist, so one string checks both the membership
        // and the play order.
        assertEquals(List.of("Mix"), rows(list));
        assertEquals("Mix: Evening E, Morning A", store(a));
        // Edit: check songs, add them; a second edit adds only its own checks.
        addChecked(a, list, 3);
        addChecked(a, list, 0);
        assertEquals("Mix: Evening E, Morning A, Bell G, Deep C", store(a));
        // Opening Mix lists its four tracks in play order.
        tap(list, 0);
        assertEquals(List.of("Evening E", "Morning A", "Bell G", "Deep C"), rows(list));
        // Move down on row 0 swaps the first two tracks and move up on row 3 swaps the last two,
        // so E, M, B, D becomes M, E, D, B.
        menu(list, 0, R.id.menu_move_down);
        menu(list, 3, R.id.menu_move_up);
        assertEquals("Mix: Morning A, Evening E, Deep C, Bell G", store(a));
        // Organize on row 0 (Morning A) opens PlayOrderActivity; the result shows that picker
        // value 2 puts the track at zero-based index 2.
        menu(list, 0, R.id.action_organize);
        final PlayOrderActivity order = next(a, PlayOrderActivity.class);
        ((NumberPicker) order.findViewById(R.id.position_picker)).setValue(2);
        order.findViewById(R.id.okButton).performClick();
        AppStarter.idle();
        assertEquals("Mix: Evening E, Deep C, Morning A, Bell G", store(a));
        assertEquals(List.of("Evening E", "Deep C", "Morning A", "Bell G"), rows(list));
        // Remove, then move: the move acts on the tracks that are left.
        menu(list, 1, R.id.menu_remove);
        menu(list, 2, R.id.menu_move_up);
        assertEquals("Mix: Evening E, Bell G, Morning A", store(a));
        // Play it from the playlists list, then remove a checked track in its panel.
        playlists(a);
        menu(list, 0, R.id.action_play);
        assertEquals(View.VISIBLE, a.findViewById(R.id.playlistDetailPanel).getVisibility());
        // Row 1 of the detail panel is Bell G, and tapping it plays that file.
        tap(list, 1);
        assertTrue(SongService.getCurrentPath().endsWith("Bell G.wav"));
        assertTrue(MainActivity.IsPlaying());
        // Checking row 0 (Evening E) and removing it leaves two tracks in the store, and the
        // Mix.m3u file under AppState.playlistFolder has two lines.
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox).performClick();
        a.findViewById(R.id.removeFromPlaylistButton).performClick();
        AppStarter.idle();
        assertEquals("Mix: Bell G, Morning A", store(a));
        assertEquals(2, Files.readAllLines(new File(AppState.playlistFolder + "Mix.m3u").toPath()).size());
        playlists(a);
        // Removing the only playlist makes store return an empty string, since it joins no
        // entries.
        menu(list, 0, R.id.action_remove);
        assertEquals("", store(a));
    }

    @Test
    public void addAllAndCheckAllFillAPlaylist() {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        final ListView list = a.findViewById(R.id.songList);
        // An artist's "add all" into a new playlist, then an album's into it from the picker.
        tab(1);
        // On tab 1, row 1 is Harbor Bells, and its add-all puts Bell G into the new playlist
        // Bells.
        menu(list, 1, R.id.menu_add_all);
        create(next(a, PlaylistActivity.class), "Bells");
        assertEquals("Bells: Bell G", store(a));
        tab(3);
        ((EditText) a.findViewById(R.id.searchText)).setText("evening");
        AppStarter.idle();
        // All-tracks on the one album found opens the picker; tapping its row 0, Bells, appends
        // that album's two tracks.
        menu(list, 0, R.id.menu_all_tracks);
        tap(next(a, PlaylistActivity.class).findViewById(R.id.list_view), 0);
        assertEquals("Bells: Bell G, Evening E, Morning A", store(a));
        // A song's "add to playlist" then adds the songs in view, not those.
        tab(0);
        ((EditText) a.findViewById(R.id.searchText)).setText("deep");
        AppStarter.idle();
        // This song row is kept so the edit panel can reuse it as convertView.
        final View row = list.getAdapter().getView(0, null, list);
        // With the search 'deep', only Deep C is in view, so only Deep C is appended.
        menu(list, 0, R.id.menu_add_to_playlist);
        tap(next(a, PlaylistActivity.class).findViewById(R.id.list_view), 0);
        assertEquals("Bells: Bell G, Evening E, Morning A, Deep C", store(a));
        // Check all in the edit panel, then add; a row reused there shows its checkbox.
        playlists(a);
        menu(list, 0, R.id.menu_edit_playlist);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, row, list).findViewById(R.id.checkBox).getVisibility());
        // The four songs are appended in the panel's order, Deep C, Evening E, Morning A, Bell G,
        // and copies already in the playlist are kept.
        click(a, R.id.fastForwardBtn);
        click(a, R.id.openPlaylistButton);
        assertEquals("Bells: Bell G, Evening E, Morning A, Deep C, Deep C, Evening E, Morning A, Bell G", store(a));
        // Of two copies of a song, the one asked for moves.
        playlists(a);
        // After Bells opens, row 5 is the second Evening E; moving it up swaps it with the Deep C
        // at row 4, and the first Evening E at row 1 stays put.
        tap(list, 0);
        menu(list, 5, R.id.menu_move_up);
        assertEquals("Bells: Bell G, Evening E, Morning A, Deep C, Evening E, Deep C, Morning A, Bell G", store(a));
    }

    @Test
    public void shareSendsTheTrackFile() {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        // Row 3 of the unfiltered list is Bell G; share wraps an ACTION_SEND of its file URI in a
        // chooser.
        menu(a.findViewById(R.id.songList), 3, R.id.menu_share);
        final Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        // Absolute files are compared so that the relative samples path and the URI's path resolve
        // alike.
        assertTrue(new File(stream.getPath()).getAbsoluteFile().equals(
                new File("samples/music/Harbor Bells/Chimes/Bell G.wav").getAbsoluteFile()));
    }

    @Test
    public void knownFileByViewIntentPlaysAtOnce() throws Exception {
        // A temporary library holds two tracks in Artist/Album, and the VIEW intent names the
        // second one.
        final File dir = Files.createTempDirectory("music").toFile();
        wav(new File(dir, "Artist/Album"), "First.wav");
        final File known = wav(new File(dir, "Artist/Album"), "Second.wav");
        AppStarter.start(dir, new Intent(Intent.ACTION_VIEW, Uri.fromFile(known)));
        assertEquals(known.getAbsolutePath(), SongService.getCurrentPath());
        assertTrue(MainActivity.IsPlaying());
    }

    @Test
    public void unknownFileByViewIntentIsScannedThenPlays() throws Exception {
        // The file lies outside the library being started; the player plays it and the song list
        // gains its title without the extension.
        final File unknown = wav(Files.createTempDirectory("elsewhere").toFile(), "Fresh Tone.wav");
        final MainActivity a = AppStarter.start(new File("samples/music"),
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(unknown))).get();
        assertEquals(unknown.getAbsolutePath(), SongService.getCurrentPath());
        assertTrue(MainActivity.IsPlaying());
        assertTrue(rows(a.findViewById(R.id.songList)).contains("Fresh Tone"));
    }

    @Test
    public void fileBrowserNavigatesAndPlaysAFile() throws Exception {
        // Starting with the storage root as the library makes it the browser's first folder.
        final File home = Environment.getExternalStorageDirectory();
        wav(new File(home, "Aurora/Sines"), "Tone A.wav");
        final File tone = wav(new File(home, "Aurora/Sines"), "Tone B.wav");
        wav(new File(home, "Harbor/Chimes"), "Bell.wav");
        final MainActivity a = AppStarter.start(home).get();
        final ListView files = a.findViewById(R.id.filelistview);
        final TextView path = a.findViewById(R.id.list_title);
        tab(4);
        assertEquals(home.getAbsolutePath(), path.getText().toString());
        // Rows 0 and 1 are '/' and '../', followed by the folder's entries; names reads each row's
        // 'key'.
        assertEquals(List.of("/", "../", "Aurora", "Harbor"), names(files));
        // Row 3 opens Harbor, then row 2 opens its only subfolder, Chimes.
        tap(files, 3);
        tap(files, 2);
        assertEquals(new File(home, "Harbor/Chimes").getPath(), path.getText().toString());
        assertEquals(List.of("/", "../", "Bell.wav"), names(files));
        // The folder is emptied meanwhile: up shows the parent with only its two rows.
        new File(home, "Harbor/Chimes/Bell.wav").delete();
        new File(home, "Harbor/Chimes").delete();
        click(a, R.id.up_button);
        assertEquals(new File(home, "Harbor").getPath(), path.getText().toString());
        // The emptied Harbor shows only the '/' and '../' rows.
        assertEquals(2, files.getCount());
        click(a, R.id.storage_button);
        // The test only checks that storage_button leaves the home path.
        assertFalse(home.getAbsolutePath().equals(path.getText().toString()));
        click(a, R.id.home_button);
        assertEquals(home.getAbsolutePath(), path.getText().toString());
        // Row 2 is Aurora, and inside it row 2 is Sines.
        tap(files, 2);
        tap(files, 2);
        assertEquals(List.of("/", "../", "Tone A.wav", "Tone B.wav"), names(files));
        // Tapping Tone B plays it and switches back to the song list, which now holds that
        // folder's two tracks.
        tap(files, 3);
        assertEquals(tone.getAbsolutePath(), SongService.getCurrentPath());
        assertTrue(MainActivity.IsPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.songList).getVisibility());
        assertEquals(List.of("Tone A", "Tone B"), rows(a.findViewById(R.id.songList)));
        // Row 0 of that list plays Tone A from the same folder.
        tap(a.findViewById(R.id.songList), 0);
        assertEquals(new File(home, "Aurora/Sines/Tone A.wav").getAbsolutePath(), SongService.getCurrentPath());
    }

    @Test
    public void rescanAddsStorageFilesToTheMediaStore() throws Exception {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        // The file lies under external storage but is not yet in the media store, so the count
        // starts at 0.
        final File fresh = wav(new File(Environment.getExternalStorageDirectory(), "New"), "Fresh Tone.wav");
        assertEquals(0, count(a, fresh));
        // Child 6 of the SocialMediaButtons view starts the rescan; find walks the view tree to
        // reach it.
        find(a.getWindow().getDecorView(), SocialMediaButtons.class).getChildAt(6).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The loop polls up to 250 times at 20 ms, about 5 s, and runs the looper each round so
        // the scan's completion can close the dialog.
        for (int i = 0; i < 250 && progress.isShowing(); i++) {
            Thread.sleep(20);
            AppStarter.idle();
        }
        assertFalse(progress.isShowing());
        assertEquals(1, count(a, fresh));
    }

    // ---- the user's hands ----

    private static void tab(int i) {
        // The tabs are children of SortTabControl.instance, indexed from 0.
        SortTabControl.instance.getChildAt(i).performClick();
        AppStarter.idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppStarter.idle();
    }

    private static void tap(ListView list, int i) {
        // A fresh row view serves as the clicked view, and both position and id are the index.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppStarter.idle();
    }

    private static void menu(ListView list, int row, int item) {
        // The row's menu icon opens its popup; the popup's listener is then called with the item
        // directly, as a tap on it would.
        list.getAdapter().getView(row, null, list).findViewById(R.id.imgMediaMenu).performClick();
        final PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppStarter.idle();
    }

    /** The picker's create button, a name, save. */
    private static void create(PlaylistActivity picker, String name) {
        picker.findViewById(R.id.createButton).performClick();
        // The picker started PlaylistCreateActivity, and next builds it from that intent.
        final PlaylistCreateActivity create = next(picker, PlaylistCreateActivity.class);
        ((EditText) create.findViewById(R.id.playlist_name_input)).setText(name);
        create.findViewById(R.id.save_playlist_button).performClick();
        AppStarter.idle();
        // isFinishing shows that saving closed the create screen.
        assertTrue(create.isFinishing());
    }

    /** The playlists' row menu "edit": checks the rows, then the panel's add button. */
    private static void addChecked(MainActivity a, ListView list, int... rows) {
        menu(list, 0, R.id.menu_edit_playlist);
        // Each check clicks the checkbox of a freshly built row view for that position.
        for (int r : rows) list.getAdapter().getView(r, null, list).findViewById(R.id.checkBox).performClick();
        click(a, R.id.openPlaylistButton);
    }

    /** Back to the playlists list, as after adding songs. */
    private static void playlists(MainActivity a) {
        // The reload comes first so the mode switch shows the playlists as they are now stored.
        a.reloadPlaylists();
        a.setCurrentMode(com.soltevan.fxmusicplayer.adapter.ListMode.PLAYLISTS);
        AppStarter.idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent that from last started and runs its target through Robolectric's setup
        // lifecycle.
        final T t = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
        AppStarter.idle();
        return t;
    }

    // ---- what the user sees ----

    private static List<String> rows(ListView list) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built, so the titles are the text the adapter binds.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtMediaTitle)).getText().toString());
        }
        return titles;
    }

    private static List<String> names(ListView list) {
        final List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // File-browser items are maps, and the name shown is stored under 'key'.
            out.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("key")));
        }
        return out;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Searches depth first in child order, returning the first match or null when there is
        // none.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    /** The playlists in the media store, each as "name: title, title" in play order. */
    private static String store(Activity a) {
        final List<String> out = new ArrayList<>();
        // The outer cursor gives one row per playlist; the inner one gives that playlist's members
        // sorted by play_order.
        try (Cursor c = a.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                final List<String> titles = new ArrayList<>();
                try (Cursor m = a.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                        c.getLong(c.getColumnIndex("_id"))), null, null, null, "play_order")) {
                    while (m.moveToNext()) titles.add(m.getString(m.getColumnIndex("title")));
                }
                out.add(c.getString(c.getColumnIndex("name")) + ": " + String.join(", ", titles));
            }
        }
        // With no playlists, this returns an empty string.
        return String.join("; ", out);
    }

    private static int count(Activity a, File f) {
        // Counts media-store audio rows whose DATA column equals the file's absolute path.
        try (Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[] { f.getAbsolutePath() }, null)) {
            return c.getCount();
        }
    }

    /** A 60 s silent mono WAV (8 kHz, 16 bit), long enough not to end during a test. */
    private static File wav(File dir, String name) throws Exception {
        dir.mkdirs();
        // 8000 samples/s × 2 bytes × 60 s = 960000 data bytes, which follow the 44-byte header.
        final int data = 8000 * 2 * 60;
        final ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF header: chunk size 36 + data (the file length minus 8), PCM format 1, one channel,
        // 8000 Hz, byte rate 16000 = 8000 × 2, block align 2, 16 bits; the samples stay zero.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        final File f = new File(dir, name);
        Files.write(f.toPath(), b.array());
        // The file is deleted when the JVM exits.
        f.deleteOnExit();
        return f;
    }
}
