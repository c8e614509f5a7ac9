/*
 * Keeps an in-memory list of playlists; removing one also deletes its MediaStore playlist row,
 * matched by its id.
 */
package com.soltevan.fxmusicplayer;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.util.ArrayList;

public final class PlaylistStore {

	ArrayList<Playlist> playlists = new ArrayList<Playlist>();	

	public void addPlaylist(Playlist p){

		this.playlists.add(p);
	}

	public void removePlaylist(Playlist p){

		// Playlist does not override equals, so this removes the first entry that is the same
		// object.
		this.playlists.remove(p);

		// remove from Media Store
		long playlistId = p.playlistId;

		ContentResolver resolver = MainActivity.instance.getContentResolver(); 
		String deleteWhere = MediaStore.Audio.Playlists._ID + "=?";
		String[] deleteWhereValue = { String.valueOf(playlistId)};

		// The delete runs with p's id even when p was not in the list.
		resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, deleteWhere, deleteWhereValue);

	}

	public void clearPlaylists(){

		this.playlists.clear();
	}
}
