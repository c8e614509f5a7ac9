package com.soltevan.fxmusicplayer.media;

import android.os.Handler;

import com.soltevan.fxmusicplayer.PlaylistStore;

import java.util.ArrayList;

/**
 * Maintains app-wide state.
 */
public final class AppState {

	public static ArrayList<Track> songs = new ArrayList<>();

	public static ArrayList<Track> playlist = new ArrayList<>();

	public static Handler playHandler;

	public static Handler notifyHandler;

	public static Handler listProgressHandler;

	public static Handler playerHandler;

	public static PlaylistStore playlistStore = new PlaylistStore();

	public static String musicFolder = "/FXMusicPlaylists/";

	public static String playlistFolder = "/FXMusicPlaylists/";

	/**
	 * This is a position in playlist, not in songs; the playback actions wrap it at both ends.
	 */
	public static int currentIndex = 0;

	/**
	 * True while nothing plays. Cleared when playback starts, also by every manual next, previous or
	 * random action that reaches a running song service.
	 */
	public static boolean paused = true;
}
