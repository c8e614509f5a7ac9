/*
 * Plays tracks through the running app and checks the song service, the main and player screens,
 * the notification, media keys and rotation. The reset and stop methods clear the static playback
 * state in AppState and PlaybackActions before and after each test, and stop also calls
 * MainActivity.Cleanup. startAndTap writes four silent tracks, starts the app on them and taps a
 * row. Later actions go through click, seek, clickNotification or pressMediaKey, and most of them
 * end with settle. Assertions read the service's current path and MainActivity's static playing
 * state and position.
 */
package com.soltevan.fxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;
import com.soltevan.fxmusicplayer.device.AppStarter;
import com.soltevan.fxmusicplayer.device.ShadowMediaScanner;
import com.soltevan.fxmusicplayer.device.ShadowServiceStarter;
import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.receiver.NotificationBroadcast;
import com.soltevan.fxmusicplayer.service.SongService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Play a song, the transport buttons, the notification and media keys, rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class PlaybackJobsTest {

    // Set by startAndTap; the helpers use it as context and as the activity whose started intents
    // are read.
    private MainActivity main;

    /** The app keeps its playback state in statics, which outlive a test. */
    @Before
    public void reset() {
        // playlist refers to the same empty list as songs.
        AppState.songs = new ArrayList<>();
        AppState.playlist = AppState.songs;
        AppState.currentIndex = 0;
        AppState.paused = true;
        // The chained assignment clears all three flags at once.
        PlaybackActions.playing = PlaybackActions.repeat = PlaybackActions.shuffle = false;
    }

    /** Leaves no song list and no playing track to the tests that run next. */
    @After
    public void stop() {
        reset();
        MainActivity.Cleanup();
    }

    /** Tide Band/Night Songs/{Alpha,Beta,Gamma,Omega}.wav: silent 8 kHz tracks of 40 s, long enough to outlast a slow run. */
    private static File music() throws Exception {
        // A fixed path under the temp dir, so reruns overwrite the same files.
        final File album = new File(System.getProperty("java.io.tmpdir"), "playback-jobs/Tide Band/Night Songs");
        album.mkdirs();
        for (String title : new String[] { "Alpha", "Beta", "Gamma", "Omega" }) {
            // 320000 data bytes at 8000 bytes/s (8 kHz, 8-bit mono) is 40 s, the 00:40 the player
            // shows.
            final byte[] wav = new byte[44 + 320000];
            // The RIFF size is the file length minus 8; byte rate 8000, block align 1, 8 bits per
            // sample.
            ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(wav.length - 8)
                    .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
                    .putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(320000);
            try (FileOutputStream out = new FileOutputStream(new File(album, title + ".wav"))) {
                out.write(wav);
            }
        }
        // Returns the folder two levels up, so the library root holds Tide Band/Night Songs.
        return album.getParentFile().getParentFile();
    }

    /** Starts the app and taps the song list's row. */
    private void startAndTap(int row) throws Exception {
        main = AppStarter.start(music()).get();
        final ListView list = main.findViewById(R.id.songList);
        // Rows run Alpha, Beta, Gamma, Omega, as row 1 playing Beta.wav shows.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
    }

    /** Runs the main looper, also after the play task's own thread and the screens' 10 ms button refresh. */
    private static void settle() throws InterruptedException {
        AppStarter.idle();
        // Idling the looper does not wait for another thread, so real time passes first; idleFor
        // then moves looper time 20 ms ahead for delayed posts.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        AppStarter.idle();
    }

    private void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    private static String playing() {
        // Only the file name is returned, so assertions don't depend on the temp path.
        return new File(SongService.getCurrentPath()).getName();
    }

    /** Taps the bar (which arms seeking) and touches it at a fraction of its width. */
    private static void seek(View bar, float fraction) {
        bar.performClick();
        final long t = SystemClock.uptimeMillis();
        // x is a fraction of the bar's width; on a 40 s track, 0.5 gives about 20000 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, 1, 0));
    }

    private AudioPlayerActivity openPlayer() throws InterruptedException {
        // Tapping a song has started AudioPlayerActivity, which is built here from that intent.
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        final AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        settle();
        return player;
    }

    /** Clicks a button of the service's notification, laid out as the status bar does. */
    private void clickNotification(int id) throws InterruptedException {
        final SongService service = AppStarter.service(SongService.class);
        // bigContentView is inflated into a throwaway parent so that its buttons can be clicked.
        final View view = shadowOf(service).getLastForegroundNotification().bigContentView.apply(main, new FrameLayout(main));
        view.findViewById(id).performClick();
        settle();
    }

    /** Sends a media key the way the system does: through the media-button intent the service registered. */
    private void pressMediaKey(int keyCode) throws Exception {
        final Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(main, NotificationBroadcast.class));
        // FLAG_NO_CREATE returns null unless a matching PendingIntent exists, so the assertion
        // checks that one was registered.
        final PendingIntent sent = PendingIntent.getBroadcast(main, 0, button, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(sent);
        // The fill-in intent adds the key event to the registered broadcast.
        sent.send(main, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        settle();
    }

    @Test
    public void tappingASongPlaysItOnThePlayerScreen() throws Exception {
        startAndTap(1);
        assertNotNull(AppStarter.service(SongService.class));
        assertEquals("Beta.wav", playing());
        assertTrue(MainActivity.IsPlaying());

        final AudioPlayerActivity player = openPlayer();
        assertEquals("Beta", ((TextView) player.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Tide Band - Night Songs", ((TextView) player.findViewById(R.id.textViewArtist)).getText().toString());
        // Snapshots are taken before 1.2 s passes, to show that the clock and the bar move.
        final String elapsed = player.currentTimeView.getText().toString();
        final int progress = player.progressBar.getProgress();
        Thread.sleep(1200);
        settle();
        assertEquals("00:40", player.totalTimeView.getText().toString());
        assertFalse(elapsed.equals(player.currentTimeView.getText().toString()));
        assertTrue(player.progressBar.getProgress() > progress);
        // The main screen's elapsed text matches the player's.
        assertEquals(player.currentTimeView.getText(), ((TextView) main.findViewById(R.id.elapsedTextView)).getText());
    }

    @Test
    public void transportOnTheMainAndPlayerScreens() throws Exception {
        startAndTap(0);
        // Main screen: each button shows the word for what it does (see main.xml).
        click(main, R.id.midPlayBtn);
        assertFalse(MainActivity.IsPlaying());
        assertEquals(View.VISIBLE, main.findViewById(R.id.midPauseBtn).getVisibility());
        click(main, R.id.midPauseBtn);
        assertTrue(MainActivity.IsPlaying());
        click(main, R.id.nextBtn);
        assertEquals("Beta.wav", playing());
        click(main, R.id.stopBtn);
        assertFalse(MainActivity.IsPlaying());
        // Stop also resets the position to 0.
        assertEquals(0, MainActivity.GetPositionMs());
        click(main, R.id.prevBtn);
        assertEquals("Alpha.wav", playing());
        assertTrue(MainActivity.IsPlaying());
        seek(main.findViewById(R.id.progressBar), 0.5f);
        // Half of 40 s, within 1 s.
        assertEquals(20000, MainActivity.GetPositionMs(), 1000);

        // At the end of a track the next one plays, once.
        seek(main.findViewById(R.id.progressBar), 0.99f);
        Thread.sleep(1500);
        settle();
        assertEquals("Beta.wav", playing());
        // currentIndex 1 shows a single step forward, not two.
        assertEquals(1, AppState.currentIndex);

        // Repeat (shuffleBtn, see main.xml): the track starts over.
        click(main, R.id.shuffleBtn);
        assertTrue(PlaybackActions.repeat);
        seek(main.findViewById(R.id.progressBar), 0.99f);
        Thread.sleep(1500);
        settle();
        assertEquals("Beta.wav", playing());
        // A position under 5 s means Beta started over rather than moving on.
        assertTrue(MainActivity.GetPositionMs() < 5000);
        // The player-screen checks below expect buttonShuffle to turn repeat on and buttonRepeat
        // to turn shuffle on from here.
        click(main, R.id.shuffleBtn);
        click(main, R.id.repeatBtn);
        assertTrue(PlaybackActions.shuffle);
        click(main, R.id.repeatBtn);

        // Player screen: the same actions.
        final AudioPlayerActivity player = openPlayer();
        click(player, R.id.buttonPlay);
        assertFalse(MainActivity.IsPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.buttonPause).getVisibility());
        click(player, R.id.buttonPause);
        assertTrue(MainActivity.IsPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.buttonPlay).getVisibility());
        click(player, R.id.buttonNext);
        // Next moves from Beta to Gamma, and stop followed by prev goes back to Beta.
        assertEquals("Gamma.wav", playing());
        click(player, R.id.buttonStop);
        assertFalse(MainActivity.IsPlaying());
        click(player, R.id.buttonPrev);
        assertEquals("Beta.wav", playing());
        assertEquals("Beta", ((TextView) player.findViewById(R.id.textViewTitle)).getText().toString());
        seek(player.progressBar, 0.25f);
        assertEquals(10000, MainActivity.GetPositionMs(), 1000);
        click(player, R.id.buttonShuffle);
        assertTrue(PlaybackActions.repeat);
        click(player, R.id.buttonRepeat);
        assertTrue(PlaybackActions.shuffle);

        // Shuffle over four songs reaches more than two of them (chance alone fails 16 presses below once in a million).
        final Set<String> shuffled = new HashSet<>();
        // The set collects the distinct file names played across sixteen presses.
        for (int i = 0; i < 16; i++) {
            click(player, R.id.buttonNext);
            shuffled.add(playing());
        }
        assertTrue(shuffled.toString(), shuffled.size() > 2);
    }

    @Test
    public void notificationButtonsAndMediaKeys() throws Exception {
        startAndTap(0);
        clickNotification(R.id.nPause);
        assertFalse(MainActivity.IsPlaying());
        // The track broadcast says so too.
        Intent meta = null;
        // Keeps the last metachanged broadcast sent so far.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.music.metachanged".equals(sent.getAction())) meta = sent;
        }
        assertFalse(meta.getBooleanExtra("playing", true));
        clickNotification(R.id.nPlay);
        assertTrue(MainActivity.IsPlaying());
        clickNotification(R.id.nNext);
        assertEquals("Beta.wav", playing());
        clickNotification(R.id.nClose);
        assertFalse(MainActivity.IsPlaying());
        // nClose stops playback and resets the position.
        assertEquals(0, MainActivity.GetPositionMs());
        clickNotification(R.id.nPrevious);
        assertEquals("Alpha.wav", playing());
        // Cleared so that the next check reads only the start caused by nExpand.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickNotification(R.id.nExpand);
        assertEquals(AudioPlayerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Each media key acts once, as the buttons do.
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Beta.wav", playing());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(MainActivity.IsPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(MainActivity.IsPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(MainActivity.IsPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Alpha.wav", playing());
    }

    @Test
    public void rotatingThePlayerScreenShowsTheLandscapeArt() throws Exception {
        startAndTap(2);
        final Intent intent = shadowOf(main).getNextStartedActivity();
        final ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        final AudioPlayerActivity before = player.get();
        // The qualifiers switch the orientation, and configurationChange delivers the change.
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange();
        // The instance is the same, so the activity takes the change itself, and its views show
        // the art for the new orientation.
        assertTrue(before == player.get());
        assertEquals(View.VISIBLE, before.findViewById(R.id.landscapeAlbumArt).getVisibility());
        assertEquals(View.GONE, before.findViewById(R.id.portraitAlbumArt).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        player.configurationChange();
        assertEquals(View.GONE, before.findViewById(R.id.landscapeAlbumArt).getVisibility());
        assertEquals(View.VISIBLE, before.findViewById(R.id.portraitAlbumArt).getVisibility());
    }
}
