/*
 * Runnable that stores a play state in SongService.playState and then passes the same value to
 * MainActivity.OnPlayPause, so that notifyHandler can do both on a new thread.
 */
package com.soltevan.fxmusicplayer.service;

import com.soltevan.fxmusicplayer.MainActivity;

final class PlayPauseTask implements Runnable {
	
	private int state;
	private SongService service;
	
	PlayPauseTask(SongService songService, int newState) {
		service = songService;
		state = newState;
	}
	
	@Override
	public final void run() {
		SongService.playState = state;
		MainActivity.OnPlayPause(state);
	}

}
