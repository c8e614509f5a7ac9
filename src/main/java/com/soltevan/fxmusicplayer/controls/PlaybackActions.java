/*
 * Keeps playback flags and moves the shared AppState.currentIndex, then posts a message obtained
 * from AppState.playHandler so its handler reads the index set just before. play, pause and stop
 * only flip the playing flag and pass a string resource to AppState.notifyHandler through
 * sendStatus. Next, random and previous change the index only when MediaUtils.isServiceRunning
 * finds SongService and playHandler is non-null.
 */
package com.soltevan.fxmusicplayer.controls;

import android.content.Context;
import android.util.Log;

import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.R;
import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.media.MediaUtils;
import com.soltevan.fxmusicplayer.service.SongService;

import java.util.Random;

/**
 * Handlers and methods relating to playback actions / controls.
 */
public final class PlaybackActions {

	public static boolean repeat  = false;

	public static boolean shuffle  = false;

	/**
	 * Set to true by playNext, playRandom and playPrevious even when no message is sent, including
	 * the early return in playPrevious.
	 */
	public static boolean playing  = false;

	/**
	 * Of play, pause and stop, only play sets playing; the other two clear it.
	 */
	public static void play(final Context context) {

		playing = true;

		sendStatus(context.getString(R.string.prevtitle));
	}

	public static void pause(final Context context) {

		playing = false;

		sendStatus(context.getString(R.string.nexttitle));
	}

	public static void stop(final Context context) {

		playing = false;

		sendStatus(context.getString(R.string.randomtitle));
	}

	/**
	 * Advances with wrap-around from last to first, only when the song service runs and
	 * playHandler exists; paused is cleared even for an empty playlist.
	 */
	public static void playNext(final Context context) {

		playing = true;

		final boolean serviceRunning = MediaUtils.isServiceRunning(SongService.class.getName(), context);

		if (serviceRunning) {

			if (AppState.playHandler != null) {

				// With an empty playlist the index stays put and no message is posted.
				if (AppState.playlist.size() > 0) {
					if (AppState.currentIndex < AppState.playlist.size() - 1) {
						AppState.currentIndex++;
						AppState.playHandler.sendMessage(AppState.playHandler.obtainMessage());
					} else {
						// Wrap case: with 3 tracks and index 2, the index becomes 0.
						AppState.currentIndex = 0;
						AppState.playHandler.sendMessage(AppState.playHandler.obtainMessage());
					}
				}

				AppState.paused = false;
			}
		}

	}

	public static void playRandom(final Context context) {

		playing = true;

		final int size = AppState.playlist.size();
		final int current = AppState.currentIndex;

		final Random random = new Random();
		// Random.nextInt needs a positive bound, so an empty playlist yields 0 without calling it.
		int randomSong = size > 0 ? random.nextInt(size) : 0;

		// Retry a few times to avoid picking the current song again
		if (size >= 4) {
			// Counts the first draw, so the loop makes at most 9 redraws; lists of 1 to 3 tracks
			// accept the current song again.
			int draws = 1;
			while (randomSong == current && draws < 10) {
				randomSong = random.nextInt(size);
				draws++;
			}
		}

		Log.v("RandomSong", String.valueOf(randomSong));

		final boolean serviceRunning = MediaUtils.isServiceRunning(SongService.class.getName(), context);

		if (serviceRunning) {

			if (AppState.playHandler != null) {

				// size was read before the service check, so the pick is checked against the
				// playlist's current size.
				if (AppState.playlist.size() > 0 && randomSong < AppState.playlist.size()) {
					AppState.currentIndex = randomSong;
					AppState.playHandler.sendMessage(AppState.playHandler.obtainMessage());
				}

				AppState.paused = false;
			}
		}

	}

	public static void playPrevious(final Context context) {

		playing = true;

		// At 3000 ms or later into a playing track, previous restarts it and returns, leaving the
		// index unchanged.
		if (MainActivity.IsPlaying() && MainActivity.GetPositionMs() >= 3000) {
			MainActivity.SeekPlayer(0.0);
			return;
		}

		final boolean serviceRunning = MediaUtils.isServiceRunning(SongService.class.getName(), context);

		if (serviceRunning && AppState.playHandler != null) {

			if (AppState.playlist.size() > 0) {

				if (AppState.currentIndex > 0) {
					AppState.currentIndex--;
					AppState.playHandler.sendMessage(AppState.playHandler.obtainMessage());
				} else {
					// Wrap case: with 5 tracks and index 0, the index becomes 4.
					AppState.currentIndex = AppState.playlist.size() - 1;
					AppState.playHandler.sendMessage(AppState.playHandler.obtainMessage());
				}
			}

			AppState.paused = false;
		}

	}

	private static void sendStatus(final String s) {

		try {
			// Any exception, such as a null notifyHandler, is swallowed, so the status is silently
			// dropped.
			AppState.notifyHandler.sendMessage(AppState.notifyHandler.obtainMessage(0, s));
		} catch (Exception e) {}

	}

	public static boolean toggleRepeat() {

		// Returns the new value so the caller can update its UI in one call.
		repeat = !repeat;

		return repeat;
	}

	public static boolean toggleShuffle() {

		shuffle = !shuffle;

		return shuffle;
	}}
