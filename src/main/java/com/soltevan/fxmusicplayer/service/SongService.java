/*
 * Background Android service that drives playback through static MainActivity calls and keeps a
 * media notification, a RemoteControlClient, a MediaSessionCompat and a metachanged broadcast in
 * step with the current Track. onCreate loads the playlist, starts audio, registers media-button
 * handling and installs two handlers in AppState: playHandler opens the current track and posts
 * the notification, and notifyHandler switches between the two, one and zero states. A Timer posts
 * to PositionHandler every 100 ms, which publishes progress, advances at end of file and calls
 * refreshPlayback. onStartCommand runs commandRunnable on a new thread to open the track and go
 * foreground. Most state lives in static fields shared by these threads and handlers, and the
 * extension of currentPath decides whether a track is opened and its play state changed.
 */
package com.soltevan.fxmusicplayer.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.soltevan.fxmusicplayer.ControlPanel;
import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.R;
import com.soltevan.fxmusicplayer.controls.PlaybackActions;
import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.media.MediaUtils;
import com.soltevan.fxmusicplayer.media.Track;
import com.soltevan.fxmusicplayer.receiver.NotificationBroadcast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener {
	
	/**
	 * Output sample rate and frames per buffer, as strings from AudioManager properties. onCreate
	 * reads them only on API 17 and later, and falls back to 48000 and 1024 when they are
	 * unavailable.
	 */
	private static String sampleRate, framesPerBuffer;
	private String logTag;
	private int notificationId;
	/**
	 * Set in onCreate to the running service. The static helpers use it as the Context for
	 * broadcasts, album art and resources, so they depend on onCreate having run first.
	 */
	public static SongService instance;
	/**
	 * Thread that last ran commandRunnable. onStartCommand and restartCommand each replace it with
	 * a fresh thread.
	 */
	private Thread commandThread;
	/**
	 * Posts PositionTimerTask every 100 ms. It is created in onCreate and cancelled in onDestroy.
	 */
	private static Timer timer;
	/**
	 * Artwork last handed to the RemoteControlClient, either the track's album art or the
	 * albumdefault drawable.
	 */
	private static Bitmap albumArt;
	/**
	 * Track last taken from AppState.playlist at AppState.currentIndex. The remote-control,
	 * session and broadcast updates read it.
	 */
	private static Track currentSong;
	private Runnable commandRunnable;
	/**
	 * Set once the end-of-file advance has been done for a track. It is cleared again in the first
	 * half of the next track, so one end of file triggers one advance.
	 */
	static boolean eofHandled;
	/**
	 * Points media-button events at the NotificationBroadcast receiver.
	 */
	private ComponentName componentName;
	/**
	 * Static, so it lives across service instances; onCreate builds and registers it only when it
	 * is still null, but sets the transport flags every time.
	 */
	private static RemoteControlClient remoteClient;
	/**
	 * Last state passed to MainActivity.OnPlayPause: 2 on play, 1 on pause and 0 from zero_prompt.
	 * While it is 0, PositionHandler reports position 0.
	 */
	static int playState;
	/**
	 * Path of the current track. It stays empty until a track is chosen and is reset to empty in
	 * onCreate when not playing, which makes isSupportedAudio false.
	 */
	static String currentPath = "";
	/**
	 * bigViewEnabled attaches the expanded notification layout, and sessionEnabled turns on
	 * MediaSessionCompat updates. Both are set from MediaUtils version checks.
	 */
	private static boolean bigViewEnabled, sessionEnabled;
	private static PlaybackStateCompat playbackState;
	private static AudioManager audioManager;
	/**
	 * Application context passed to PlaybackActions from the handlers and the focus listener.
	 */
	static Context appContext;
	private static MediaSessionCompat mediaSession;
	/**
	 * Created in onCreate, so it is bound to the thread that runs onCreate and receives every
	 * timer tick there.
	 */
	private static PositionHandler positionHandler;
	/**
	 * True after a focus loss that paused playback, and false again once AUDIOFOCUS_GAIN arrives.
	 */
	private boolean focusLost;

	/**
	 * notificationId is the fixed id given to every startForeground call, so each rebuilt
	 * notification replaces the previous one.
	 */
	public SongService(){
		focusLost = false;
		logTag = "SongService";
		notificationId = 1111;
	}
	
	/**
	 * Permanent and transient loss both pause through PlaybackActions and set focusLost. Regaining
	 * focus only clears the flag and does not resume playback. Any other focus change, such as a
	 * can-duck loss, matches no branch and is ignored.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			PlaybackActions.pause(appContext);
			focusLost = true;
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			PlaybackActions.pause(appContext);
			focusLost = true;
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			focusLost = false;
		}
	}
	
	/**
	 * Sends the com.android.music.metachanged broadcast with the playing flag, id, artist, album,
	 * title, duration and position. Any exception, for example from a null track, is swallowed, so
	 * callers never fail here.
	 */
	private static void broadcastMetaChanged(Track aSong) {
		try {
			final Intent broadcastIntent = new Intent("com.android.music.metachanged");
			broadcastIntent.putExtra("playing", MainActivity.IsPlaying());
			broadcastIntent.putExtra("id", Long.valueOf(aSong.getId()));
			broadcastIntent.putExtra("artist", aSong.getArtist());
			broadcastIntent.putExtra("album", aSong.getAlbum());
			broadcastIntent.putExtra("track", aSong.getTitle());
			broadcastIntent.putExtra("duration", aSong.getDuration());
			broadcastIntent.putExtra("position", MainActivity.GetPositionMs());
			instance.sendBroadcast(broadcastIntent);
		} catch (Exception ex) {}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Track aSong;
		int bs;
		int sr;
		// Set first because PositionHandler and every static helper below go through instance.
		instance = this;
		positionHandler = new PositionHandler(instance);
		appContext = getApplicationContext();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// These properties exist only from API 17. On older systems the fields stay null and the
		// defaults below apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        	framesPerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        if(sampleRate==null) sampleRate = "48000";
        if(framesPerBuffer==null) framesPerBuffer = "1024";
        bs = Integer.parseInt(framesPerBuffer);
        sr = Integer.parseInt(sampleRate);
        // Caps the buffer at 1024 frames. For example, a reported 1920 becomes 1024, while 240
        // stays 240.
        if(bs > 1024) bs = 1024;
        bigViewEnabled = MediaUtils.hasJellyBean();
		sessionEnabled = MediaUtils.isLollipopOrLater();
        // First tick comes after 100 ms and then repeats every 100 ms. Each tick only posts a
        // message, so the position work runs on positionHandler's thread and not on the Timer
        // thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new PositionTimerTask(), 100, 100);
		// Reloads songs when the playlist is missing or empty. If it is still empty, onCreate
		// returns here and skips audio start, media-button setup, the session, the handlers and
		// the first refresh.
		if (AppState.playlist == null || AppState.playlist.size() <= 0) AppState.playlist = MediaUtils.loadSongs(getApplicationContext());
		if (AppState.playlist.size() <= 0) return;
		String str = null;
		// Reapplies MainActivity's current search text as a filter, using an empty string when
		// there is no activity or no text.
		if (MainActivity.instance != null) str = MainActivity.instance.getSearchText();
		if (str == null) str = "";
		if (MainActivity.instance != null) MainActivity.instance.filterSongs(str);
		// An out-of-range currentIndex also ends onCreate early.
		if (AppState.currentIndex >= AppState.playlist.size()) return;
		aSong = AppState.playlist.get(AppState.currentIndex);
		if (aSong == null) return;
		currentSong = aSong;
		currentPath = currentSong.getPath();
        // Audio starts with the device sample rate and the capped buffer size before any file is
        // opened.
        MainActivity.StartAudio(sr, bs);
        // The file is opened and its play state set only when PlaybackActions.playing is true.
        // Otherwise currentPath is cleared until a handler picks a track.
        if (PlaybackActions.playing) {
        	MainActivity.OpenFile(currentPath);
			onSongReady();
		} else currentPath = "";
        componentName = new ComponentName(getApplicationContext(),
        	NotificationBroadcast.class.getName());
		// Exceptions in the RemoteControlClient setup are swallowed, so the service keeps starting
		// without it.
		try {
			if (remoteClient == null) {
				audioManager.registerMediaButtonEventReceiver(componentName);
				final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(componentName);
				final PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
				remoteClient = new RemoteControlClient(mediaButtonPendingIntent);
				audioManager.registerRemoteControlClient(remoteClient);
			}
			remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
				RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
				RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
				RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
				RemoteControlClient.FLAG_KEY_MEDIA_STOP |
				RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
		} catch (Exception ex) {}
		// The session is created before refreshPlayback, which uses mediaSession when
		// sessionEnabled. The handlers are installed before the first refresh.
		if (sessionEnabled) initMediaSession();
        initCommandRunnable();
        initHandlers();
		refreshPlayback();
	}
	
	/**
	 * Holds the service only weakly and runs on every timer tick. It publishes progress to the
	 * AppState handlers, advances at end of file and refreshes the playback state, and it does
	 * nothing while currentPath has an unsupported extension.
	 */
	static final class PositionHandler extends Handler {
		
		private final WeakReference<SongService> serviceRef;
		
		PositionHandler(final SongService service) {
			serviceRef = new WeakReference<SongService>(service);
		}
		
		@Override
		public final void handleMessage(final Message msg) {
		    if (!isSupportedAudio()) return;
			// Position and duration come from MainActivity in milliseconds.
			int pos = MainActivity.GetPositionMs();
			int dur = MainActivity.GetDurationMs();
			double percent = 0.0;
			if (playState == 0) pos = 0;
			// Percentage of the track played. For example, pos 30000 and dur 120000 give 25. The
			// guard keeps percent at 0 when the duration is 0, instead of a non-finite result.
			if (dur != 0) percent = pos * 100.0 / dur;
			// Both progress handlers receive this array as msg.obj in the order position,
			// duration, percent. Percent is truncated, so 25.9 becomes 25.
			Integer[] progress = {pos, dur, (int)percent};
			// Each send has its own try, so a missing or failing handler does not stop the other
			// send or the end-of-file check.
			try {
				AppState.listProgressHandler.sendMessage(AppState
								.listProgressHandler
					.obtainMessage(0, progress));
			} catch(final Exception ex) {}
			try {
				AppState.playerHandler.sendMessage(AppState
								.playerHandler
					.obtainMessage(0, progress));
			} catch(final Exception ex) {}
			// End-of-file handling depends on the two flags, and each end of file is handled once.
			// With neither set, play the next track. With only shuffle, or both, play a random
			// track. With only repeat, seek to 0 and play.
			if (MainActivity.IsEndOfFile() && !eofHandled) {
				// Set before advancing, so later ticks during the same end of file skip this
				// block.
				eofHandled = true;
				if (!PlaybackActions.repeat) 
					if (!PlaybackActions.shuffle) {
						PlaybackActions.playNext(appContext);
					} else {
						PlaybackActions.playRandom(appContext);
					}
				else if (PlaybackActions.shuffle) 
						PlaybackActions.playRandom(appContext);
					else {
						// With only repeat set, the same track restarts from position 0.
						MainActivity.SeekPlayer(0);
						PlaybackActions.play(appContext);
					}
			}
			// Re-arms end-of-file handling once the position is back in the first half, as when the
			// next track has opened. For example, with dur 200000 it re-arms below pos 100000.
			if (pos < dur / 2) eofHandled = false;
			// Runs on every tick, about ten times a second. While playing, this means
			// updateRemoteClient requests audio focus and reloads album art each time.
			refreshPlayback();
		}
	}
	
	/**
	 * Builds the Runnable that onStartCommand and restartCommand run on a plain thread. It reloads
	 * and filters the playlist and selects currentSong. When PlaybackActions.playing is true and
	 * the file exists, it opens the track and goes foreground with a notification. Any exception
	 * only logs Command Start Error.
	 */
	private void initCommandRunnable() {
		final SongService service = this;
		commandRunnable = new Runnable() {
			public final void run() {
				try {
					if (AppState.playlist.size() <= 0) AppState.playlist = 
						MediaUtils.loadSongs(service.getApplicationContext());
					// An empty playlist after the reload ends the command with no notification.
					if (AppState.playlist.size() <= 0) return;
					String str = null;
					if (MainActivity.instance != null) str = MainActivity.instance.getSearchText();
					if (str == null) str = "";
					if (MainActivity.instance != null) MainActivity.instance.filterSongs(str);
					// currentIndex is not range-checked here. An index outside the list throws and
					// ends in the catch below.
					Track aSong = AppState.playlist.get(AppState.currentIndex);
					if (aSong == null) return;
					currentSong = aSong;
					currentPath = currentSong.getPath();
					// currentSong and currentPath are updated even when not playing, and the
					// command stops before opening the file.
					if (!PlaybackActions.playing) return;
					// A missing file logs its index and path and leaves the notification
					// unchanged.
					if (!new File(currentPath).exists()) { 
						Log.e("FxMusicPlayer", String.valueOf(AppState.currentIndex) + " SongNumber" ); 
						Log.e("FxMusicPlayer", currentPath + " File not Found!!!!" ); 
						return; 
					}
					MainActivity.OpenFile(currentPath);
		    		final String songTitle = AppState.playlist.get(AppState.currentIndex).getTitle();
		    		final String albumName = AppState.playlist.get(AppState.currentIndex).getAlbum();
		    		// Both layouts get the same buttons, art, button visibility and text. The big
		    		// one is attached and edited only when bigViewEnabled.
		    		final RemoteViews smallView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_small);
		    		final RemoteViews bigView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_big);
		    		final Notification notification = new Notification.Builder(getApplicationContext())
		    			.setSmallIcon(R.drawable.fx_logo).setContentTitle(songTitle).build();
		    		bindNotificationButtons(smallView);
		    		bindNotificationButtons(bigView);
		    		notification.contentView = smallView;
		    		if (bigViewEnabled) notification.bigContentView = bigView;
		    		// An art-loading failure only prints a stack trace, and the notification is
		    		// still posted without an image set.
		    		try {
			    		final long albumId = AppState.playlist.get(AppState.currentIndex).getAlbumId();
						final Bitmap albumArt = MediaUtils.loadAlbumArt(getApplicationContext(), albumId);
			    		if (albumArt != null) {
			    			notification.contentView.setImageViewBitmap(R.id.nAlbumArt, albumArt);
			    			if (bigViewEnabled) notification.bigContentView.setImageViewBitmap(R.id.nAlbumArt, albumArt);
				    	} else {
				    		notification.contentView.setImageViewResource(R.id.nAlbumArt, R.drawable.albumdefault);
				    		if (bigViewEnabled) notification.bigContentView.setImageViewResource(R.id.nAlbumArt, R.drawable.albumdefault);
			    		}
		    		} catch (Exception ex) { ex.printStackTrace(); }
		    		// When paused is true the notification shows Play and hides Pause.
		    		// Otherwise the reverse.
		    		if (AppState.paused) {
			    		notification.contentView.setViewVisibility(R.id.nPause, View.GONE);
			    		notification.contentView.setViewVisibility(R.id.nPlay, View.VISIBLE);
			    		if (bigViewEnabled) {
				    		notification.bigContentView.setViewVisibility(R.id.nPause, View.GONE);
				    		notification.bigContentView.setViewVisibility(R.id.nPlay, View.VISIBLE);
			    		}
		    		} else {
			    		notification.contentView.setViewVisibility(R.id.nPause, View.VISIBLE);
			    		notification.contentView.setViewVisibility(R.id.nPlay, View.GONE);
			    		if (bigViewEnabled) {
				    		notification.bigContentView.setViewVisibility(R.id.nPause, View.VISIBLE);
				    		notification.bigContentView.setViewVisibility(R.id.nPlay, View.GONE);
			    		}
		    		}
		    		notification.contentView.setTextViewText(R.id.nTitle, songTitle);
		    		notification.contentView.setTextViewText(R.id.nAlbum, albumName);
		    		if (bigViewEnabled) {
			    		notification.bigContentView.setTextViewText(R.id.nTitle, songTitle);
			    		notification.bigContentView.setTextViewText(R.id.nAlbum, albumName);
		    		}
		    		// The ongoing flag, together with startForeground under the fixed id, keeps
		    		// one non-dismissable notification that each rebuild replaces.
		    		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		    		startForeground(notificationId, notification);			
				} catch (Exception ex) { 
					Log.d("FxMusicPlayer", "Command Start Error"); 
				}
			}	
		};	
	}
	
	/**
	 * Posts an empty message to positionHandler, so the Timer thread never touches playback state
	 * directly.
	 */
	final class PositionTimerTask extends TimerTask {
		
		private SongService service;
		
		private PositionTimerTask() {
			service = SongService.this;
		}
		
		@Override
		public final void run() {
			positionHandler.sendEmptyMessage(0);
		}
		
	}
	
	/**
	 * Rebuilds commandRunnable and runs it on a new thread. This does the same work as the thread
	 * in onStartCommand, without the session changes.
	 */
	public final void restartCommand() {
		initCommandRunnable();
		commandThread = new Thread(commandRunnable);
		commandThread.start();
	}

	/**
	 * Installs the two AppState handlers. Each one binds to the looper of the thread that calls
	 * this method, which is the main thread for the calls from onCreate and onStartCommand.
	 */
	private void initHandlers() {
		final SongService service = this;
		// Handles a play request. It needs MainActivity, re-filters the list, picks the track at
		// currentIndex, opens it when supported and present, and posts the foreground
		// notification, then calls onSongReady and syncPlayer. Every path returns false.
		AppState.playHandler = new Handler(new Handler.Callback() {
			@Override
			public final boolean handleMessage(Message msg) {
				if(MainActivity.instance == null) return false;
				final String str = MainActivity.instance.getSearchText();
				MainActivity.instance.filterSongs(str);
				if (AppState.playlist == null || AppState.playlist.size() == 0) return false;
				Track aSong = null;
				if (AppState.currentIndex < AppState.playlist.size())
					aSong = AppState.playlist.get(AppState.currentIndex);
				if (aSong == null) return false;
				currentSong = aSong;
				currentPath = currentSong.getPath();
				// An unsupported extension skips both the existence check and opening. It still
				// gets a notification and onSongReady, and onSongReady then leaves the play state
				// alone.
				if (isSupportedAudio()) {
					// A supported track whose file is missing ends here, before any notification
					// is posted.
					if(!new File(currentPath).exists()) return false;
					MainActivity.OpenFile(currentPath);	
				}
				final String songTitle = AppState.playlist.get(AppState.currentIndex).getTitle();
				final String albumName = AppState.playlist.get(AppState.currentIndex).getAlbum();
				final RemoteViews smallView = 
						new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_small);
				final RemoteViews bigView = 
						new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_big);
				final Notification notification = 
						new Notification.Builder(getApplicationContext())
							.setSmallIcon(R.drawable.fx_logo)
							.setContentTitle(songTitle).build();
				// Builds the same notification as commandRunnable, with the button visibility
				// taken from AppState.paused.
				bindNotificationButtons(bigView);
				bindNotificationButtons(smallView);
				notification.contentView = smallView;
				if (bigViewEnabled) notification.bigContentView = bigView;
				try {
					final long albumId = AppState.playlist.get(AppState.currentIndex).getAlbumId();
					final Bitmap albumArt = MediaUtils.loadAlbumArt(getApplicationContext(), albumId);
					if (albumArt != null) {
						notification.contentView.setImageViewBitmap(R.id.nAlbumArt, albumArt);
			    		if (bigViewEnabled) notification.bigContentView.setImageViewBitmap(R.id.nAlbumArt, albumArt);
					} else {
						notification.contentView.setImageViewResource(R.id.nAlbumArt, R.drawable.albumdefault);
			    		if (bigViewEnabled) notification.bigContentView.setImageViewResource(R.id.nAlbumArt, R.drawable.albumdefault);
					}
				} catch (Exception ex) { ex.printStackTrace(); }
				if (AppState.paused) {
					notification.contentView.setViewVisibility(R.id.nPause, View.GONE);
					notification.contentView.setViewVisibility(R.id.nPlay, View.VISIBLE);
					if (bigViewEnabled) {
						notification.bigContentView.setViewVisibility(R.id.nPause, View.GONE);
						notification.bigContentView.setViewVisibility(R.id.nPlay, View.VISIBLE);
					}
				} else {
					notification.contentView.setViewVisibility(R.id.nPause, View.VISIBLE);
					notification.contentView.setViewVisibility(R.id.nPlay, View.GONE);
		    		if (bigViewEnabled) {
						notification.bigContentView.setViewVisibility(R.id.nPause, View.VISIBLE);
						notification.bigContentView.setViewVisibility(R.id.nPlay, View.GONE);
		    		}
				}
				notification.contentView.setTextViewText(R.id.nTitle, songTitle);
	    		notification.contentView.setTextViewText(R.id.nAlbum, albumName);
	    		if(bigViewEnabled) {
	    			notification.bigContentView.setTextViewText(R.id.nTitle, songTitle);
	    			notification.bigContentView.setTextViewText(R.id.nAlbum, albumName);
	    		}
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				startForeground(notificationId, notification);
				// Errors from onSongReady or syncPlayer are printed, and the handler still returns
				// false.
				try { 
					onSongReady();
					if (MainActivity.instance != null) MainActivity.syncPlayer();
				} catch (Exception ex) { ex.printStackTrace(); }
				return false;
			}
		});
		// msg.obj must be a String. It is matched case-insensitively against three prompt strings.
		// two sets paused false and state 2 on a worker thread. one and zero set paused
		// true and states 1 and 0. Any other text only rebuilds the notification.
		AppState.notifyHandler = new Handler(new Handler.Callback() {
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public final boolean handleMessage(Message msg) {
				final String status = (String)msg.obj; 
				// The state switch and the notification rebuild share this try. An empty playlist
				// or a bad index throws, and the rebuild is skipped silently.
				try {
					if (status.equalsIgnoreCase(getResources()
						.getString(R.string.two_prompt))) {
						AppState.paused = false;
						// For supported audio, the two branch changes play state through
						// PlayPauseTask on a new thread. The one and zero branches set playState
						// on this thread.
						if(SongService.isSupportedAudio()) {
							new Thread(new PlayPauseTask(service, 2)).start();
						}
						refreshPlayback();
			    		MainActivity.updatePlayPauseButtons();
			    	} else if (status.equalsIgnoreCase(getResources()
		    			.getString(R.string.one_prompt))) {
			    		AppState.paused = true;
			    		if (SongService.isSupportedAudio()) {
			    			playState = 1;
			    			MainActivity.OnPlayPause(playState);
			    		}
			    		refreshPlayback();
			    		MainActivity.updatePlayPauseButtons(); 
		    		} else if (status.equalsIgnoreCase(getResources()
		    			.getString(R.string.zero_prompt))) {
		    			AppState.paused = true;
		    			if(SongService.isSupportedAudio()) {
		    				playState = 0;
		    				MainActivity.OnPlayPause(playState);
		    			}
		    			refreshPlayback();
		    			MainActivity.updatePlayPauseButtons(); 
		    		}
		    		// The notification is rebuilt for every status, so its Play and Pause buttons
		    		// follow the AppState.paused value just set.
		    		final String songTitle = AppState.playlist.get(AppState.currentIndex).getTitle();
		    		final String albumName = AppState.playlist.get(AppState.currentIndex).getAlbum();
		    		final RemoteViews smallView = 
		    			new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_small);
		    		final RemoteViews bigView = 
		    			new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_big);		        	
		    		final Notification notification = 
		    			new Notification.Builder(getApplicationContext())
							.setSmallIcon(R.drawable.fx_logo)
							.setContentTitle(songTitle).build();
		    		bindNotificationButtons(smallView);
		    		bindNotificationButtons(bigView);
		    		notification.contentView = smallView;
		    		if (bigViewEnabled) notification.bigContentView = bigView;
		    		try {
		    			final long albumId = AppState.playlist.get(AppState.currentIndex).getAlbumId();
		    			final Bitmap albumArt = MediaUtils.loadAlbumArt(getApplicationContext(), albumId);
		    			if (albumArt != null) {
		    				notification.contentView.setImageViewBitmap(R.id.nAlbumArt, albumArt);
				    		if (bigViewEnabled) notification.bigContentView.setImageViewBitmap(R.id.nAlbumArt, albumArt);
		    			} else {
		    				notification.contentView.setImageViewResource(R.id.nAlbumArt, R.drawable.albumdefault);
				    		if (bigViewEnabled) notification.bigContentView.setImageViewResource(R.id.nAlbumArt, R.drawable.albumdefault);
		    			}
		    		} catch (Exception ex) { ex.printStackTrace(); }
		    		if (AppState.paused) {
		    			notification.contentView.setViewVisibility(R.id.nPause, View.GONE);
		    			notification.contentView.setViewVisibility(R.id.nPlay, View.VISIBLE);
			    		if (bigViewEnabled) {
			    			notification.bigContentView.setViewVisibility(R.id.nPause, View.GONE);
			    			notification.bigContentView.setViewVisibility(R.id.nPlay, View.VISIBLE);
			    		}
		    		} else {
			    		notification.contentView.setViewVisibility(R.id.nPause, View.VISIBLE);
			    		notification.contentView.setViewVisibility(R.id.nPlay, View.GONE);
			    		if (bigViewEnabled) {
			    			notification.bigContentView.setViewVisibility(R.id.nPause, View.VISIBLE);
			    			notification.bigContentView.setViewVisibility(R.id.nPlay, View.GONE);
			    		}
		    		}
		    		notification.contentView.setTextViewText(R.id.nTitle, songTitle);
		    		notification.contentView.setTextViewText(R.id.nAlbum, albumName);
		    		if (bigViewEnabled) {
		    			notification.bigContentView.setTextViewText(R.id.nTitle, songTitle);
		    			notification.bigContentView.setTextViewText(R.id.nAlbum, albumName);
		    		}
		    		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		    		startForeground(notificationId, notification);
		    	} catch(Exception ex) { }
				Log.d("TAG", "Error: " + status);
				return false;
			}
		
		});
	}
	
	/**
	 * Each start runs commandRunnable on a new thread and installs the handlers if they are
	 * missing. On Lollipop and later it rebuilds the media session and flips its state: PLAYING
	 * becomes PAUSED at speed 0, and anything else becomes PLAYING at speed 1. Metadata is set
	 * from currentSong when there is one.
	 */
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		commandThread = new Thread(commandRunnable);
        commandThread.start();
		if (AppState.playHandler == null) initHandlers();
		sessionEnabled = MediaUtils.isLollipopOrLater();
		if (sessionEnabled) {
			initMediaSession();
			final MediaMetadataCompat aMedia = 
				currentSong == null ? null : 
				(new MediaMetadataCompat.Builder())
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.getTitle())
		        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong.getArtist())
		        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentSong.getAlbum())
		        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentSong.getDuration()).build();
			if (mediaSession.getController().getPlaybackState() != null
					&& mediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
		    		mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED, 
		    			0, 0).setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE).build());
			else mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 
		    		0, 1).setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE).build());	
			if (aMedia != null) mediaSession.setMetadata(aMedia);
			// With sessions enabled, the default Service result is returned; otherwise the service
			// asks to be restarted as START_STICKY.
			return super.onStartCommand(intent, flags, startId);
		}
		return START_STICKY;
	}
    
	/**
	 * Wires six buttons to broadcasts with fixed com.soltevan.fxmusicplayer actions. All of them
	 * use request code 0 with FLAG_UPDATE_CURRENT, and they stay separate PendingIntents because
	 * their actions differ.
	 */
	private void bindNotificationButtons(final RemoteViews view) {
		final Intent previousIntent = new Intent("com.soltevan.fxmusicplayer.previous");
		final Intent closeIntent = new Intent("com.soltevan.fxmusicplayer.close");
		final Intent pauseIntent = new Intent("com.soltevan.fxmusicplayer.pause");
		final Intent nextIntent = new Intent("com.soltevan.fxmusicplayer.next");
		final Intent playIntent = new Intent("com.soltevan.fxmusicplayer.play");
		final Intent fullViewIntent = new Intent("com.soltevan.fxmusicplayer.fullscreen");
		view.setOnClickPendingIntent(R.id.nPrevious, PendingIntent
			.getBroadcast(getApplicationContext(), 0, previousIntent, PendingIntent
				.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.nClose, PendingIntent
			.getBroadcast(getApplicationContext(), 0, closeIntent, PendingIntent
				.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.nPause, PendingIntent
			.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent
				.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.nNext, PendingIntent
			.getBroadcast(getApplicationContext(), 0, nextIntent, PendingIntent
					.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.nPlay, PendingIntent
			.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent
				.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.nExpand, PendingIntent
			.getBroadcast(getApplicationContext(), 0, fullViewIntent, PendingIntent
				.FLAG_UPDATE_CURRENT));			
	}
	
	/**
	 * Started-only service: binding returns null, so bound clients get no interface.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Removes the notification only when PlaybackActions.playing is false, then cancels the
		// timer and calls MainActivity.Cleanup.
		stopForegroundService();
		// The next onCreate starts a timer of its own.
		timer.cancel();
		MainActivity.Cleanup();
		super.onDestroy();
	}

	/**
	 * Returns an empty string while no track has been chosen.
	 */
	public static String getCurrentPath() {
		return currentPath;
	}
	
	@SuppressLint("NewApi")
	private static void onSongReady() {
		try {
			refreshPlayback();
			if (SongService.isSupportedAudio()) {
	        	playState = 2;
	        	MainActivity.OnPlayPause(playState);
	        	ControlPanel.instance.applyBands();
			} 
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Does nothing without a client. The state is PLAYING, with audio focus requested, when
	 * MainActivity reports playing; otherwise it is STOPPED at position 0 and PAUSED anywhere
	 * else, so a track paused at 45000 ms gives PAUSED. The first edit writes album, artist, title
	 * and artwork outside the try. The second writes title, artist, album, duration and
	 * currentIndex as the track number.
	 */
	private static void updateRemoteClient() {
    	if (remoteClient == null) return;
    	int state;
		if (MainActivity.IsPlaying()) {
	    	state = RemoteControlClient.PLAYSTATE_PLAYING;
			audioManager.requestAudioFocus(instance, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} else state = (MainActivity.GetPositionMs() == 0 ? 
				RemoteControlClient.PLAYSTATE_STOPPED : RemoteControlClient.PLAYSTATE_PAUSED);
		final RemoteControlClient.MetadataEditor aMedia = remoteClient.editMetadata(true);
    	aMedia.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentSong.getAlbum());
        aMedia.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist());
        aMedia.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getTitle());
    	albumArt = MediaUtils.loadAlbumArt(instance.getApplicationContext(), currentSong.getAlbumId());
        // Falls back to the bundled albumdefault image when the track has no art.
        if (albumArt == null) albumArt = BitmapFactory.decodeResource(instance.getResources(), R.drawable.albumdefault);
        aMedia.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
        aMedia.apply();
		try {
			final RemoteControlClient.MetadataEditor editMeta = remoteClient.editMetadata(true);
			editMeta.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getTitle());
			editMeta.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist());
			editMeta.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentSong.getAlbum());
			editMeta.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, currentSong.getDuration());
			editMeta.putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, AppState.currentIndex);
			editMeta.apply();
			// Before API 18 only the state can be reported. From API 18 the position and a speed
			// of 1.0 are sent too.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) remoteClient.setPlaybackState(state);
			else remoteClient.setPlaybackState(state, MainActivity.GetPositionMs(), 1.0f);
		} catch (final Exception ex) {}
    }
	
	/**
	 * Uses the same state rule as updateRemoteClient, with the speed from MainActivity.GetSpeed.
	 * It relies on mediaSession existing, which holds when sessionEnabled because the session is
	 * built under the same version check.
	 */
	private static void updateMediaSession() {
		int state;
    	if (MainActivity.IsPlaying()) state = PlaybackStateCompat.STATE_PLAYING;
    	else state = MainActivity.GetPositionMs() == 0 ? 
    			PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_PAUSED;
    	final float speed = MainActivity.GetSpeed();
    	final MediaMetadataCompat aMediaMeta = 
    		currentSong == null ? null : 
		    	new MediaMetadataCompat.Builder()
		    		.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.getTitle())
		            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong.getArtist())
		            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentSong.getAlbum())
		            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentSong.getDuration()).build();
    	// Offers play, pause, toggle, skip both ways and play-from-media-id, with position 0 and
    	// the current elapsedRealtime as the update time.
    	playbackState = new PlaybackStateCompat.Builder()
	    	.setActions(
	            PlaybackStateCompat.ACTION_PLAY
	                | PlaybackStateCompat.ACTION_PAUSE
	                | PlaybackStateCompat.ACTION_PLAY_PAUSE
	                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
	                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
	                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
	        .setState(state, 0, speed, SystemClock.elapsedRealtime()).build();
    	if (aMediaMeta != null) mediaSession.setMetadata(aMediaMeta);
    	mediaSession.setPlaybackState(playbackState);
    }
	
	/**
	 * Shared refresh used by the timer, the handlers and onSongReady. It updates the session only
	 * when sessionEnabled, then the remote client, then the metachanged broadcast.
	 */
	public static void refreshPlayback() {
		if (sessionEnabled) updateMediaSession();
		updateRemoteClient();
		broadcastMetaChanged(currentSong);
	}
	
	/**
	 * Creates a new session in place of the previous one, which is released, starting paused with
	 * empty metadata, and requests audio focus. The callbacks mostly defer to the defaults.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initMediaSession() {
		if (mediaSession != null) mediaSession.release();
		final ComponentName mediaButtonReceiver = 
			new ComponentName(getPackageName(), NotificationBroadcast.class.getName());
		// Media buttons for the session go to the NotificationBroadcast receiver, and the flags
		// let the session take button and transport events.
		mediaSession = new MediaSessionCompat(this, "SongService", mediaButtonReceiver, null);
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
            MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
			.setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
			.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE).build());
		mediaSession.setMetadata(new MediaMetadataCompat.Builder().build());
		audioManager.requestAudioFocus(this, 
			AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mediaSession.setCallback(new MediaSessionCompat.Callback() {   

	        // Logs the first key-down of play, pause and play-pause. It always returns the default
	        // handling, which dispatches these keys to onPlay and onPause below.
	        @Override
	        public final boolean onMediaButtonEvent(@SuppressWarnings("unused") final Intent mediaButtonEvent) {
	        	final String intentAction = mediaButtonEvent.getAction();
	        	if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
	                final KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	                if (event == null) return super.onMediaButtonEvent(mediaButtonEvent);
	                final int keycode = event.getKeyCode();
	                final int action = event.getAction();
	                if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
	                    switch (keycode) {
	                        case KeyEvent.KEYCODE_MEDIA_PLAY:
	                            Log.d("MPS", "KEYCODE_MEDIA_PLAY");
	                            break;
	                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
	                        	Log.d("MPS", "KEYCODE_MEDIA_PAUSE");
	                            break;
	                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	                            Log.d("MPS","KEYCODE_MEDIA_PLAY_PAUSE");
	                            break;
	                    }
	                }
	            }
	            return super.onMediaButtonEvent(mediaButtonEvent);
	        }

	        @Override
	        public final void onCommand(@SuppressWarnings("unused") final String command, 
	        	@SuppressWarnings("unused") final Bundle extras, 
	        	@SuppressWarnings("unused") final ResultReceiver cb) {
	            super.onCommand(command, extras, cb);
	        }
	     
	        @Override
	        public final void onSkipToNext() {
	            super.onSkipToNext();
	        }

	        @Override
	        public final void onSkipToPrevious() {
	            super.onSkipToPrevious();
	        }

	        @Override
	        public final void onFastForward() {
	            super.onFastForward();
	        }
	     
	        @Override
	        public final void onRewind() {
	            super.onRewind();
	        }
	     
	        // Play from the session sets state 2, the same value as onSongReady.
	        @Override
	        public final void onPlay() {
	        	playState = 2;
	        	MainActivity.OnPlayPause(playState);
	            super.onPlay();
	        }
	     
	        @Override
	        public final void onPause() {
	        	playState = 1;
	        	MainActivity.OnPlayPause(playState);
	            super.onPause();
	        }
	     
	        @Override
	        public final void onStop() {
	            super.onStop();
	        }
	     
	        @Override 
	        public final void onSeekTo(@SuppressWarnings("unused") final long pos) {
	            super.onSeekTo(pos);
	        }

	        @Override
	        public final void onCustomAction(@SuppressWarnings("unused") final String action, 
	        	@SuppressWarnings("unused") final Bundle extras) {
	            super.onCustomAction(action, extras);
	        }

	        
			@SuppressWarnings("unused")
			@Override
	        public final void onPlayFromMediaId(final String mediaId, final Bundle extras) {
	            super.onPlayFromMediaId(mediaId, extras);
	        }

	        @SuppressWarnings("unused")
			@Override
	        public final void onPlayFromSearch(final String query, final Bundle extras) {
	            super.onPlayFromSearch(query, extras);
	        }

	        @Override
	        public final void onSkipToQueueItem(final long id) {
	            super.onSkipToQueueItem(id);
	        }
	    });
		// Activated only after the callback is set, so the first events reach it.
		mediaSession.setActive(true);
	}
	
	/**
	 * Case-sensitive suffix match against seven extensions. For example, song.mp3 matches, but
	 * song.MP3 and an empty path do not.
	 */
	static boolean isSupportedAudio() {
		return currentPath.endsWith(".mp3")
				|| currentPath.endsWith(".m4a")
				|| currentPath.endsWith(".aac")
				|| currentPath.endsWith(".wav")
				|| currentPath.endsWith(".aiff")
				|| currentPath.endsWith(".aif")
				|| currentPath.endsWith(".mp4");
	}

	/**
	 * Removes the foreground notification only while PlaybackActions.playing is false. Otherwise
	 * the service stays in the foreground.
	 */
	public final void stopForegroundService() {
		if (!PlaybackActions.playing) stopForeground(true);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(@SuppressWarnings("unused") final Intent rootIntent) {
		MainActivity.OnPlayPause(1);
		stopForegroundService();
		stopSelf();
	}
}
