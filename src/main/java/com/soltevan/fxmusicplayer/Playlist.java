package com.soltevan.fxmusicplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.soltevan.fxmusicplayer.media.Track;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A playlist: its tracks, its MediaStore id and the file it is saved to.
 * 
 */
public final class  Playlist implements Serializable{

	long playlistId;
	private String name;
	ArrayList<Track> tracks = new ArrayList<Track>();
	String path;
	
	public Playlist(){

		// -1 means the playlist has no MediaStore row; addTracks skips the MediaStore sync while
		// it stays -1.
		playlistId = -1;  
	}

	public void setId(long id){
		playlistId = id;
	}

	public long getId(){

		return playlistId;
	}

	public void setName(String name){

		this.name = name;
	}

	public void setTracks(ArrayList<Track> tracks){
		this.tracks = tracks;
	}

	public String getName(){
		return this.name;
	}

	/**
	 * Appends the tracks, clears their marked flag and rewrites the file, then appends the added
	 * tracks to MediaStore only when an id is set.
	 */
	public void addTracks(ArrayList<Track> tracks){

		this.tracks.addAll(tracks);

		for (int i = 0; i < tracks.size(); i++) {
			Track t = tracks.get(i);			
			t.setMarked(false);
		}
		
		// update the playlist file on SD card

		this.saveToFile();

		if(this.playlistId != -1){

			this.syncToMediaStore(tracks);
		}
	}

	/**
	 * Removes the track that indexOfTrack finds, as the moves do: the caller's Track may be
	 * another object than the one this playlist holds.
	 */
	public void removeTrack(Track t){
		int index = indexOfTrack(t);
		if (index >= 0) this.tracks.remove(index);

		Playlist.removeFromMediaStore(this.playlistId, t.getId());

		this.saveToFile();
	}


	/**
	 * A method that tries to move the Track Up in the list.
	 * The Track must be within the pages tracks
	 * @param track
	 */
	public void moveTrackUp(Track track){

		// Tracks are matched as indexOfTrack does. Index 0 and -1 (not found) return without
		// change.
		int index = indexOfTrack(track);

		if(index <= 0)
			return;

		Collections.swap(tracks, index, index - 1);

		// The result of the MediaStore move is ignored, so the in-memory list and the file change
		// even if the move fails.
		Playlist.updatePlayOrder(this.playlistId, index, index - 1);

		// update the playlist file on SD card
		this.saveToFile();
	}

	/**
	 * The member's current position goes in the URI path with move=true, and PLAY_ORDER gives the
	 * target position.
	 */
	private static boolean updatePlayOrder(long playlistId, int oldOrder, int newOrder){

		ContentResolver cr = MainActivity.instance.getContentResolver();

		final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

		Uri newuri = uri.buildUpon().appendEncodedPath(String.valueOf(oldOrder))
				.appendQueryParameter("move", "true").build();

		// the old order of the rows is turned into the new order via mapping   		   
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, newOrder);
		int success = cr.update(newuri, values, null, null);		 

		return (success != 0);
	}

	public void moveTrackDown(Track track){

		int index = indexOfTrack(track);

		// track is the last track so we cannot move it down
		if(index + 1 >= tracks.size())
			return;

		Collections.swap(tracks, index, index + 1);

		Playlist.updatePlayOrder(this.playlistId, index, index + 1);  

		// update the playlist file on SD card
		this.saveToFile();    
	}


	/**
	 * Matches by title with contentEquals. The entry with the track's id wins, so of two tracks
	 * with the same title the one asked for is found; else the first title match, or -1 when
	 * nothing matches.
	 */
	public int indexOfTrack(Track track){

		String name = track.getTitle();
		int first = -1;

		for(int i=0; i<this.tracks.size(); i++){

			Track t1 = this.tracks.get(i);

			if(t1.getTitle().contentEquals(name)) {
				if(t1.getId() == track.getId())
					return i;
				if(first < 0)
					first = i;
			}
		}
		return first;
	}


	public ArrayList<Track> getTracks(){

		return this.tracks;
	}

	public void setPath(String filePath){
		this.path = filePath;
	}

	/**
	 * Deletes membership rows whose _ID equals trackId. Any exception is logged and 0 is returned.
	 */
	public static int removeFromMediaStore(long playlistId, long trackId){

		ContentResolver resolver = MainActivity.instance.getContentResolver(); 
		int recCount = 0;

		try{
			final Uri membershipUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

			recCount = resolver.delete(membershipUri, MediaStore.Audio.Playlists.Members._ID + "=?", 
					new String[] { Long.toString(trackId) });

			Log.d("TAG", "tracks deleted=" + recCount);  
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		return recCount;
	}

	private void syncToMediaStore(ArrayList<Track> tracks) {

		Context c = MainActivity.instance; 

		ContentValues[] members = new ContentValues[tracks.size()];

		for (int i = 0; i < tracks.size(); i++) {
			long trackId = tracks.get(i).getId();
			members[i] = new ContentValues();
			members[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
			members[i].put(MediaStore.Audio.Media._ID, trackId);

			try {
				// Each track is appended by its own query for the current highest order. A failure
				// is logged and the loop goes on with the next track.
				appendToMediaStore(this.playlistId, trackId);						
			}
			catch (Exception ex) {
				android.util.Log.d("Exception", String.valueOf(ex.getMessage()));
			}		
		}					

		MediaStore.Audio.Playlists.Members.getContentUri("external", this.playlistId);
		c.getContentResolver();
	}

	private static void appendToMediaStore(long playlistId, long trackId){

		// Store the details in the media store
		ContentResolver resolver = MainActivity.instance.getContentResolver();

		int order = 0;  
		Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external",
				playlistId);

		Cursor cursor = resolver.query(playlistUri, new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER }, 
				null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ");

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The next order is the highest PLAY_ORDER plus 1: existing orders 0..4 give 5,
				// and an empty playlist gives 0.
				order = cursor.getInt(0) + 1;
			}

			cursor.close();
			cursor = null;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId);
		values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);

		Uri recUri = resolver.insert(playlistUri, values);

		String s = recUri.getPath();
	}   	   	   

	/**
	 * Overwrites the file at path with one track path per line and no trailing newline, so 3
	 * tracks give 3 lines and 2 line breaks. Errors are printed, not thrown.
	 */
	public void saveToFile(){


		BufferedWriter bw = null;
		FileWriter fstream = null;


		try {

			File file = new File(path);
			// createNewFile does nothing if the file exists; the FileWriter opened with false
			// truncates it.
			file.createNewFile();

			fstream = new FileWriter(file, false);
			bw = new BufferedWriter(fstream);

			// Store the path of each track on its own line
			for(int i=0; i<tracks.size(); i++){
				Track t = tracks.get(i);

				String value = t.getPath();

				bw.append(value);

				if(i < tracks.size() - 1){

					bw.newLine();
				}
			}//for

			fstream.flush();
			// bw.flush() pushes the buffered lines through to the file; flushing fstream alone
			// would not write them.
			bw.flush();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		catch (Exception e) {

			e.printStackTrace();
		} 
		finally {
			// Closing bw closes fstream under it; a writer left unclosed keeps its descriptor.
			try {
				if (bw != null) bw.close();
				else if (fstream != null) fstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
