/*
 * Reads audio tracks and playlists from MediaStore into Track objects and the shared
 * AppState.playlistStore, decodes album art, formats durations and triggers media scans of
 * folders. loadSongs merges external and internal audio into one list; loadPlaylists rebuilds the
 * store and calls loadPlaylistSongs for each playlist whose file still exists. The playlist paths,
 * sharing and playlist deletion use MainActivity.instance, so that must be set before they run.
 * Most failures are caught and lead to a null or empty result rather than an exception.
 */
package com.soltevan.fxmusicplayer.media;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.Playlist;
import com.soltevan.fxmusicplayer.PlaylistStore;
import com.soltevan.fxmusicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utils for media resources throughout the app.
 */
public final class MediaUtils {

	public static int tabMode = 0;

	/**
	 * Walks every running service from ActivityManager and matches on the full class name, such as
	 * the value of SongService.class.getName(); returns false when nothing matches.
	 */
	public static boolean isServiceRunning(String serviceClassName, Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		final Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();
		while (iterator.hasNext()) {
			final ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();

			if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects external tracks first, then internal music, into one list in cursor order; a null
	 * external cursor yields an empty list.
	 */
	public static ArrayList<Track> loadSongs(final Context context) {
		final ArrayList<Track> theSongs = new ArrayList<>();

		final Uri externMusic = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		final Cursor externCursor = context.getContentResolver().query(externMusic, null, null, null, null);

		if (externCursor == null) {
			return new ArrayList<>();
		}

		while (externCursor.moveToNext()) {

			final Track item = new Track();

			final long thisId = externCursor.getLong(externCursor.getColumnIndex(MediaStore.Audio.Media._ID));

			final String thisTitle = externCursor.getString(externCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

			final String thisArtist = externCursor.getString(externCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

			final String thisAlbum = externCursor.getString(externCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

			// getColumnIndex returns -1 for a missing column, so an external row without a
			// duration column is skipped entirely.
			if (externCursor.getColumnIndex(MediaStore.Audio.Media.DURATION) >= 0) {
				final long thisDuration = externCursor.getLong(externCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

				final String thisPath = externCursor.getString(externCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

				final long thisAlbumId = externCursor.getLong(externCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

				final String thisComposer = externCursor.getString(externCursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER));

				final File testFile = new File(thisPath);

				boolean addTrack = true;

				// A track is kept only if its file exists on disk and its lowercased path does not
				// end in .ogg, .wma, .mid or .midi; for example, Song.OGG is rejected.
				if (!testFile.exists()) {
					addTrack = false;
				} else {
					final String lowerPath = thisPath.toLowerCase();
					final boolean rejectExts = lowerPath.endsWith(".ogg") || lowerPath.endsWith(".wma") || lowerPath.endsWith(".mid") || lowerPath.endsWith(".midi");
					if (rejectExts) {
						addTrack = false;
					}
				}

				if (addTrack) {
					item.id = thisId;
					item.title = thisTitle;
					item.album = thisAlbum;
					item.artist = thisArtist;
					item.duration = thisDuration;
					item.path = thisPath;
					item.albumId = thisAlbumId;
					item.composer = thisComposer;
					theSongs.add(item);
				}
			}
		}

		externCursor.close();

		/*
		 * Add internal files
		 */

		final Uri inMusic = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		// The internal query keeps only rows flagged as music.
		final Cursor inCursor = context.getContentResolver().query(inMusic, null, android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);

		if (inCursor == null) {
			return new ArrayList<>();
		}

		while (inCursor.moveToNext()) {
			final Track item = new Track();

			final long thisId = inCursor.getLong(inCursor.getColumnIndex(MediaStore.Audio.Media._ID));

			final String thisTitle = inCursor.getString(inCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

			final String thisArtist = inCursor.getString(inCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

			final String thisAlbum = inCursor.getString(inCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

			final long thisDuration = inCursor.getLong(inCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

			final String thisPath = inCursor.getString(inCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

			final long thisAlbumId = inCursor.getLong(inCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

			final String thisComposer = inCursor.getString(inCursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER));

			// Unlike the external pass, this check is case-sensitive, covers only .ogg and .wma,
			// and does not test that the file exists.
			if (!thisPath.endsWith(".ogg") && !thisPath.endsWith(".wma")) {
				item.id = thisId;
				item.title = thisTitle;
				item.album = thisAlbum;
				item.artist = thisArtist;
				item.duration = thisDuration;
				item.path = thisPath;
				item.albumId = thisAlbumId;
				item.composer = thisComposer;
				theSongs.add(item);
			}
		}

		inCursor.close();
		Log.d("SIZE", "SIZE: " + theSongs.size());
		return theSongs;
	}

	public static PlaylistStore loadPlaylists(final Context context) {

		final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);

		// Recreates the store if it is null, then clears it, so each call replaces the previous
		// playlists instead of adding to them.
		if (AppState.playlistStore == null) {
			AppState.playlistStore = new PlaylistStore();
		}

		final PlaylistStore playlistStore = AppState.playlistStore;

		playlistStore.clearPlaylists();

		while (cursor.moveToNext()) {
			final Playlist playlist = new Playlist();
			final long thisId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
			final String thisTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
			final String thisPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.DATA));

			final File testFile = new File(thisPath);

			// Drop the media store entry of a playlist whose file is gone
			if (!testFile.exists()) {
				final ContentResolver resolver = MainActivity.instance.getContentResolver();
				final String selection = MediaStore.Audio.Playlists._ID + "=?";
				final String[] selectArgs = new String[] { String.valueOf(thisId) };
				resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, selection, selectArgs);
				// Skips the rest of the loop, so a deleted playlist never reaches the store.
				continue;
			}

			playlist.setId(thisId);
			playlist.setName(thisTitle);
			playlist.setPath(thisPath);
			// Makes one more query per playlist to fill in its tracks.
			playlist.setTracks(loadPlaylistSongs(thisId));
			playlistStore.addPlaylist(playlist);
		}
		cursor.close();
		return playlistStore;
	}

	public static ArrayList<Track> loadPlaylistSongs(final long playlistId) {

		final ArrayList<Track> songs = new ArrayList<>();

		final ContentResolver resolver = MainActivity.instance.getContentResolver();

		final String[] projection = new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
		final String selection = MediaStore.Audio.Playlists._ID + " = " + playlistId;

		final Cursor playlistCursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, null, null);

		playlistCursor.moveToFirst();
		playlistCursor.close();

		// Ids of 0 or below return an empty track list without querying members.
		if (playlistId > 0) {

			final String[] cols = new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Playlists.Members._ID,
					MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Audio.Media.DURATION };

			final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			// Members come back in play order, restricted to rows flagged as music.
			final Cursor cursor = resolver.query(uri, cols, MediaStore.Audio.Media.IS_MUSIC + " != 0 ", null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);
				final Track item = new Track();

				// Columns are read by position in cols: 1 title, 2 album, 3 artist, 4 file path, 5
				// the Members._ID and 7 duration; AUDIO_ID at 0 and play order at 6 are not read,
				// and albumId and composer keep their defaults.
				final String title = cursor.getString(1);
				final String album = cursor.getString(2);
				final String artist = cursor.getString(3);
				final String path = cursor.getString(4);
				final long thisId = cursor.getLong(5);
				final int duration = cursor.getInt(7);
				item.id = thisId;
				item.title = title;
				item.album = album;
				item.artist = artist;
				item.path = path;
				item.duration = duration;
				songs.add(item);
			}
			cursor.close();
		}
		return songs;
	}

	public static Bitmap loadAlbumArt(final Context context, final Long albumId) {

		Bitmap cover = null;

		final BitmapFactory.Options coverOpts = new BitmapFactory.Options();
		ParcelFileDescriptor pfd = null;
		try {
			// Appends the album id to the album art content URI; a null albumId fails while
			// unboxing, and that exception is caught below, so null is returned.
			final Uri albumUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
			pfd = context.getContentResolver().openFileDescriptor(albumUri, "r");
			// With no descriptor the bundled album_art drawable is used, but any thrown exception
			// or Error, such as running out of memory while decoding, leaves cover null.
			if (pfd != null) {
				cover = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, coverOpts);
				pfd.close();
			} else {
				cover = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_art);
			}
		} catch (Error ignored) {
		} catch (Exception ignored) {}

		return cover;
	}

	/**
	 * Cached for the life of the process once decoded; a failed decode leaves it null, so the next
	 * call tries again.
	 */
	private static Bitmap defaultArt = null;

	public static Bitmap getDefaultArt(final Context context) {

		final BitmapFactory.Options coverOpts = new BitmapFactory.Options();

		try {
			if (defaultArt == null) {
				defaultArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_art, coverOpts);
			}
		} catch (Error ignored) {
		} catch (Exception ignored) {}

		return defaultArt;
	}

	/**
	 * Hours are not padded or wrapped, while minutes and seconds get two digits: 3723000 ms gives
	 * 1:02:03, and 65000 ms gives 01:05.
	 */
	public static String formatDuration(final long milliseconds) {
		final long second = (milliseconds / 1000) % 60;
		final long minute = (milliseconds / (1000 * 60)) % 60;
		final long hour = milliseconds / (1000 * 60 * 60);

		final String fSecond = (second < 10) ? "0" + second : second + "";
		final String fMinute = (minute < 10) ? "0" + minute : minute + "";
		final String fHour = hour + "";
		return (hour > 0) ? (fHour + ":" + fMinute + ":" + fSecond) : (fMinute + ":" + fSecond);
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isIcsToLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static void shareSoundFile(final String path) {

		// Builds a file URI from the raw path and offers it through a chooser started on
		// MainActivity.instance.
		final Uri uri = Uri.parse("file:///" + path);

		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		MainActivity.instance.startActivity(Intent.createChooser(share, "Share Sound File"));
	}

	/**
	 * Walks the tree depth first and hands each matching audio file to the media scanner one at a
	 * time, only while READ_EXTERNAL_STORAGE is granted; the permission is checked again for every
	 * subdirectory.
	 */
	public static void scanDirectory(final Activity activity, final File directory) {

		Log.d("Search", "Directory: " + directory.getAbsolutePath() + "\n");

		final int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			try {
				// listFiles returns null for a directory that cannot be read, which ends this
				// branch quietly.
				final File[] fList = directory.listFiles();
				if (fList != null) {
					for (final File file : fList) {
						if (file != null) {
							if (file.isDirectory()) {
								MediaUtils.scanDirectory(activity, file);
							} else {
								final String[] paths = new String[] { file.getAbsolutePath() };
								final String lcName = file.getName().toLowerCase();
								// Matching uses the lowercased name; .aif is matched anywhere in
								// the name, so .aiff and .aifc files are scanned too.
								if (lcName.endsWith(".mp3") || lcName.endsWith(".wav") || lcName.endsWith(".aac") || lcName.endsWith(".mp4") || lcName.endsWith(".amr") || lcName.contains(".aif")) {
									Log.d("Search", "File: " + file.getAbsolutePath() + "\n");
									// A failure while scanning one file is caught so the remaining
									// files are still scanned.
									try {
										MediaScannerConnection.scanFile(activity, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
											@Override
											public void onScanCompleted(final String path, final Uri uri) {
												System.out.println("SCAN COMPLETED: " + path);
											}
										});
									} catch (Exception ignored) {
									}
								}
							}
						}
					}
				}
			} catch (Exception ignored) {}
		}
	}
}
